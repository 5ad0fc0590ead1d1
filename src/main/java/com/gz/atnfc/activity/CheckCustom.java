/*
 * Runs its whole check once in onCreate and reads the static Main2Activity.sensorSpecification and
 * sensorCustom, so both must already be set. On success it hands the incoming bundle unchanged to
 * SendDataActivity and finishes, so back skips this screen. On failure it stays open under the
 * warning dialog.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.gz.atnfc.calibration.LimitTable;
import com.gz.atnfc.util.AppUtils;

/**
 * Checks T1 and T2 of a custom model (range index 2, 12 or 15) against its row of
 * Main2Activity.sensorCustom. Within the row's limits the extras I1, I2, T1 and T2 go on to
 * SendDataActivity; otherwise the warning dialog is shown.
 */
public class CheckCustom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActionBar(getSharedPreferences("BrandSettings", Context.MODE_PRIVATE),
                this, getSupportActionBar(), 0, getResources(), false);

        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 for a missing key, so an absent T1 or T2 is checked as 0.
        int t1 = bundle.getInt("T1");
        int t2 = bundle.getInt("T2");
        // Slots of the custom table follow the range indices 2, 12, 15.
        int rangeIndex = Main2Activity.sensorSpecification.getRangeIndex();
        // Any index other than 2 or 12 falls to slot 2, not only 15; for example, index 12 gives
        // slot 1.
        int j = rangeIndex == 2 ? 0 : rangeIndex == 12 ? 1 : 2;
        LimitTable table = Main2Activity.sensorCustom;

        // Both bounds are inclusive and both values share one slot. For example, with a max of
        // 7000 a T2 of 7000 passes and 7001 fails.
        if (t1 >= table.getMin(j) && t1 <= table.getMax(j) && t2 >= table.getMin(j) && t2 <= table.getMax(j)) {
            Intent sendIntent = new Intent(this, SendDataActivity.class);
            sendIntent.putExtras(bundle);
            startActivity(sendIntent);
            finish();
        } else {
            AppUtils.buildWarningDialog(this, getResources()).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
