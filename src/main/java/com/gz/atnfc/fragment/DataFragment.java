package com.gz.atnfc.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.R;
import com.gz.atnfc.activity.Calibration;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.adapter.SensorConfigAdapter;
import com.gz.atnfc.calibration.DataItem;
import com.gz.atnfc.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that display data about the configuration through an expandable list view
 */
public class DataFragment extends Fragment {

    /**
     * Adapter for the expandable list view
     */
    public static ExpandableListAdapter adapter;

    /**
     * Contains the data that must be displayed on the expandable list view
     */
    public static ArrayList<ArrayList<DataItem>> groupData = new ArrayList<>();

    /**
     * Expandable list view ui component
     */
    ExpandableListView listView;

    /**
     * Swipe to refresh behaviour
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * variable that contains the index of the expanded group
     */
    private int expandedGroup = -1;

    public DataFragment() {

    }

    /**
     * Shows a Dialog to warn about offset and gain
     */
    private void showCalibrationDialog() {
        // Positive button opens Calibration. Cancel stores checkCalibration = 1, which makes the
        // calibration group below list Offset and Gain instead of calibration points.
        new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.data_calibration))
                .setDescription(getResources().getString(R.string.calibrationDescription))
                .setIcon(Integer.valueOf(R.drawable.ic_warning_white_24dp))
                .setPositiveText("Ok")
                .withDialogAnimation(Boolean.valueOf(true))
                .withDivider(Boolean.valueOf(true))
                .withIconAnimation(Boolean.valueOf(true))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //open calibration activity
                        Intent calibrationIntent = new Intent(getActivity(), Calibration.class);
                        startActivity(calibrationIntent);
                    }
                })
                .setNegativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //save the fact that the user dont want to do calibration
                        SharedPreferences.Editor editor = Main2Activity.brandPreferences.edit();
                        // Read back in onCreateView as checkAutoCal.
                        editor.putInt("checkCalibration", 1);
                        editor.apply();
                        //dismiss the dialog
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * stop the animation and close the expanded list
     */
    public void collapseAndStopRefresh() {
        // The 500 ms delay keeps the refresh spinner visible briefly before the open group is
        // collapsed and the spinner stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.collapseGroup(expandedGroup);
                refreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //temp variable for the view
        View rootView = inflater.inflate(R.layout.fragment_data, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandablelistview);
        //show the calibration warning if needed
        if (!AppUtils.isCalibrationEnabled(Main2Activity.brandPreferences)) {
            showCalibrationDialog();
        }
        //create the group titles
        ArrayList<String> groupData = new ArrayList<>();
        // This local list of titles hides the static groupData field; the static list is not
        // filled here.
        groupData.add(getResources().getString(R.string.data_sensor));
        groupData.add("I/O Range");
        groupData.add(getResources().getString(R.string.data_calibration));
        //create the child data
        ArrayList<ArrayList<DataItem>> childItems = new ArrayList<ArrayList<DataItem>>();
        //create the single array lists and add the child elements
        ArrayList<DataItem> child = new ArrayList<DataItem>();
        // 0 sensor -----------------------------------------------------------------------------
        //add the type of configuration
        DataItem childItem = new DataItem(getResources().getString(R.string.data_child_type), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[0]);
        child.add(childItem);
        //add the model of configuration
        childItem = new DataItem(getResources().getString(R.string.data_child_model), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[1]);
        child.add(childItem);
        //add the connection
        childItem = new DataItem(getResources().getString(R.string.data_child_connection), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[2]);
        child.add(childItem);

        //add the Sample filter
        childItem = new DataItem(getResources().getString(R.string.data_childe_filter), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[3]);
        child.add(childItem);

        //add the state of the fault output
        childItem = new DataItem(getResources().getString(R.string.data_child_fault_out), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[4]);
        child.add(childItem);
        //check if the type is a thermocouple
        if (!Arrays.asList(0, 1, 2, 3, 13, 14, 15, 16).contains(Main2Activity.sensorSpecification.getRangeIndex())) {
            //add the Cold junction setting
            childItem = new DataItem(getResources().getString(R.string.data_child_coldJun), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[5]);
            child.add(childItem);
        }
        //add the child to the groupItemData
        childItems.add(child);
        // 1 I/O range -------------------------------------------------------------------------
        //add the child data to input group
        child = new ArrayList<DataItem>();
        //add the lower range limit of the measurement out
        childItem = new DataItem(getResources().getString(R.string.data_child_min_range_out), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[7]);
        child.add(childItem);
        //add the higher range limit of the measurement out
        childItem = new DataItem(getResources().getString(R.string.data_child_max_range_out), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[8]);
        child.add(childItem);
        //add the lower range limit of the measurement in
        childItem = new DataItem(getResources().getString(R.string.data_child_min_range), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[9]);
        child.add(childItem);
        //add the higher range limit of the measurement in
        childItem = new DataItem(getResources().getString(R.string.data_child_max_range), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[10]);
        child.add(childItem);
        //add the child to the groupItemData
        childItems.add(child);
        // 2 calibration ---------------------------------------------------------------------
        boolean checkAutoCal = Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1;
        child = new ArrayList<DataItem>();
        if (checkAutoCal) {
            //add the offset parameter
            childItem = new DataItem(getResources().getString(R.string.Offset), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[11]);
            child.add(childItem);
            //add the gain parameter
            childItem = new DataItem(getResources().getString(R.string.Gain), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[12]);
            child.add(childItem);
        } else {
            // add calibration points
            childItem = new DataItem(getResources().getString(R.string.cal2_input1), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[14]);
            child.add(childItem);

            childItem = new DataItem(getResources().getString(R.string.cal2_offsetmin), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[15]);
            child.add(childItem);

            childItem = new DataItem(getResources().getString(R.string.cal2_input2), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[16]);
            child.add(childItem);

            childItem = new DataItem(getResources().getString(R.string.cal2_offsetmax), AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity.resources)[17]);
            child.add(childItem);

        }
        //add the child to the groupItemData
        childItems.add(child);

        //check if there is a configuration loaded and build the expandable list
        if (!childItems.get(0).get(0).getValue().isEmpty()) {
            adapter = new SensorConfigAdapter(getContext(), groupData, childItems);
            listView.setAdapter(adapter);
        } else {
            rootView = inflater.inflate(R.layout.no_configuration_loaded, container, false);
        }

        //change the expanded item
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //change the height accordingly
                ViewGroup.LayoutParams params = listView.getLayoutParams();

                // Heights are raw pixels set per group position, so each expanded group has room
                // in its parent.
                switch (groupPosition) {
                    case 0:
                        params.height = 2000;
                        listView.setLayoutParams(params);
                        listView.requestLayout();
                        break;
                    case 1:
                        params.height = 1500;
                        listView.setLayoutParams(params);
                        listView.requestLayout();
                        break;
                    case 2:
                        params.height = 1200;
                        listView.setLayoutParams(params);
                        listView.requestLayout();
                        break;
                    case 3:
                        params.height = 1200;
                        listView.setLayoutParams(params);
                        listView.requestLayout();
                        break;
                    default:
                        break;
                }

                // Only one group stays open: expanding a different group collapses the one opened
                // before.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    listView.collapseGroup(expandedGroup);
                }
                // Not reset on collapse, so a later collapseAndStopRefresh may target a group that
                // is already closed.
                expandedGroup = groupPosition;
            }
        });

        //Swipe to refresh
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.data_fragment);
        // Swipe-to-refresh reloads nothing. It only collapses the open group and stops the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                collapseAndStopRefresh();
            }
        });

        //return the inflated view
        return rootView;
    }
}
