package com.gz.atnfc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.afollestad.materialdialogs.f;
import com.gz.atnfc.R;
import com.gz.atnfc.activity.CheckCustom;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.activity.SendDataActivity2;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.util.AppUtils;

/**
 * The send button validates the current sensor settings and then opens the matching send screen
 * with the I1, I2, T1 and T2 values.
 */
public class SendDataFragment extends h {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_data_fragment, container, false);


        //Header background
        ImageView header = (ImageView) view.findViewById(R.id.imageView_half);
        // Only theme indices 0 to 5 set a header colour. Any other stored value keeps the layout's
        // own background.
        int theme = Main2Activity.brandPreferences.getInt("theme", 0);
        switch (theme)
        {
            case 0:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary_red));
                break;
            case 1:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary_blue));
                break;
            case 2:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary_green));
                break;
            case 3:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary_orange));
                break;
            case 4:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary));
                break;
            case 5:
                header.setBackgroundColor(f().getColor(R.color.colorPrimary_dark));
                break;

        }

        //FTM checkbox
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_ftm);

        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floatingSend);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is final because the dialog listener, which runs later, captures it.
                final boolean custom;
                // Sensor types that are sent through CheckCustom
                int[] sensors = {2, 12, 15};
                boolean back = false;
                // Any match sets back to true, and later entries never clear it.
                for (int sensor : sensors)
                    if (Main2Activity.sensorSpecification.getType() == sensor)
                        back = true;
                custom = back;

                // The result is kept in Main2Activity.sensorFlags, not a local, so it outlives
                // this click.
                Main2Activity.sensorFlags = NfcFileHelper.validateParams(Main2Activity.sensorSpecification, Main2Activity.resources);
                if (!AppUtils.hasAnyFlagSet(Main2Activity.sensorFlags)) {
                    // All fine
                    if (!checkBox.isChecked()) {
                        new com.a.a.a.b.a(e()).a(f().getString(R.string.send_data_title)).
                                b(f().getString(R.string.send_data_descrp)).
                                a(Integer.valueOf(R.drawable.ic_nfc_white_24dp)).
                                b(R.string.confirm).
                                b(true).c(true).a(false).
                                a(new f.k() {
                                    @Override
                                    public void a(f dialog, com.afollestad.materialdialogs.b which) {
                                        Intent myIntent = null;
                                        Bundle bundle = null;
                                        if (!custom) {
                                            myIntent = new Intent(e(), SendDataActivity.class);
                                            bundle = new Bundle();

                                        } else {
                                            myIntent = new Intent(e(), CheckCustom.class);
                                            bundle = new Bundle();
                                        }

                                        // Both routes send the same four values under the keys I1,
                                        // I2, T1 and T2, and those keys must stay identical in
                                        // both branches.
                                        bundle.putInt("I1", Main2Activity.sensorSpecification.getI1());
                                        bundle.putInt("I2", Main2Activity.sensorSpecification.getI2());
                                        bundle.putInt("T1", Main2Activity.sensorSpecification.getT1());
                                        bundle.putInt("T2", Main2Activity.sensorSpecification.getT2());
                                        myIntent.putExtras(bundle);
                                        SendDataFragment.this.a(myIntent);

                                    }
                                }).c(R.string.cancel).b(new f.k() {
                            @Override
                            public void a(f dialog, com.afollestad.materialdialogs.b which) {
                                dialog.dismiss();
                            }
                        }).b();
                    } else {
                        Intent myIntent = null;
                        Bundle bundle = null;
                        if (!custom) {
                            myIntent = new Intent(e(), SendDataActivity2.class);
                            bundle = new Bundle();
                        } else {
                            myIntent = new Intent(e(), CheckCustom.class);
                            bundle = new Bundle();
                        }

                        bundle.putInt("I1", Main2Activity.sensorSpecification.getI1());
                        bundle.putInt("I2", Main2Activity.sensorSpecification.getI2());
                        bundle.putInt("T1", Main2Activity.sensorSpecification.getT1());
                        bundle.putInt("T2", Main2Activity.sensorSpecification.getT2());
                        myIntent.putExtras(bundle);
                        a(myIntent);
                    }
                }else{
                    // If any flag is set, nothing is sent. The warning is shown and the pager
                    // moves to page index 2.
                    AppUtils.buildWarningDialog(e(), Main2Activity.resources).b();
                    Main2Activity.viewPager.setCurrentItem(2);
                }



            }
        });

        return view;
    }
}
