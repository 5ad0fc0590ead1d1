/*
 * Shows a preference screen with two switches that map to integer keys in the "BrandSettings"
 * preferences: the unit conversion switch to "corf" (0 or 1) and the two-point calibration switch
 * to "checkCalibration" (1 or 2). The activity loads the static pref before the fragment is
 * created, and the fragment reads each switch's starting state from it and writes changes back.
 * SendDataActivity2 reads "checkCalibration" to choose how calibration points are computed and
 * whether gain and offset are sent.
 */
package com.gz.atnfc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

/**
 * Settings page with the unit conversion and
 * calibration options
 */
public class Settings2Activity extends DelegatePreferenceActivity {
    /**
     * Static so the nested static fragment, which holds no reference to the activity instance, can
     * read and edit the same preferences.
     */
    private static SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, which recreates a saved fragment whose onCreate reads pref.
        pref = getSharedPreferences("BrandSettings", 0);
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        AppUtils.applyThemeToActionBar(pref, this, actionBar,
                0, getResources(), false);
        setTitle(getResources().getString(R.string.action_settings));

        // The fragment replaces the whole content view, so this activity sets no layout of its
        // own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new CalibrationSettingsFragment()).commit();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home (up) button opens Main2Activity as a new activity, and the event is still
        // passed on to the superclass.
        if (id == android.R.id.home) {
            Intent csvActivity = new Intent(this, Main2Activity.class);
            startActivity(csvActivity);
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public static class CalibrationSettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.impostazioni_main);

            // The switch state is taken from the stored int, not from the switch's own saved
            // boolean, and any nonzero "corf" shows it as on.
            Preference pref_conv = (Preference) findPreference("conversion_switch");
            ((SwitchPreference) pref_conv).setChecked(pref.getInt("corf", 0) != 0);

            // A one-element array lets the anonymous listener reach the editor through a final
            // reference, and one editor is reused for every change.
            final SharedPreferences.Editor[] editors = {pref.edit()};
            pref_conv.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isOn = (boolean) newValue;
                    if (! isOn) {
                        editors[0].putInt("corf", 0);
                        editors[0].apply( );
                    } else {
                        editors[0].putInt("corf", 1);
                        editors[0].apply( );
                    }
                    // Returning true lets the switch accept and persist its new state.
                    return true;
                }
            });


            final Preference pref_cal = (Preference) findPreference("calibration2pt_switch");
            boolean isOn = false;
            final SharedPreferences.Editor[] editors1 = {pref.edit()};
            // Value 1 shows the switch off and 2 shows it on. Any other value, including an unset
            // key read as 0, is replaced by 1 and shown off, so a fresh install stores
            // checkCalibration 1.
            if(pref.getInt("checkCalibration", 0) == 1) {
            } else if(pref.getInt("checkCalibration", 0) == 2) {
                isOn = true;
            } else {
                pref_cal.setDefaultValue(false);
                editors1[0] = pref.edit();
                editors1[0].putInt("checkCalibration", 1);
                editors1[0].apply( );
            }
            ((SwitchPreference) pref_cal).setChecked(isOn);

            pref_cal.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isOn = (boolean) newValue;
                    // Off stores 1, so SendDataActivity2 runs its case-1 point calculation. On
                    // stores 2, so it skips that step and goes straight to the two-point
                    // correction. Both values are written through the editor in editors.
                    if (! isOn) {
                        pref_cal.setDefaultValue(false);
                        editors1[0] = pref.edit();
                        editors[0].putInt("checkCalibration", 1);
                        editors[0].apply( );
                    } else {
                        pref_cal.setDefaultValue(true);
                        editors1[0] = pref.edit();
                        editors[0].putInt("checkCalibration", 2);
                        editors[0].apply( );
                    }
                    return true;
                }
            });
        }
    }
}
