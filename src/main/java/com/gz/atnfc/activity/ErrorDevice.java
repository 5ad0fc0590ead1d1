/*
 * Shows a fixed error layout under the branded action bar. It reads no extras, keeps no state and
 * closes when the home arrow is tapped.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

/**
 * Says that the tag read is an NfcV device but not a supported ATT1 sensor.
 */
public class ErrorDevice extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_device);
        AppUtils.applyThemeToActionBar(getSharedPreferences("BrandSettings", Context.MODE_PRIVATE),
                this, getSupportActionBar(), 0, getResources(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow finishes the screen; the item still goes to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
