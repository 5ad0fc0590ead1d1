/*
 * Builds the send-data screen and starts the send step. The header is tinted from a stored theme
 * index. When the floating button is pressed, the sensor specification held in Main2Activity's
 * static fields is validated. If no flag is set, one of three activities is started with the
 * specification's level and range values in a bundle. If any flag is set, a warning is shown and
 * the shared pager is moved. The target activity depends on the checkbox state and on whether the
 * range index is 2, 12 or 15.
 */
package com.gz.atnfc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.R;
import com.gz.atnfc.activity.CheckCustom;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.activity.SendDataActivity2;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.util.AppUtils;

public class SendDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_data_fragment, container, false);


        //Header background
        ImageView header = (ImageView) view.findViewById(R.id.imageView_half);
        // The theme index defaults to 0 when no value is stored. Values outside 0 to 5 match no
        // case, so the header keeps the background it got from the layout.
        int theme = Main2Activity.brandPreferences.getInt("theme", 0);
        switch (theme)
        {
            case 0:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary_red));
                break;
            case 1:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary_blue));
                break;
            case 2:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary_green));
                break;
            case 3:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary_orange));
                break;
            case 4:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 5:
                header.setBackgroundColor(getResources().getColor(R.color.colorPrimary_dark));
                break;

        }

        //FTM checkbox
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_ftm);

        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floatingSend);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean custom;
                // Sensor types that are sent through CheckCustom
                int[] sensors = {2, 12, 15};
                // back becomes true when the range index equals any entry of sensors. For example,
                // index 12 gives true and index 3 gives false. It is copied into the final custom
                // so the dialog callback below can read it.
                boolean back = false;
                for (int sensor : sensors)
                    if (Main2Activity.sensorSpecification.getRangeIndex() == sensor)
                        back = true;
                custom = back;

                // The validation result is written to the shared static sensorFlags, replacing the
                // flags from any earlier press before they are tested.
                Main2Activity.sensorFlags = NfcFileHelper.validateParams(Main2Activity.sensorSpecification, Main2Activity.resources);
                if (!AppUtils.hasAnyFlagSet(Main2Activity.sensorFlags)) {
                    // All fine
                    if (!checkBox.isChecked()) {
                        // With the checkbox unchecked, a confirmation dialog comes first, and
                        // nothing starts unless its positive button is tapped.
                        new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.send_data_title)).
                                setDescription(getResources().getString(R.string.send_data_descrp)).
                                setIcon(Integer.valueOf(R.drawable.ic_nfc_white_24dp)).
                                setPositiveText(R.string.confirm).
                                withDialogAnimation(true).withDivider(true).withIconAnimation(false).
                                onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent myIntent = null;
                                        Bundle bundle = null;
                                        // Without a custom range this path goes to
                                        // SendDataActivity; with one it goes to CheckCustom.
                                        if (!custom) {
                                            myIntent = new Intent(getActivity(), SendDataActivity.class);
                                            bundle = new Bundle();

                                        } else {
                                            myIntent = new Intent(getActivity(), CheckCustom.class);
                                            bundle = new Bundle();
                                        }

                                        // The four values are read from the shared specification
                                        // when confirm is tapped, not when the floating button was
                                        // pressed.
                                        bundle.putInt("I1", Main2Activity.sensorSpecification.getMinLevel());
                                        bundle.putInt("I2", Main2Activity.sensorSpecification.getMaxLevel());
                                        bundle.putInt("T1", Main2Activity.sensorSpecification.getRangeMin());
                                        bundle.putInt("T2", Main2Activity.sensorSpecification.getRangeMax());
                                        myIntent.putExtras(bundle);
                                        SendDataFragment.this.startActivity(myIntent);

                                    }
                                }).setNegativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel only closes the dialog; no activity starts and the flags
                                // already stored stay as they are.
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // With the checkbox checked, no dialog is shown. A non-custom range goes
                        // straight to SendDataActivity2 instead of SendDataActivity.
                        Intent myIntent = null;
                        Bundle bundle = null;
                        if (!custom) {
                            myIntent = new Intent(getActivity(), SendDataActivity2.class);
                            bundle = new Bundle();
                        } else {
                            myIntent = new Intent(getActivity(), CheckCustom.class);
                            bundle = new Bundle();
                        }

                        // These are the same I1, I2, T1 and T2 keys as in the dialog path, so
                        // CheckCustom gets the same extras from either path.
                        bundle.putInt("I1", Main2Activity.sensorSpecification.getMinLevel());
                        bundle.putInt("I2", Main2Activity.sensorSpecification.getMaxLevel());
                        bundle.putInt("T1", Main2Activity.sensorSpecification.getRangeMin());
                        bundle.putInt("T2", Main2Activity.sensorSpecification.getRangeMax());
                        myIntent.putExtras(bundle);
                        startActivity(myIntent);
                    }
                }else{
                    // When any flag is set, a warning dialog built from the shared resources is
                    // shown and the pager switches to item 2; no activity is started.
                    AppUtils.buildWarningDialog(getActivity(), Main2Activity.resources).show();
                    Main2Activity.viewPager.setCurrentItem(2);
                }



            }
        });

        return view;
    }
}
