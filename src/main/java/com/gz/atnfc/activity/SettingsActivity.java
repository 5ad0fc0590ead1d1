/*
 * Shows the About page as a preference screen loaded from pref_main, filling in the app name and
 * version summaries. The activity themes its action bar from the "BrandSettings" preferences and
 * then swaps in AboutFragment. Tapping the "infos" entry opens the About activity, and the home
 * button returns to Main2Activity.
 */
package com.gz.atnfc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

/**
 * This class represent the About page
 */
public class SettingsActivity extends DelegatePreferenceActivity {
    private static SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which is possible because AboutFragment does not read pref and
        // only the action bar theming below needs it.
        pref = getSharedPreferences("BrandSettings", 0);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        AppUtils.applyThemeToActionBar(pref, this, actionBar,
                0, getResources(), false);

        setTitle(getResources().getString(R.string.about));

        // The fragment replaces the content view, so the activity sets no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, Main2Activity.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public static class AboutFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);

            final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.stepper_color, null, false);

            int[] icons = new int[1];
            icons[0] = Color.parseColor("#607d8b");


            // Each key looked up here must exist in pref_main, otherwise findPreference returns
            // null and the setSummary call throws a NullPointerException.
            Preference pref_app = (Preference) findPreference("app_name");
            pref_app.setSummary(getResources().getString(R.string.app_name));

            Preference pref_version = (Preference) findPreference("version");
            // The version summary comes from this literal, not from the installed package info.
            String versionName = "1.1.13";
            pref_version.setSummary(versionName);

            Preference pref_click = (Preference) findPreference("infos");
                pref_click.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                     Intent aboutIntent = new Intent(getActivity(), About.class);
                     startActivity(aboutIntent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });


        }
    }
}
