/*
 * Settings screen that stores three switches in the "BrandSettings" preferences. The "corf" switch
 * saves 1 when on and 0 when off. The calibration and gain switches share the "checkCalibration"
 * key (2 for calibration, 1 for gain), and their listeners keep exactly one of the two on. Both
 * switches are set from the stored values before any listener is attached, so opening the screen
 * writes nothing except a missing or unknown "checkCalibration", which becomes 1.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

public class Calibration extends AppCompatActivity {

  /**
   * Assigned in onCreate before any listener that writes to it is attached.
   */
  SharedPreferences prefs;
     @Override
     public void onBackPressed() {

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_calibration);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        AppUtils.applyThemeToActionBar(prefs, this, actionBar, 0, getResources(), false);
        setTitle(getResources().getString(R.string.settings));


//--------C or F  option




        final SwitchCompat corfSwitch = (SwitchCompat)  findViewById(R.id.switch_corf);

        // Any non-zero value shows the switch as on.
        if(prefs.getInt("corf", 0)==0) {
            corfSwitch.setChecked(false);

        }else{
            corfSwitch.setChecked(true);


        }


        // Each change is saved at once; apply() writes in the background without blocking the UI.
        corfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor      ed;

                if (corfSwitch.isChecked()) {

                    ed = prefs.edit();
                    ed.putInt("corf", 1);


                } else {
                    ed = prefs.edit();
                    ed.putInt("corf", 0);


                }
                ed.apply();
            }


        });

        final SwitchCompat calSwitch = (SwitchCompat)  findViewById(R.id.switch_cal);
        final SwitchCompat gainSwitch = (SwitchCompat) findViewById(R.id.gain);

        // 1 turns gain on, 2 turns calibration on. Anything else, including a missing key read as
        // 0, turns gain on and stores 1, so later reads find a valid value.
        if(prefs.getInt("checkCalibration", 0)==1) {
            gainSwitch.setChecked(true);
            calSwitch.setChecked(false);

        }else if(prefs.getInt("checkCalibration", 0)==2){
            gainSwitch.setChecked(false);
            calSwitch.setChecked(true);

        }
        else {
            gainSwitch.setChecked(true);
            calSwitch.setChecked(false);

            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("checkCalibration", 1);
            ed.apply();
        }




        // Turning calibration on calls gainSwitch.setChecked(false). That runs the gain listener
        // first, which stores 2 and sets calSwitch to the state it already has, so no further
        // event fires; then this listener also stores 2.
        calSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
SharedPreferences.Editor    ed;

                if (calSwitch.isChecked()) {
                    gainSwitch.setChecked(false);


                    ed = prefs.edit();
                    ed.putInt("checkCalibration", 2);




                } else {
                    gainSwitch.setChecked(true);

                    ed = prefs.edit();
                    ed.putInt("checkCalibration", 1);


                }
                ed.apply();
            }


        });
        // The mirror of the calibration listener: gain on stores 1 and turns calibration off, gain
        // off stores 2 and turns calibration on.
        gainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor      ed;

                if (gainSwitch.isChecked()) {
                    calSwitch.setChecked(false);

                    ed = prefs.edit();
                    ed.putInt("checkCalibration", 1);

                } else {
                    calSwitch.setChecked(true);

                    ed = prefs.edit();
                    ed.putInt("checkCalibration", 2);


                }
                ed.apply();
            }


        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home button closes this settings screen, and the superclass is still called
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
