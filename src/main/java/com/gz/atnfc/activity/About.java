/*
 * Themes the action bar from the BrandSettings preferences, sets the title and fills two text
 * views. The company line stays empty when companyName was never stored, and the home arrow closes
 * the screen.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

/**
 * Shows the app name and the company name stored in the BrandSettings preferences.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_about);
        AppUtils.applyThemeToActionBar(prefs, this, getSupportActionBar(), 0, getResources(), false);
        setTitle(getResources().getString(R.string.about));

        ((TextView) findViewById(R.id.about_app_name)).setText(getResources().getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_company)).setText(prefs.getString("companyName", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the home arrow included, still reaches the superclass, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
