/*
 * Binds a settings list whose code handles groups 0, 1 and 2 to an expandable list view, and lets
 * the user edit each row through a modal dialog. Rows live in childItems as DataItem name and
 * value pairs. The edit button of a bound row opens a dialog that depends on the group. Group 0
 * gets a spinner dialog and group 1 a numeric dialog. Group 2 gets a range or an offset dialog,
 * chosen by the checkCalibration preference. Limits, units and number formats come from resource
 * arrays indexed by the range index of the shared Main2Activity.sensorSpecification, with separate
 * rules for indices 2, 12 and 15 (which also use Main2Activity.sensorCustom), 13 and 16. An
 * accepted value is written into the rows, then updateData publishes them, rebuilds the
 * specification and sensorFlags from them and redraws the list. Binding a row of one of the three
 * custom models also writes decimals into the specification, and the group 2 dialogs read them
 * afterwards.
 */
package com.gz.atnfc.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gz.atnfc.R;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.calibration.DataItem;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.fragment.DataFragment;
import com.gz.atnfc.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Row positions carry meaning throughout the class. Group 0 row 0 holds the sensor type and row 1
 * the sensor model. Group 1 rows 0 and 1 take values from 4 to 20 shown in mA, and rows 2 and 3
 * take values inside the model's range. Group 2 holds the calibration rows. The dialogs,
 * updateChildUnit and bindChild all switch on these positions directly, so any change to the order
 * of rows that AppUtils.buildDataRows returns means changing every one of those switches.
 */
public class SensorConfigAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * One title per group. getGroupCount counts this list while getChild and getChildrenCount
     * index childItems, so position i here must line up with inner list i there.
     */
    ArrayList<String> groupTitles;
    /**
     * The adapter's working rows, outer index by group, inner by row. The list as a whole is
     * replaced by updateData and by the model-change paths in showSpinnerDialog. Listeners read it
     * through this field when clicked, so they see the latest list rather than the one that
     * existed when they were created.
     */
    ArrayList<ArrayList<DataItem>> childItems;
    /**
     * Used to inflate every dialog layout, read resources and build each AlertDialog, so it has to
     * be a context that can show a dialog, such as an activity.
     */
    Context context;

    /**
     * Both lists are stored by reference, not copied. Changes the caller makes to them show up on
     * the next redraw, until updateData points childItems at a different list.
     */
    public SensorConfigAdapter(Context ctx, ArrayList<String> groupTitles,
                               ArrayList<ArrayList<DataItem>> childItems) {
        this.context = ctx;
        this.groupTitles = groupTitles;
        this.childItems = childItems;
        inflater = LayoutInflater.from(ctx);
    }
    /**
     * Helper to bind common texts for child row and return the count text view.
     * Returns the cntView TextView or null if not found.
     */
    private TextView bindChildText(int groupPosition, int childPosition, View child) {
        // getChild indexes childItems directly, so a position outside the lists throws
        // IndexOutOfBoundsException instead of yielding null.
        final DataItem item = (DataItem) getChild(groupPosition, childPosition);
        TextView txtListChild = (TextView) child.findViewById(R.id.txtChild);
        if (txtListChild != null) txtListChild.setText(item.getName());

        TextView cntView = (TextView) child.findViewById(R.id.cntView);
        // Each view is set only if the layout has it. The value is shown exactly as stored,
        // because the dialogs store text they have already formatted.
        if (cntView != null) cntView.setText(item.getValue());

        // The result can be null when the layout lacks cntView. bindChild uses it without a check,
        // so list_child has to contain that view.
        return cntView;
    }

    // ------------------------- Dialog helpers -------------------------

    /**
     * Show spinner dialog for groups/group rows that need a selection.
     */
    private void showSpinnerDialog(final int groupPosition, final int childPosition) {
        // Inflated without a parent because the view is handed to the dialog builder, which hosts
        // it.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_alert_edit, null);
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);

        // String arrays offered by the spinner
        final String[] sensorTypeArr = context.getResources().getStringArray(R.array.sensor_type);
        // sensorTypeArr and sensorModelArr are final because the confirm listener reads them after
        // this method has returned. The order of sensorTypeArr decides which option list row 1
        // offers. sensorModelArr is indexed by the specification's range index.
        final String[] sensorModelArr = context.getResources().getStringArray(R.array.sensor_model);
        String[] rtdArr = context.getResources().getStringArray(R.array.rtds);
        String[] thermocoupleArr = context.getResources().getStringArray(R.array.termocouples);
        // The third sensor type offers one choice only: entry 13 of sensor_model. The numeric
        // dialogs give range index 13 two-decimal limits.
        String[] currentFullRangeArr = {context.getResources().getStringArray(R.array.sensor_model)[13]};
        String[] potsArr = context.getResources().getStringArray(R.array.pots);
        String[] wiresNameArr = context.getResources().getStringArray(R.array.wiresName);
        String[] filterNameArr = context.getResources().getStringArray(R.array.filterName);
        String[] errOutArr = context.getResources().getStringArray(R.array.ErrorOut);
        String[] coldJArr = context.getResources().getStringArray(R.array.coldJ);

        // Single choice offered for the cold junction row when the range index is in coldList
        // below.
        String[] currentCol = {"On"};

        final DataItem item = (DataItem) getChild(groupPosition, childPosition);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // The title is the shared configure prefix plus the row's own name, so one layout serves
        // every group 0 row.
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_configure) + " " + item.getName());
        alertDialogBuilder.setIcon(R.drawable.ic_settings_applications_black_24dp);
        alertDialogBuilder.setView(dialogView);

        ArrayAdapter<String> spinnerAdapter;

        // The option lists for rows 0 and 1 depend on the current sensor type. The type always
        // sits in group 0 row 0, whichever row opened the dialog.
        final DataItem itemType = childItems.get(0).get(0);

        // Switching on the row alone works because bindChild opens this dialog only for group 0.
        // The spinner gets no adapter, and so offers no choices, for a row outside 0 to 5 or for a
        // case whose condition fails.
        switch (childPosition) {
            case 0:
                // Row 0 offers the full sensor_type list, but only when a type is already stored.
                // A null type leaves the spinner empty.
                if (itemType.getValue() != null) {
                    spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, sensorTypeArr);

                    spinner.setAdapter(spinnerAdapter);
                }
                break;
            case 1:
                // The four checks are separate ifs, so when the stored type contains several
                // sensor_type entries the last match sets the adapter. Entries 0, 1, 2 and 3 map
                // to rtds, termocouples, the single sensor_model entry 13 and pots. A type that
                // contains none of them leaves the spinner empty.
                if (itemType.getValue() != null && itemType.getValue().contains(sensorTypeArr[0]))
                    spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, rtdArr));
                if (itemType.getValue() != null && itemType.getValue().contains(sensorTypeArr[1]))
                    spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, thermocoupleArr));
                if (itemType.getValue() != null && itemType.getValue().contains(sensorTypeArr[2]))
                    spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, currentFullRangeArr));
                if (itemType.getValue() != null && itemType.getValue().contains(sensorTypeArr[3])) {
                    spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, potsArr);
                    spinner.setAdapter(spinnerAdapter);
                }
                break;
            case 2:
                // The wire count is read from numWires at the current range index, and only that
                // many names are offered, taken from the start of wiresName. A count of 3 offers
                // the first three names. wiresName must hold at least as many names as the largest
                // count in numWires, or the copy below throws ArrayIndexOutOfBoundsException.
                int wiresVal = Main2Activity.resources.getIntArray(R.array.numWires)[Main2Activity.sensorSpecification.getRangeIndex()];
                String[] temp = new String[wiresVal];
                for (int i = 0; i < wiresVal; i++)
                    temp[i] = wiresNameArr[i];
                spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, temp);
                spinner.setAdapter(spinnerAdapter);
                break;
            case 3:
                spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, filterNameArr);
                spinner.setAdapter(spinnerAdapter);
                break;
            case 4:
                spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, errOutArr);
                spinner.setAdapter(spinnerAdapter);
                break;
            case 5:
                int coldValue = Main2Activity.resources.getIntArray(R.array.coldJON)[Main2Activity.sensorSpecification.getRangeIndex()];

                // Range indices whose cold junction row offers only On. Every other index offers
                // the full coldJ list.
                List<Integer> coldList = Arrays.asList(0, 1, 2, 3, 13, 14, 15, 16);

                if (coldList.contains(Main2Activity.sensorSpecification.getRangeIndex())) {

                    spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, currentCol);
                    spinner.setAdapter(spinnerAdapter);
                } else {

                    spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, coldJArr);
                    spinner.setAdapter(spinnerAdapter);
                }
                break;
        }

        // Not cancelable, so the back key and taps outside do nothing. The layout's Cancel and
        // Confirm buttons are the only ways to close the dialog.
        alertDialogBuilder
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();

        // The buttons belong to the custom layout, not the builder, so they are found in
        // dialogView and wired after show. The dialog is final so that the listeners can dismiss
        // it.
        final Button cancel = dialogView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel still runs updateData with the unchanged rows. That re-derives the
                // specification and sensorFlags and redraws the list before the dialog closes.
                updateData(childItems);
                dialog.dismiss();
            }
        });

        final Button confirm = dialogView.findViewById(R.id.confirmbtn);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A change of sensor type is the one edit here that regenerates all rows. Every
                // other group 0 row goes to the else branch.
                if (groupPosition == 0 && childPosition == 0) {
                    // group 0 child 0 — sensor type changed
                    if (childItems.get(0).get(0).getValue().matches(sensorTypeArr[spinner.getSelectedItemPosition()])) {
                        // same sensor type: only store the selection
                        String temp = spinner.getSelectedItem().toString();
                        // With the same type, only this row's text changes, and the shared
                        // updateData call below applies it. String.matches needs the whole stored
                        // value to match the chosen sensorTypeArr entry read as a regular
                        // expression.
                        childItems.get(groupPosition).get(childPosition).setValue(temp);

                    } else {
                        // apply new model defaults with builder
                        Main2Activity.sensorSpecification = AppUtils.applyModelSettings(Main2Activity.sensorSpecification, Main2Activity.resources, spinner.getSelectedItem().toString(), true);
                        // A different type applies model settings for the chosen text with the
                        // flag set to true. The resulting specification is then turned back into
                        // setting strings.
                        String[] defaultValue = AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity
                                .resources);

                        // Every row is regenerated from those strings and the brand preferences,
                        // so values edited in the old rows are dropped. childItems now points at
                        // the new list, which updateData below publishes.
                        childItems = AppUtils.buildDataRows(defaultValue, Main2Activity.brandPreferences, Main2Activity
                                .resources);
                    }
                } else {
                    // Only rows 1 and up of group 0 continue. Anything else returns at once,
                    // leaving the dialog open with nothing stored.
                    if (groupPosition != 0 || childPosition == 0) {
                        return;
                    }
                    // Taken when the model row still names the model at the current range index
                    // and, in addition, the same model is chosen again or the row is 2 to 5. A new
                    // model picked on row 1, or a model row out of step with the range index,
                    // skips straight to the rebuild below.
                    if (childItems.get(0).get(1).getValue().matches(sensorModelArr[Main2Activity.sensorSpecification.getRangeIndex()])
                            && (spinner.getSelectedItem().toString().matches(sensorModelArr[Main2Activity.sensorSpecification.getRangeIndex()]) || childPosition > 1)) {
                        // store the selection unless a custom range model is selected
                        int[] rangeIndices = {2, 12, 15};
                        // The loop compares the chosen text with the sensor_model names at 2, 12
                        // and 15 in turn. For each name the text does not contain, it stores the
                        // selection, runs updateData, dismisses and moves on. Text that contains
                        // none of the names leaves i at 3 and returns. Text that contains a name
                        // stops the loop there and falls through to the rebuild. A choice
                        // containing name 2 stores nothing first, while one containing only name
                        // 12 stores once before the rebuild.
                        int i = 0;
                        while (i < rangeIndices.length && !spinner.getSelectedItem().toString()
                                .contains(Main2Activity.resources.getStringArray(R.array.sensor_model)[rangeIndices[i]])) {
                            String temp = spinner.getSelectedItem().toString();
                            childItems.get(groupPosition).get(childPosition).setValue(temp);
                            updateData(childItems);
                            dialog.dismiss();
                            i++;
                        }
                        // The return keeps the plain stores above from being followed by a model
                        // rebuild.
                        if (i >= rangeIndices.length) {
                            return;
                        }
                    }
                    // Rebuild path for a new model, or for a selection naming one of the three
                    // custom models. Model settings are applied with the flag set to false, unlike
                    // the type-change path, and every row is regenerated from the result.
                    Main2Activity.sensorSpecification = AppUtils.applyModelSettings(Main2Activity.sensorSpecification, Main2Activity.resources, spinner.getSelectedItem().toString(), false);
                    String[] defaultValue = AppUtils.buildSettingStrings(Main2Activity.sensorSpecification, Main2Activity
                            .resources);

                    childItems = AppUtils.buildDataRows(defaultValue, Main2Activity.brandPreferences, Main2Activity
                            .resources);
                }
                // Reached by both sensor type paths and by the rebuild path. It publishes the rows
                // and closes the dialog.
                updateData(childItems);
                dialog.dismiss();
            }
        });

    }

    /**
     * Update child row unit display depending on group/child (unit/metadata).
     */
    private void updateChildUnit(int groupPosition, int childPosition, View child, android.content.SharedPreferences sharedPreferences) {
        // Hiding the unit first matters because row views are recycled. A group and row that no
        // case below handles, such as every group 0 row, then ends with no unit instead of the one
        // its previous row showed.
        TextView txtListUdm = (TextView) child.findViewById(R.id.uiTxt);
        txtListUdm.setVisibility(View.GONE);

        boolean current = false;
        // current is true when the model row matches the sensor_model name at 2, 12 or 15. Those
        // models show the generic u.i. unit instead of a temperature unit. This test reads the
        // model row, while the dialogs test the specification's range index.
        int[] rangeIndices = {2, 12, 15};
        for (int idx : rangeIndices) {
            if (childItems.get(0).get(1).getValue().matches(Main2Activity.resources.getStringArray(R.array.sensor_model)[idx])) {
                current = true;
                break;
            }
        }

        // Temperature-like rows pick their unit in a fixed order. mV comes first if the type
        // contains sensor_type entry 2, then Ω for entry 3. Otherwise the corf preference decides:
        // 0 gives °C and 1 gives °F, each replaced by u.i. for the three custom models. A corf
        // value other than 0 or 1 leaves the unit visible but empty.
        switch (groupPosition) {
            case 1:
                switch (childPosition) {
                    case 0:
                    case 1:
                        // Group 1 rows 0 and 1 always show mA, matching the 4 to 20 check in the
                        // numeric dialogs.
                        txtListUdm.setVisibility(View.VISIBLE);
                        txtListUdm.setText(" mA");
                        break;
                    case 2:
                        txtListUdm.setVisibility(View.VISIBLE);
                        // Cleared before the checks so no earlier text survives when corf is
                        // neither 0 nor 1.
                        txtListUdm.setText("");
                        if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                            txtListUdm.setText(" mV");
                        } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                            txtListUdm.setText(" Ω");
                        } else {
                            switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                case 0:
                                    if (current == true) {
                                        txtListUdm.setText(" u.i.");
                                    } else {
                                        txtListUdm.setText(" °C");
                                    }
                                    break;
                                case 1:
                                    if (current == true) {
                                        txtListUdm.setText(" u.i.");
                                    } else {
                                        txtListUdm.setText(" °F");
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                        txtListUdm.setVisibility(View.VISIBLE);
                        txtListUdm.setText("");
                        if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                            txtListUdm.setText(" mV");
                        } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                            txtListUdm.setText(" Ω");
                        } else {
                            switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                case 0:
                                    if (current == true) {
                                        txtListUdm.setText(" u.i.");
                                    } else {
                                        txtListUdm.setText(" °C");
                                    }
                                    break;
                                case 1:
                                    if (current == true) {
                                        txtListUdm.setText(" u.i.");
                                    } else {
                                        txtListUdm.setText(" °F");
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 2:
                // Group 2 has two layouts. With checkCalibration 1, row 0 takes the sensor unit
                // and row 1 a percent sign. Any other value gives rows 0 to 3 the sensor unit.
                // checkCalibration is read from the caller's preferences, while corf always comes
                // from Main2Activity.brandPreferences. getChildView passes that same object as the
                // preferences.
                if (sharedPreferences.getInt("checkCalibration", 0) == 1) {
                    switch (childPosition) {
                        case 0:
                            txtListUdm.setVisibility(View.VISIBLE);
                            txtListUdm.setText("");
                            if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                                txtListUdm.setText(" mV");
                            } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                                txtListUdm.setText(" Ω");
                            } else {
                                switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                    case 0:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °C");
                                        }
                                        break;
                                    case 1:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °F");
                                        }
                                        break;
                                }
                            }
                            break;
                        case 1:
                            txtListUdm.setVisibility(View.VISIBLE);
                            // Row 1 in this layout is the row the range dialog checks between 0.8
                            // and 1.2.
                            txtListUdm.setText(" %");
                            break;
                    }
                } else {
                    switch (childPosition) {
                        case 0:
                            txtListUdm.setVisibility(View.VISIBLE);
                            txtListUdm.setText("");
                            if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                                txtListUdm.setText(" mV");
                            } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                                txtListUdm.setText(" Ω");
                            } else {
                                switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                    case 0:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °C");
                                        }
                                        break;
                                    case 1:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °F");
                                        }
                                        break;
                                }
                            }
                            break;
                        case 1:
                            txtListUdm.setVisibility(View.VISIBLE);
                            txtListUdm.setText("");
                            if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                                txtListUdm.setText(" mV");
                            } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                                txtListUdm.setText(" Ω");
                            } else {
                                switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                    case 0:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °C");
                                        }
                                        break;
                                    case 1:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °F");
                                        }
                                        break;
                                }
                            }
                            break;
                        case 2:
                            txtListUdm.setVisibility(View.VISIBLE);
                            txtListUdm.setText("");
                            if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                                txtListUdm.setText(" mV");
                            } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                                txtListUdm.setText(" Ω");
                            } else {
                                switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                    case 0:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °C");
                                        }
                                        break;
                                    case 1:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °F");
                                        }
                                        break;
                                }
                            }
                            break;
                        case 3:
                            txtListUdm.setVisibility(View.VISIBLE);
                            txtListUdm.setText("");
                            if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[2])) {
                                txtListUdm.setText(" mV");
                            } else if (childItems.get(0).get(0).getValue().contains(Main2Activity.resources.getStringArray(R.array.sensor_type)[3])) {
                                txtListUdm.setText(" Ω");
                            } else {
                                switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
                                    case 0:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °C");
                                        }
                                        break;
                                    case 1:
                                        if (current == true) {
                                            txtListUdm.setText(" u.i.");
                                        } else {
                                            txtListUdm.setText(" °F");
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Show numeric dialog for the output range values.
     */
    private void showNumericDialog(final int groupPosition, final int childPosition, final boolean valueCorF) {
        // Reached only through bindChild, for group 1 rows when the model row does not name one of
        // the three custom models. valueCorF is true when the corf preference is 1.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_alert_edit_numeric, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editContent);
        final TextView hintText = (TextView) dialogView.findViewById(R.id.textView9);
        final DataItem item = (DataItem) getChild(groupPosition, childPosition);

        int rangeMin;
        int rangeMax;
        String ingUdm;

        // Both branches read the same rangeMin and rangeMax tables, and only the unit label
        // changes between the Celsius and Fahrenheit arrays. The limits stay in table scale here
        // and are scaled case by case when the hint and the check are built.
        if (valueCorF == false) {
            rangeMin = (context.getResources().getIntArray(R.array.rangeMin)[Main2Activity.sensorSpecification.getRangeIndex()]);
            rangeMax = (context.getResources().getIntArray(R.array.rangeMax)[Main2Activity.sensorSpecification.getRangeIndex()]);
            ingUdm = context.getResources().getStringArray(R.array.ingUdm)[Main2Activity.sensorSpecification.getRangeIndex()];
        } else {
            rangeMin = (context.getResources().getIntArray(R.array.rangeMin)[Main2Activity.sensorSpecification.getRangeIndex()]);
            rangeMax = (context.getResources().getIntArray(R.array.rangeMax)[Main2Activity.sensorSpecification.getRangeIndex()]);
            ingUdm = context.getResources().getStringArray(R.array.ingUdm_fah)[Main2Activity.sensorSpecification.getRangeIndex()];
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_configure) + " " + item.getName());
        alertDialogBuilder.setIcon(R.drawable.ic_settings_applications_black_24dp);
        alertDialogBuilder.setView(dialogView);

        // Prefilled with the stored text, so confirming without edits checks the current value
        // again and reformats it.
        editText.setText(item.getValue());
        // In this dialog current means the specification's range index is 2, 12 or 15.
        int[] rangeIndices = {2, 12, 15};
        boolean current = false;

        for (int idx : rangeIndices) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == idx) {
                current = true;
                break;
            }
        }

        // Hint text is set only for group 1. Rows 0 and 1 share the mA hint.
        if (groupPosition == 1)
            switch (childPosition) {
                case 0:
                case 1:
                    hintText.setText(context.getResources().getString(R.string.info_minma));
                    break;
                case 2:
                    // Limits are scaled by range index. Indices 2, 12, 15 and 16 show the table
                    // values as whole numbers, and 13 divides them by 100 and shows two decimals.
                    // All other indices divide by 10, so table values -500 and 1500 read -50.0 to
                    // 150.0.
                    if (current == true || Main2Activity.sensorSpecification.getRangeIndex() == 16) {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Integer
                                .toString(rangeMin) + " " + ingUdm + " to " + Integer
                                .toString(rangeMax) + " " + ingUdm);
                    } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                        // Use Locale.US for decimal separator to ensure dots in all locales
                        java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                        srdfs.setDecimalSeparator('.');
                        java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);

                        // Two decimals with a dot separator in every locale, so table values
                        // -10000 and 10000 read -100.00 to 100.00.
                        hintText.setText(context.getResources().getString(R.string.info_minc) + " " + dfhr.format(rangeMin / 100) + " " + ingUdm + " to " + dfhr.format(rangeMax / 100) + " " + ingUdm);
                    } else {
                        // A Fahrenheit hint converts the tenths-scaled limits, except for range
                        // index 3. That index keeps the unconverted numbers next to the Fahrenheit
                        // label.
                        if (valueCorF == true && Main2Activity.sensorSpecification.getRangeIndex() != 3) {
                            hintText.setText(context
                                    .getResources()
                                    .getString(R.string.info_minc) + " " + Double
                                    .toString(AppUtils.celsiusToFahrenheit(rangeMin / 10)) + " " + ingUdm + " to " + Double
                                    .toString(AppUtils.celsiusToFahrenheit(rangeMax / 10)) + " " + ingUdm);
                        } else {
                            hintText.setText(context.getResources().getString(R.string.info_minc) + " " + Double.toString((double) rangeMin / 10) + " " + ingUdm + " to " + Double.toString((double) rangeMax / 10) + " " + ingUdm);
                        }
                    }
                    break;
                case 3:
                    if (current == true || Main2Activity.sensorSpecification.getRangeIndex() == 16) {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Integer
                                .toString(rangeMin) + " " + ingUdm + " to " + Integer
                                .toString(rangeMax) + " " + ingUdm);
                    } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                        // Use Locale.US for decimal separator to ensure dots in all locales
                        java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                        srdfs.setDecimalSeparator('.');
                        java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);
                        hintText.setText(context.getResources().getString(R.string.info_minc) + " " + dfhr.format(rangeMin / 100) + " " + ingUdm + " to " + dfhr.format(rangeMax / 100) + " " + ingUdm);
                    } else {
                        if (valueCorF == true && Main2Activity.sensorSpecification.getRangeIndex() != 3) {
                            hintText.setText(context
                                    .getResources()
                                    .getString(R.string.info_minc) + " " + Double
                                    .toString(AppUtils.celsiusToFahrenheit(rangeMin / 10)) + " " + ingUdm + " to " + Double
                                    .toString(AppUtils.celsiusToFahrenheit(rangeMax / 10)) + " " + ingUdm);
                        } else {
                            hintText.setText(context.getResources().getString(R.string.info_minc) + " " + Double.toString((double) rangeMin / 10) + " " + ingUdm + " to " + Double.toString((double) rangeMax / 10) + " " + ingUdm);
                        }
                    }
                    break;
            }

        alertDialogBuilder
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();

        final Button cancel = dialogView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel runs updateData with the current rows before closing, so the list redraws
                // even though nothing changed.
                updateData(childItems);
                dialog.cancel();
            }
        });
        // Final copies for the confirm listener, which runs after this method has returned. The
        // limits are held as doubles so the divisions in the checks are floating point.
        boolean finalCurrent = current;
        final Button confirm = dialogView.findViewById(R.id.confirmbtn);
        final AlertDialog finalDialog = dialog;
        final double num2 = rangeMin;
        final double num3 = rangeMax;
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                java.text.DecimalFormat df;
                String listNum = editText.getText().toString();
                // Blank or whitespace-only input does nothing. There is no error message and the
                // dialog stays open. Text that is not a number, such as a lone "-", shows the error.
                if (listNum.trim().length() > 0 && AppUtils.checkNumber(listNum, (TextInputLayout) dialogView.findViewById(R.id.text_input_layout), Main2Activity.resources)) {
                    // Use Locale.US for decimal separator to ensure dots in all locales
                    java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    // Rows 0 and 1 accept 4 to 20 inclusive and store three decimals, so 12
                    // becomes 12.000. Outside that range they get the out-of-range error.
                    if (Double.parseDouble(listNum) >= 4 && Double.parseDouble(listNum) <= 20 && groupPosition == 1 && (childPosition == 0
                            || childPosition == 1)) {

                        df = new java.text.DecimalFormat("#0.000", symbols);
                        childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                        updateData(childItems);
                        finalDialog.dismiss();

                    } else if (groupPosition == 1 && (childPosition == 0 || childPosition == 1)) {
                        TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                        textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                    }
                    // This block runs for every row, rows 0 and 1 included. Each check below also
                    // requires row 2 or 3, so for rows 0 and 1 it only sets the out-of-range error
                    // on the layout. The outer test picks the tenths-scaled models, those whose
                    // index is not 2, 12, 15, 16 or 13.
                    if (!(finalCurrent || Main2Activity.sensorSpecification.getRangeIndex() == 16)
                            && Main2Activity.sensorSpecification.getRangeIndex() != 13) {
                        if (valueCorF == true && Main2Activity.sensorSpecification.getRangeIndex() != 3) {
                            // Fahrenheit range check
                            if (Double.parseDouble(listNum) >= AppUtils.celsiusToFahrenheit((double) num2 / 10) && Double.parseDouble(listNum) <= AppUtils.celsiusToFahrenheit((double) num3 / 10) && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                                // Fahrenheit entries are compared with the converted limits and
                                // stored with one decimal, so 212.04 becomes 212.0.
                                df = new java.text.DecimalFormat("#0.0", symbols);
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                // mirror the value into the calibration group
                                switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                    // A checkCalibration of 2 means group 2 holds the offset rows,
                                    // and the accepted value is copied there too. Row 2 goes to
                                    // group 2 row 0 and row 3 to group 2 row 2, so group 2 needs
                                    // at least three rows.
                                    case 2:
                                        switch (childPosition) {
                                            case 2:
                                                DataItem item3 = childItems.get(2).get(0);
                                                item3.setValue(df.format(Double.parseDouble(listNum)));
                                                break;
                                            case 3:
                                                DataItem item5 = childItems.get(2).get(2);
                                                item5.setValue(df.format(Double.parseDouble(listNum)));
                                                break;
                                        }
                                        break;
                                }
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                        } else {
                            // Celsius range check
                            if (Double.parseDouble(listNum) >= (double) num2 / 10 && Double.parseDouble(listNum) <= (double) num3 / 10 && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                                // Celsius entries use the tenths-scaled limits. Table values -500
                                // and 1500 accept -50.0 to 150.0, and the entry is stored with one
                                // decimal.
                                df = new java.text.DecimalFormat("#0.0", symbols);
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                    case 2:
                                        switch (childPosition) {
                                            case 2:
                                                DataItem item3 = childItems.get(2).get(0);
                                                item3.setValue(df.format(Double.parseDouble(listNum)));
                                                break;
                                            case 3:
                                                DataItem item5 = childItems.get(2).get(2);
                                                item5.setValue(df.format(Double.parseDouble(listNum)));
                                                break;
                                        }
                                        break;
                                }
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                        }
                    } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                        // Range index 13 compares with the limits divided by 100 and stores two
                        // decimals, so 1.234 becomes 1.23.
                        if (Double.parseDouble(listNum) >= (double) num2 / 100 && Double.parseDouble(listNum) <= (double) num3 / 100 && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                            // Use Locale.US for decimal separator to ensure dots in all locales
                            java.text.DecimalFormatSymbols symbolsChart2 = new java.text.DecimalFormatSymbols(Locale.US);
                            symbolsChart2.setDecimalSeparator('.');
                            df = new java.text.DecimalFormat("#0.00", symbolsChart2);
                            childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                            switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                case 2:
                                    switch (childPosition) {
                                        case 2:
                                            DataItem item3 = childItems.get(2).get(0);
                                            item3.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                        case 3:
                                            DataItem item5 = childItems.get(2).get(2);
                                            item5.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                    }
                                    break;
                            }
                            updateData(childItems);
                            finalDialog.dismiss();
                        } else {
                            TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                            textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                        }
                    } else {
                        // Indices 2, 12, 15 and 16 compare with the unscaled table values and
                        // store a whole number, so 7.6 is stored as 8.
                        if (Double.parseDouble(listNum) >= (double) num2 && Double.parseDouble(listNum) <= (double) num3 && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                            // Use Locale.US for decimal separator to ensure dots in all locales
                            java.text.DecimalFormatSymbols symbolsChart3 = new java.text.DecimalFormatSymbols(Locale.US);
                            symbolsChart3.setDecimalSeparator('.');
                            df = new java.text.DecimalFormat("#0", symbolsChart3);
                            childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                            switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                case 2:
                                    switch (childPosition) {
                                        case 2:
                                            DataItem item3 = childItems.get(2).get(0);
                                            item3.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                        case 3:
                                            DataItem item5 = childItems.get(2).get(2);
                                            item5.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                    }
                                    break;
                            }
                            updateData(childItems);
                            finalDialog.dismiss();
                        } else {
                            TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                            textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                        }
                    }
                }
            }
        });

    }

    /**
     * Show numeric formatted dialog used for custom sensor ranges.
     */
    private void showFormattedNumericDialog(final int groupPosition, final int childPosition, final boolean valueCorF, int customIndex) {
        // Opened by bindChild for group 1 rows 2 and 3 when the model row names sensor_model 2, 12
        // or 15. customIndex is that model's slot, 0, 1 or 2, in the sensorCustom settings.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_alert_edit_numeric, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editContent);
        final TextView hintText = (TextView) dialogView.findViewById(R.id.textView9);
        final DataItem item = (DataItem) getChild(groupPosition, childPosition);
        // The stored value is read once and must parse as a number, since the prefill below passes
        // it to Double.parseDouble, which throws on other text.
        final String listNum2 = item.getValue();

        // Decimals and limits come from the custom settings, not the resource tables. When
        // decimals is positive, min and max are integers scaled by 10 to the power of decimals.
        int format2Num = Main2Activity.sensorCustom.getDecimals(customIndex);
        int num2 = Main2Activity.sensorCustom.getMin(customIndex);
        int num3 = Main2Activity.sensorCustom.getMax(customIndex);
        String ingUdm;

        if (valueCorF == true) {
            ingUdm = context.getResources().getStringArray(R.array.ingUdm_fah)[Main2Activity.sensorSpecification.getRangeIndex()];
        } else {
            ingUdm = context.getResources().getStringArray(R.array.ingUdm)[Main2Activity.sensorSpecification.getRangeIndex()];
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_configure) + " " + item.getName());
        alertDialogBuilder.setIcon(R.drawable.ic_settings_applications_black_24dp);
        alertDialogBuilder.setView(dialogView);

        // Use Locale.US for decimal separator to ensure dots in all locales
        java.text.DecimalFormatSymbols symbolsChart4 = new java.text.DecimalFormatSymbols(Locale.US);
        symbolsChart4.setDecimalSeparator('.');
        java.text.DecimalFormat df = new java.text.DecimalFormat("#0.0", symbolsChart4);
        // The format follows decimals: 2, 3 and 4 get that many places, while 0, 1 or any other
        // count keep one place. The prefill, the hint and the stored value all use this one
        // format.
        switch (format2Num) {
            case 2:
                df = new java.text.DecimalFormat("#0.00", symbolsChart4);
                break;
            case 3:
                df = new java.text.DecimalFormat("#0.000", symbolsChart4);
                break;
            case 4:
                df = new java.text.DecimalFormat("#0.0000", symbolsChart4);
                break;
            default:
                break;
        }
        // Raw values beyond +/-999 are scaled down by the number of decimals
        if (format2Num > 0) {
            // A stored value beyond 999 either way is treated as still scaled and divided for
            // display. With 2 decimals, 12345 shows as 123.45, while 123.45 is shown unchanged.
            // Zero decimals always show the stored text.
            if (Double.parseDouble(listNum2) > 999 || Double.parseDouble(listNum2) < -999) {
                editText.setText(df.format(Double.parseDouble(listNum2) / Math.pow(10, format2Num)));
            } else {
                editText.setText(listNum2);
            }
        } else {
            editText.setText(listNum2);
        }
        if (groupPosition == 1)
            switch (childPosition) {
                case 0:
                case 1:
                    hintText.setText(context.getResources().getString(R.string.info_minma));
                    break;
                case 2:
                    if (format2Num > 0) {
                        // With decimals 2, min -1000 and max 5000, the hint reads -10.00 to 50.00
                        // next to the unit label. Zero decimals show the integers as they are.
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + df.format((double) num2 / Math
                                .pow(10, format2Num)) + " " + ingUdm + " to " + df.format((double) num3 / Math
                                .pow(10, format2Num)) + " " + ingUdm);
                    } else {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Integer
                                .toString(num2) + " " + ingUdm + " to " + Integer
                                .toString(num3) + " " + ingUdm);
                    }
                    break;
                case 3:
                    if (format2Num > 0) {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + df.format((double) num2 / Math
                                .pow(10, format2Num)) + " " + ingUdm + " to " + df.format((double) num3 / Math
                                .pow(10, format2Num)) + " " + ingUdm);
                    } else {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Integer
                                .toString(num2) + " " + ingUdm + " to " + Integer
                                .toString(num3) + " " + ingUdm);
                    }
                    break;
            }

        alertDialogBuilder
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();

        final Button cancel = dialogView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                updateData(childItems);
                dialog.cancel();
            }
        });

        final Button confirm = dialogView.findViewById(R.id.confirmbtn);
        // Final copies for the confirm listener, which runs after this method has returned.
        final int finalFormat2Num1 = format2Num;
        final java.text.DecimalFormat finalDf2 = df;
        final AlertDialog finalDialog1 = dialog;
        final double finalNum2 = num2;
        final double finalNum3 = num3;
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                java.text.DecimalFormat df;
                String listNum = editText.getText().toString();
                // Blank input does nothing, as in the numeric dialog. Text that fails checkNumber
                // also leaves the dialog open with nothing stored.
                if (listNum.trim().length() > 0 && AppUtils.checkNumber(listNum, (TextInputLayout) dialogView.findViewById(R.id.text_input_layout), Main2Activity.resources)) {
                    // Use Locale.US for decimal separator to ensure dots in all locales
                    java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    // The 4 to 20 rule for rows 0 and 1 is the same as in showNumericDialog.
                    if (Double.parseDouble(listNum) >= 4 && Double.parseDouble(listNum) <= 20 && groupPosition == 1 && (childPosition == 0
                            || childPosition == 1)) {

                        df = new java.text.DecimalFormat("#0.000", symbols);
                        childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                        updateData(childItems);
                        finalDialog1.dismiss();

                    } else if (groupPosition == 1 && (childPosition == 0 || childPosition == 1)) {
                        TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                        textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                    }


                    // With positive decimals the entry is compared with the scaled limits and
                    // stored in the decimals format. With 3 decimals and limits -1000 and 1000, an
                    // entry of 0.5 passes and is stored as 0.500.
                    if (finalFormat2Num1 > 0) {
                        if (Double.parseDouble(listNum) >= (double) finalNum2 / Math.pow(10, finalFormat2Num1) && Double.parseDouble(listNum) <= (double) finalNum3 / Math
                                .pow(10, finalFormat2Num1) && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                            childItems.get(groupPosition).get(childPosition).setValue(finalDf2.format(Double.parseDouble(listNum)));
                            // Mirrors into group 2 as the numeric dialog does, in the same format
                            // as the stored row.
                            switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                case 2:
                                    switch (childPosition) {
                                        case 2:
                                            DataItem item3 = childItems.get(2).get(0);
                                            item3.setValue(finalDf2.format(Double.parseDouble(listNum)));
                                            break;
                                        case 3:
                                            DataItem item5 = childItems.get(2).get(2);
                                            item5.setValue(finalDf2.format(Double.parseDouble(listNum)));
                                            break;
                                    }
                                    break;
                            }
                            updateData(childItems);
                            finalDialog1.dismiss();

                        } else {
                            TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                            textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                        }
                    } else {
                        // With zero decimals the entry is compared with the raw integers and
                        // stored as a whole number.
                        if (Double.parseDouble(listNum) >= finalNum2 && Double.parseDouble(listNum) <= finalNum3 && groupPosition == 1 && (childPosition == 2 || childPosition == 3)) {
                            // Use Locale.US for decimal separator to ensure dots in all locales
                            java.text.DecimalFormatSymbols symbolsChart5 = new java.text.DecimalFormatSymbols(Locale.US);
                            symbolsChart5.setDecimalSeparator('.');
                            df = new java.text.DecimalFormat("#0", symbolsChart5);
                            childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                            switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                                case 2:
                                    switch (childPosition) {
                                        case 2:
                                            DataItem item3 = childItems.get(2).get(0);
                                            item3.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                        case 3:
                                            DataItem item5 = childItems.get(2).get(2);
                                            item5.setValue(df.format(Double.parseDouble(listNum)));
                                            break;
                                    }
                                    break;
                            }
                            updateData(childItems);
                            finalDialog1.dismiss();
                        } else {
                            TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                            textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                        }
                    }
                }
            }
        });

    }

    /**
     * Show range dialog used by edit calibration on certain fields.
     */
    private void showRangeDialog(final int groupPosition, final int childPosition, final boolean valueCorF) {
        // Opened for group 2 rows when checkCalibration is 1. Only rows 0 and 1 get a hint and a
        // working confirm.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_alert_edit_numeric, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editContent);
        final TextView hintText = (TextView) dialogView.findViewById(R.id.textView9);
        final DataItem item = (DataItem) getChild(groupPosition, childPosition);

        // This finds the range index among 2, 12 and 15. index is the matching sensorCustom slot
        // used for the divisor below, and it stays 0 when there is no match.
        boolean current = false;
        int[] rangeIndices = {2, 12, 15};
        int index = 0;

        for (int i = 0; i < rangeIndices.length; i++) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == rangeIndices[i]) {
                current = true;
                index = i;
                break;
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_configure) + " " + item.getName());
        alertDialogBuilder.setIcon(R.drawable.ic_settings_applications_black_24dp);
        alertDialogBuilder.setView(dialogView);

        editText.setText(item.getValue());

        alertDialogBuilder
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();

        final Button cancel = dialogView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                updateData(childItems);
                dialog.cancel();
            }
        });
        // Unit label from the Celsius array, replaced by the Fahrenheit array when valueCorF is
        // true.
        String ingUdm = (context.getResources().getStringArray(R.array.ingUdm)[Main2Activity.sensorSpecification.getRangeIndex()]);
        if (valueCorF == true) {
            ingUdm = (context.getResources().getStringArray(R.array.ingUdm_fah)[Main2Activity.sensorSpecification.getRangeIndex()]);
        }

        // Offset limits indexed by range index, with min the lower and max the upper table value.
        int min = (context.getResources().getIntArray(R.array.rangeOffseMint)[Main2Activity.sensorSpecification.getRangeIndex()]);
        int max = (context.getResources().getIntArray(R.array.rangeOffsetMax)[Main2Activity.sensorSpecification.getRangeIndex()]);
        double num1;
        double num2;
        double tempCal;
        double tempOff;
        // Index 13 scales the limits by 100 and shows them with two decimals.
        if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
            tempCal = max / 100;
            tempOff = min / 100;
        } else if (current == true) {
            // For custom models the decimals only decide whether limits exist. The divisor comes
            // from that model's sensorCustom decimals. Any count outside 1–4 gives limits of 0
            // and 0, so only 0 is accepted.
            switch (Main2Activity.sensorSpecification.getDecimals()) {
                case 1:
                case 2:
                case 3:
                    tempCal = (double) max / Math.pow(10, Main2Activity.sensorCustom.getDecimals(index));
                    tempOff = (double) min / Math.pow(10, Main2Activity.sensorCustom.getDecimals(index));
                    break;
                case 4:
                    tempCal = (double) max / Math.pow(10, Main2Activity.sensorCustom.getDecimals(index));
                    tempOff = (double) min / Math.pow(10, Main2Activity.sensorCustom.getDecimals(index));
                    break;
                default:
                    tempCal = 0;
                    tempOff = 0;
                    break;
            }
        } else {
            // Other models keep the limits in tenths, so table values -50 and 50 give -5.0 and
            // 5.0.
            tempCal = max / 10;
            tempOff = min / 10;
        }
        // num1 holds the upper limit and num2 the lower one. The hint and the confirm check both
        // use this pair.
        num1 = tempCal;
        num2 = tempOff;
        String listNum;
        switch (childPosition) {
            case 0:
                // Celsius, and range indices 2, 3, 12, 15 and 16 in either unit, show the limits
                // as they are. In Fahrenheit, other indices show the limits multiplied by 1.8,
                // except 13, which keeps its two-decimal limits.
                if (valueCorF == false || Arrays.asList(2, 3, 12, 15, 16).contains(Main2Activity.sensorSpecification.getRangeIndex())) {
                    if (current == true) {
                        listNum = context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Double
                                .toString(num2) + " " + ingUdm + " to " + Double
                                .toString(num1) + " " + ingUdm;
                    } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                        // Use Locale.US for decimal separator to ensure dots in all locales
                        java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                        srdfs.setDecimalSeparator('.');
                        java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);
                        listNum = context.getResources().getString(R.string.info_minc) + " " + dfhr.format(num2) + " " + ingUdm + " to " + dfhr.format(num1) + " " + ingUdm;
                    } else {
                        listNum = context.getResources().getString(R.string.info_minc) + " " + Double
                                .toString(num2) + " " + ingUdm + " to " + Double
                                .toString(num1) + " " + ingUdm;
                    }
                } else {
                    if (current == true) {
                        listNum = context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Double
                                .toString(num2) + " " + ingUdm + " to " + Double
                                .toString(num1) + " " + ingUdm;
                    } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                        // Use Locale.US for decimal separator to ensure dots in all locales
                        java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                        srdfs.setDecimalSeparator('.');
                        java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);
                        listNum = context.getResources().getString(R.string.info_minc) + " " + dfhr.format(num2) + " " + ingUdm + " to " + dfhr.format(num1) + " " + ingUdm;
                    } else {
                        // An offset is a difference, so it converts without the 32.
                        listNum = context.getResources().getString(R.string.info_minc) + " " + Double
                                .toString(num2 * 1.8) + " " + ingUdm + " to " + Double
                                .toString(num1 * 1.8) + " " + ingUdm;
                    }
                }
                hintText.setText(listNum);
                break;
            case 1:
                // Row 1 shows only the gain hint. Its limits are fixed in the confirm listener.
                listNum = context
                        .getResources()
                        .getString(R.string.info_gain);
                hintText.setText(listNum);
                break;

        }

        final AlertDialog finalDialog = dialog;
        final double finalNum1 = num1;
        final double finalNum2 = num2;
        View.OnClickListener offsetListener;
        final Button confirm = dialogView.findViewById(R.id.confirmbtn);
        // Handles only rows 0 and 1. Confirm on any other row does nothing and the dialog stays
        // open.
        offsetListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                java.text.DecimalFormat df;
                String listNum = editText.getText().toString();
                // Here the length test is on the untrimmed text, so whitespace-only input goes on
                // to checkNumber instead of being ignored as in the other dialogs.
                if (listNum.length() > 0 && AppUtils.checkNumber(listNum, (TextInputLayout) dialogView.findViewById(R.id.text_input_layout), Main2Activity.resources)) {
                    switch (childPosition) {
                        case 0:
                            if (valueCorF == false || Arrays.asList(2, 3, 12, 15, 16).contains(Main2Activity.sensorSpecification.getRangeIndex())) {
                                // The entry must lie between the lower and upper limits, both
                                // inclusive.
                                if ((Double.parseDouble(listNum) >= finalNum2 && Double.parseDouble(listNum) <= finalNum1)) {
                                    // Use Locale.US for decimal separator to ensure dots in all locales
                                    java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                    symbols.setDecimalSeparator('.');
                                    df = new java.text.DecimalFormat("#0", symbols);
                                    // The stored format follows the range index. Indices 12 and 13
                                    // get two decimals, 15 and 16 whole numbers and all others one
                                    // decimal, so 2.345 under index 15 becomes 2.
                                    if (Main2Activity.sensorSpecification.getRangeIndex() == 13 || Main2Activity.sensorSpecification.getRangeIndex() == 12) {
                                        df = new java.text.DecimalFormat("#0.00", symbols);
                                    } else if (Main2Activity.sensorSpecification.getRangeIndex() != 15 && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                        df = new java.text.DecimalFormat("#0.0", symbols);
                                    }

                                    childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                    updateData(childItems);
                                    finalDialog.dismiss();

                                } else {
                                    TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                    textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                                }
                            } else {
                                // Fahrenheit offsets accept the limits times 1.8, so -5.0 to 5.0
                                // becomes -9.0 to 9.0.
                                if ((Double.parseDouble(listNum) >= finalNum2 * 1.8 && Double
                                        .parseDouble(listNum) <= finalNum1 * 1.8)) {
                                    // Use Locale.US for decimal separator to ensure dots in all locales
                                    java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                    symbols.setDecimalSeparator('.');
                                    df = new java.text.DecimalFormat("#0", symbols);
                                    if (Main2Activity.sensorSpecification.getRangeIndex() == 13 || Main2Activity.sensorSpecification.getRangeIndex() == 12) {
                                        df = new java.text.DecimalFormat("#0.00", symbols);
                                    } else if (Main2Activity.sensorSpecification.getRangeIndex() != 15 && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                        df = new java.text.DecimalFormat("#0.0", symbols);
                                    }
                                    childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                    updateData(childItems);
                                    finalDialog.dismiss();

                                } else {
                                    TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                    textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                                }
                            }
                            break;
                        case 1:
                            // Row 1 accepts 0.8 to 1.2 inclusive and stores four decimals, so 1.05
                            // becomes 1.0500.
                            if ((Double.parseDouble(listNum) >= 0.8 && Double.parseDouble(listNum) <= 1.2)) {
                                // Use Locale.US for decimal separator to ensure dots in all locales
                                java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                symbols.setDecimalSeparator('.');
                                df = new java.text.DecimalFormat("#0.0000", symbols);
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                            break;
                    }

                }
            }
        };
        confirm.setOnClickListener(offsetListener);

    }

    /**
     * Show offset dialog used by edit calibration offsets.
     */
    private void showOffsetDialog(final int groupPosition, final int childPosition, final boolean valueCorF) {
        // Opened for group 2 rows when checkCalibration is 2. Rows 0 and 2 take values within the
        // sensor range, and rows 1 and 3 take values within the offset limits.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_alert_edit_numeric, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editContent);
        final TextView hintText = (TextView) dialogView.findViewById(R.id.textView9);
        final DataItem item = (DataItem) getChild(groupPosition, childPosition);

        // current marks range indices 2, 12 and 15. Their scaling follows the specification's
        // decimals, which bindChild sets while binding.
        boolean current = false;

        int[] rangeIndices = {2, 12, 15};
        for (int idx : rangeIndices) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == idx) {
                current = true;
                break;
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_configure) + " " + item.getName());
        alertDialogBuilder.setIcon(R.drawable.ic_settings_applications_black_24dp);
        alertDialogBuilder.setView(dialogView);

        // Use Locale.US for decimal separator to ensure dots in all locales
        java.text.DecimalFormatSymbols symbolOffset = new java.text.DecimalFormatSymbols(Locale.US);
        symbolOffset.setDecimalSeparator('.');
        java.text.DecimalFormat offsetFormat = new java.text.DecimalFormat("#0", symbolOffset);
        // Prefilled with the stored text, so confirming without edits checks the current value
        // against the limits again.
        editText.setText(item.getValue());

        alertDialogBuilder
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();

        final Button cancel = dialogView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                updateData(childItems);
                dialog.cancel();
            }
        });
        // sensor range (min, max) and offset range (tempOn, tempOff) based on model and unit of measurement
        double min = (double) Main2Activity.sensorSpecification.getRangeMin();
        // Unlike the range dialog, this dialog takes the sensor range from the specification
        // itself, so it follows whatever updateData last derived from the rows.
        double max = (double) Main2Activity.sensorSpecification.getRangeMax();
        String ingUdm = context.getResources().getStringArray(R.array.ingUdm)[Main2Activity.sensorSpecification.getRangeIndex()];
        // Offset limits from the same tables the range dialog uses. tempOn becomes the lower limit
        // and tempOff the upper one.
        int offMin = (context.getResources().getIntArray(R.array.rangeOffseMint)[Main2Activity.sensorSpecification.getRangeIndex()]);
        int offMax = (context.getResources().getIntArray(R.array.rangeOffsetMax)[Main2Activity.sensorSpecification.getRangeIndex()]);
        int min2 = (context.getResources().getIntArray(R.array.rangeOffseMint)[Main2Activity.sensorSpecification.getRangeIndex()]);
        int max2 = (context.getResources().getIntArray(R.array.rangeOffsetMax)[Main2Activity.sensorSpecification.getRangeIndex()]);
        if (valueCorF == true) {
            ingUdm = context.getResources().getStringArray(R.array.ingUdm_fah)[Main2Activity.sensorSpecification.getRangeIndex()];

        }
        // Use Locale.US for decimal separator to ensure dots in all locales
        java.text.DecimalFormatSymbols symbolsChart6 = new java.text.DecimalFormatSymbols(Locale.US);
        symbolsChart6.setDecimalSeparator('.');
        java.text.DecimalFormat df = new java.text.DecimalFormat("#0", symbolsChart6);
        double num1, num2, tempOn, tempOff;
        int rangeIndex = Main2Activity.sensorSpecification.getRangeIndex();
        // Scaling happens before any unit conversion, and each branch sets both the sensor range
        // and the offset limits. The branches cover index 13, the custom models, indices 16 and 3,
        // and the rest.
        switch (rangeIndex) {

                // Index 13 divides the sensor range and the offset limits by 100, and the hint
                // shows them with two decimals.
                case 13:
                    num1 = max2 / 100;
                    num2 = min2 / 100;

                    min = min / 100;
                    max = max / 100;

                    tempOn = offMin / 100;
                    tempOff = offMax / 100;
                    break;
                default:
                    // For the custom models, both the specification's range and the offset limits
                    // are divided by 10 to the power of the decimals. With 2 decimals, a
                    // getRangeMax of 10000 shows as 100.00.
                    if (current == true) {
                        switch (Main2Activity.sensorSpecification.getDecimals()) {
                            // For custom models the decimals set the scaling. Case 0
                            // keeps the range and offset limits unscaled. Cases 1–4 divide by
                            // 10^decimals and format with that many decimals, so 3 decimals and
                            // offMax 1500 give "1.500".
                            case 0:
                                df = new java.text.DecimalFormat("#0", symbolsChart6);
                                tempOn = offMin;
                                tempOff = offMax;
                                break;
                            case 1:
                                df = new java.text.DecimalFormat("#0.0", symbolsChart6);
                                num1 = (double) max2 / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                num2 = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                max = max / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                min = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                tempOn = (double) offMin / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                tempOff = (double) offMax / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                break;
                            case 2:
                                df = new java.text.DecimalFormat("#0.00", symbolsChart6);
                                num1 = (double) max2 / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                num2 = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                max = max / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                min = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                tempOn = (double) offMin / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                tempOff = (double) offMax / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                break;
                            case 3:
                                df = new java.text.DecimalFormat("#0.000", symbolsChart6);
                                num1 = (double) max2 / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                num2 = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                max = max / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                min = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                tempOn = (double) offMin / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                tempOff = (double) offMax / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                break;
                            case 4:
                                df = new java.text.DecimalFormat("#0.0000", symbolsChart6);
                                num1 = (double) max2 / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                num2 = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                max = max / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                min = min / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());

                                tempOn = (double) offMin / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                tempOff = (double) offMax / Math.pow(10, Main2Activity.sensorSpecification.getDecimals());
                                break;
                            default:
                                // If the decimals have no case here, every limit is 0. The hint
                                // then reads 0 to 0 and only 0 passes the check.
                                min = 0;
                                max = 0;
                                tempOn = 0;
                                tempOff = 0;
                                break;
                        }
                    } else if (rangeIndex == 16 || rangeIndex == 3) {
                        // Indices 16 and 3 keep the range and the offset limits unscaled. In the
                        // hint, index 16 uses this whole-number format and index 3 uses
                        // Double.toString.
                        df = new java.text.DecimalFormat("#0", symbolsChart6);
                        tempOn = offMin;
                        tempOff = offMax;
                    } else {
                        // All other models hold both the range and the offsets in tenths. A
                        // getRangeMin of -2000 gives -200.0 and an offMin of -50 gives -5.
                        num1 = max2 / 10;
                        num2 = min2 / 10;
                        min = min / 10;
                        max = max / 10;
                        tempOn = offMin / 10;
                        tempOff = offMax / 10;
                    }

                    break;


        }

        // Fahrenheit conversion happens after scaling, so it works on display units. It covers
        // both the sensor range and the offset limits, but never range indices 2, 3, 12, 15 or 16.
        // The offset limits are differences, so they convert without the 32.
        if (valueCorF == true && !Arrays.asList(2, 3, 12, 15, 16).contains(Main2Activity.sensorSpecification.getRangeIndex())) {
            min = AppUtils.celsiusToFahrenheit(min);
            max = AppUtils.celsiusToFahrenheit(max);
            tempOn = tempOn * 1.8;
            tempOff = tempOff * 1.8;
        }

        switch (childPosition) {
            case 0:
            case 2:
                // Rows 0 and 2 show the sensor range. Custom models and index 16 use df and index
                // 13 two decimals, while all others use Double.toString, so -200.0 reads -200.0.
                if (current == true) {
                    hintText.setText(context
                            .getResources()
                            .getString(R.string.info_minc) + " " + df.format(min) + " " + ingUdm + " to " + df.format(max) + " " + ingUdm);

                } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                    // Use Locale.US for decimal separator to ensure dots in all locales
                    java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                    srdfs.setDecimalSeparator('.');
                    java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);

                    hintText.setText(context.getResources().getString(R.string.info_minc) + " " + dfhr.format(min) + " " + ingUdm + " to " + dfhr.format(max) + " " + ingUdm);
                } else {
                    if (Main2Activity.sensorSpecification.getRangeIndex() == 16) {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + df.format(min) + " " + ingUdm + " to " + df.format(max) + " " + ingUdm);
                    } else {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Double
                                .toString(min) + " " + ingUdm + " to " + Double
                                .toString(max) + " " + ingUdm);
                    }
                }


                break;
            case 1:
            case 3:
                // Rows 1 and 3 show the offset limits under the same formatting rules.
                if (current == true) {
                    hintText.setText(context
                            .getResources()
                            .getString(R.string.info_minc) + " " + df.format(tempOn) + " " + ingUdm + " to " + df.format(tempOff) + " " + ingUdm);

                } else if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                    // Use Locale.US for decimal separator to ensure dots in all locales
                    java.text.DecimalFormatSymbols srdfs = new java.text.DecimalFormatSymbols(Locale.US);
                    srdfs.setDecimalSeparator('.');
                    java.text.DecimalFormat dfhr = new java.text.DecimalFormat("#0.00", srdfs);

                    hintText.setText(context.getResources().getString(R.string.info_minc) + " " + dfhr.format(tempOn) + " " + ingUdm + " to " + dfhr.format(tempOff) + " " + ingUdm);
                } else {
                    if (Main2Activity.sensorSpecification.getRangeIndex() == 16) {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + df.format(tempOn) + " " + ingUdm + " to " + df.format(tempOff) + " " + ingUdm);
                    } else {
                        hintText.setText(context
                                .getResources()
                                .getString(R.string.info_minc) + " " + Double
                                .toString(tempOn) + " " + ingUdm + " to " + Double
                                .toString(tempOff) + " " + ingUdm);
                    }
                }

                break;

        }
        // Final copies of the limits for the listener, taken after conversion. The entry is
        // checked in the unit shown, so a Fahrenheit entry is compared with Fahrenheit limits.
        final AlertDialog finalDialog = dialog;
        final double finalOffMin = tempOn;
        final double finalOffMax = tempOff;
        final boolean finalCurrent = current;
        final Button confirm = dialogView.findViewById(R.id.confirmbtn);
        final double finalMin = min;
        final double finalMax = max;
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                java.text.DecimalFormat df;
                String listNum = editText.getText().toString();
                // Blank input, or text that fails checkNumber, leaves the dialog open with nothing
                // stored.
                if (listNum.trim().length() > 0 && AppUtils.checkNumber(listNum, (TextInputLayout) dialogView.findViewById(R.id.text_input_layout), Main2Activity.resources)) {

                    switch (childPosition) {
                        case 0:

                            // Rows 0 and 2 use the sensor range and rows 1 and 3 the offset
                            // limits, all inclusive.
                            if ((Double.parseDouble(listNum) >= finalMin && Double.parseDouble(listNum) <= finalMax)) {
                                // Use Locale.US for decimal separator to ensure dots in all locales
                                java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                symbols.setDecimalSeparator('.');
                                // The stored format depends on the model. Index 13 gets two
                                // decimals, while the custom models and index 16 store whole
                                // numbers, so 1.75 under index 16 becomes 2. Every other model
                                // gets one decimal.
                                df = new java.text.DecimalFormat("#0", symbols);
                                if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                                    df = new java.text.DecimalFormat("#0.00", symbols);
                                } else if (!finalCurrent && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                    df = new java.text.DecimalFormat("#0.0", symbols);
                                }
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                            break;
                        case 1:

                            if ((Double.parseDouble(listNum) >= finalOffMin && Double.parseDouble(listNum) <= finalOffMax)) {
                                // Use Locale.US for decimal separator to ensure dots in all locales
                                java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                symbols.setDecimalSeparator('.');
                                df = new java.text.DecimalFormat("#0", symbols);
                                if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                                    df = new java.text.DecimalFormat("#0.00", symbols);
                                } else if (!finalCurrent && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                    df = new java.text.DecimalFormat("#0.0", symbols);
                                }
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                            break;
                        case 2:

                            if ((Double.parseDouble(listNum) >= finalMin && Double.parseDouble(listNum) <= finalMax)) {
                                // Use Locale.US for decimal separator to ensure dots in all locales
                                java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                symbols.setDecimalSeparator('.');
                                df = new java.text.DecimalFormat("#0", symbols);
                                if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                                    df = new java.text.DecimalFormat("#0.00", symbols);
                                } else if (!finalCurrent && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                    df = new java.text.DecimalFormat("#0.0", symbols);
                                }
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                            break;
                        case 3:

                            if ((Double.parseDouble(listNum) >= finalOffMin && Double.parseDouble(listNum) <= finalOffMax)) {
                                // Use Locale.US for decimal separator to ensure dots in all locales
                                java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols(Locale.US);
                                symbols.setDecimalSeparator('.');
                                df = new java.text.DecimalFormat("#0", symbols);
                                if (Main2Activity.sensorSpecification.getRangeIndex() == 13) {
                                    df = new java.text.DecimalFormat("#0.00", symbols);
                                } else if (!finalCurrent && Main2Activity.sensorSpecification.getRangeIndex() != 16) {
                                    df = new java.text.DecimalFormat("#0.0", symbols);
                                }
                                childItems.get(groupPosition).get(childPosition).setValue(df.format(Double.parseDouble(listNum)));
                                updateData(childItems);
                                finalDialog.dismiss();

                            } else {
                                TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout);
                                textInputLayout.setError(Main2Activity.resources.getString(R.string.errorOutOfRange));
                            }
                            break;
                    }

                }
            }
        });
    }

    /**
     * Bind a single child row view with data from the group data model.
     */
    public void bindChild(int groupPosition, int childPosition, ArrayList<ArrayList<DataItem>> groupData,
                          Record.Params mDetails, Record.Info fDetails, android.content.SharedPreferences
                                  sharedPreferences, View child) {
        // Runs for every visible row on each redraw, so all of this, listener setup included, is
        // repeated after each updateData.
        TextView cntView = bindChildText(groupPosition, childPosition, child);
        // Color and typeface are reset so a recycled view does not keep styling from the row it
        // showed before. highlightRedText then receives the row position and
        // Main2Activity.sensorFlags, which updateData recomputes before redrawing.
        cntView.setTextColor(Main2Activity.resources.getColor(R.color.tab_indicator_text));
        cntView.setTypeface(null, Typeface.NORMAL);
        AppUtils.highlightRedText(cntView, childPosition, groupPosition, Main2Activity.sensorFlags);
        // Units come from the same rows, so a type or model change shows its new units on the
        // redraw that follows updateData.
        updateChildUnit(groupPosition, childPosition, child, sharedPreferences);
        // corf is true only when the stored preference is 1. Every dialog receives it as
        // valueCorF.
        boolean corf = false;
        switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
            case 1:
                corf = true;
                break;
        }
        int[] rangeIndices = {2, 12, 15};
        boolean current = false;
        int index= 0;
        // Compares the model row with the sensor_model names at 2, 12 and 15. i is the custom
        // slot, 0, 1 or 2, that the formatted dialog later uses as its sensorCustom index.
        for (int i = 0; i < rangeIndices.length; i++) {
            if (groupData.get(0).get(1).getValue().matches(Main2Activity.resources.getStringArray(R.array.sensor_model)[rangeIndices[i]])) {
                current = true;
                index = i;
                // Side effect of binding: for a model at sensor_model 2, 12 or 15, element 2 of
                // that model's sensorCustom settings is copied into the specification's decimals.
                // showRangeDialog and showOffsetDialog read getDecimals() later, so their limits
                // depend on a row having been bound first.
                mDetails.setDecimals(Main2Activity.sensorCustom.getRow(i)[2]);
                break;
            }
        }
        // Final copies so the listeners created on this bind use this bind's values.
        final boolean finalCorf = corf;
        final boolean finalCurrent = current;
        final int finalCurrentIndex = index;
        // The edit button is recycled along with the row view. Each branch below sets its listener
        // anew.
        final FloatingActionButton fab = child.findViewById(R.id.edit_btn);
        switch (groupPosition) {
            case 0:
                // Show dialog when FAB is clicked
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every group 0 row gets the spinner dialog.
                        showSpinnerDialog(groupPosition, childPosition);
                    }
                });

                break;
            case 1:
                // Every group 1 row first gets the numeric dialog, which does nothing for the
                // three custom models. The row switch below then replaces this listener on rows 2
                // and 3 of those models. The order matters, because the later setOnClickListener
                // call wins.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalCurrent == false) {
                            showNumericDialog(groupPosition, childPosition, finalCorf);
                        }
                    }
                });

                switch (childPosition) {

                    case 2:
                        // Row 2 of a custom model gets the formatted dialog with that model's
                        // sensorCustom slot.
                        if (current == true) {
                            fab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showFormattedNumericDialog(groupPosition, childPosition, finalCorf, finalCurrentIndex);
                                }
                            });
                        }

                        break;
                    case 3:
                        // Row 3 likewise switches to the formatted dialog only when current is
                        // true.
                        if (current != true || current != true) {
                            break;
                        }
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showFormattedNumericDialog(groupPosition, childPosition, finalCorf, finalCurrentIndex);
                            }
                        });

                        break;

                }


                break;

            case 2:
                // Group 2 opens the range dialog for checkCalibration 1 and the offset dialog for
                // 2. Any other value sets no listener here.
                switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)) {
                    case 1:
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showRangeDialog(groupPosition, childPosition, finalCorf);
                            }
                        });

                        break;
                    // With checkCalibration 2, all group 2 rows open the offset dialog, which
                    // tells range rows from offset rows by position.
                    case 2:
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showOffsetDialog(groupPosition, childPosition, finalCorf);
                            }
                        });

                        switch (childPosition) {

                            case 0:
                                if (current != true || corf != true) {
                                    break;
                                }
                                mDetails.getDecimals();
                                break;
                            case 1:
                                if (current != true || corf != true) {
                                    break;
                                }
                                mDetails.getDecimals();
                                break;
                            case 2:
                                if (current != true || corf != true) {
                                    break;
                                }
                                mDetails.getDecimals();
                                break;
                            case 3:
                                if (current != true || corf != true) {
                                    break;
                                }
                                mDetails.getDecimals();
                                break;
                        }
                        break;

                }
                break;
        }
    }

    // --------------------- Adapter boilerplate methods ---------------------
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the latest childItems, the list updateData or a model rebuild last stored.
        return childItems.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are built from positions, so group 2 row 3 gives 2051. Ids stay distinct within a
        // group only while it has fewer than 1024 rows.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow positions and rows are rebuilt as whole lists, so they are not reported as
        // stable.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses the recycled view when one is given. bindChild then resets or overwrites the
        // parts it manages.
        View v = convertView;

        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_child, null);

        }
        // Binds from childItems and the shared Main2Activity state, so a change to either shows on
        // the next redraw.
        bindChild(groupPosition, childPosition, childItems, Main2Activity.sensorSpecification, Main2Activity
                .sensorDetails, Main2Activity.brandPreferences, v);
        return v;

    }

    public int getChildrenCount(int groupPosition) {
        // Counts rows from childItems, so after a model rebuild the new list decides how many rows
        // each group shows.
        return childItems.get(groupPosition).size();
    }

    /**
     * Store the new rows, apply them to the sensor settings and refresh the list.
     */
    public void updateData(ArrayList<ArrayList<DataItem>> newData) {
        // update adapter's local store
        childItems = newData;
        // update source
        DataFragment.groupData = newData;

        // DataFragment.groupData now holds the same list object as the adapter. The order of the
        // steps matters. The rows are first applied to the specification, then the flags are
        // validated from that new specification, and only then is the list redrawn, so bindChild
        // sees both.
        Main2Activity.sensorSpecification = AppUtils.applyDataToSettings(Main2Activity.sensorSpecification, newData, Main2Activity
                .resources);

        Main2Activity.sensorFlags = NfcFileHelper.validateParams(Main2Activity.sensorSpecification, Main2Activity.resources);

        // notifyDataSetChanged rebinds the visible rows, which also recreates their click
        // listeners.
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    public int getGroupCount() {
        // The group count comes from groupTitles, so it must not exceed the number of inner lists
        // in childItems.
        return groupTitles.size();
    }

    public long getGroupId(int groupPosition) {
        // A group's id equals the id of its own row 0. BaseExpandableListAdapter combines group
        // and child ids into separate ranges, so the two do not collide.
        return groupPosition * 1024;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String group_title = (String) getGroup(groupPosition);
        View v = convertView;
        // Recycles the view when one is given. Every part set below is set again on each bind.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_parent, null);
        }

        TextView txtListParent = (TextView) v.findViewById(R.id.txtParent);

        ImageView ivGroupIndicator = (ImageView) v.findViewById(R.id.ivGroupIndicator);
        ImageView im_spinner = v.findViewById(R.id.icon_spinner);

        // The arrow and the colors follow the expanded state on every bind, since a recycled group
        // view can arrive in either state.
        ivGroupIndicator.setSelected(isExpanded);
        txtListParent.setText(group_title);

        if (isExpanded) {
            ivGroupIndicator.setImageResource(R.drawable.ic_arrow_up_24dp);
            // The title and icon of an expanded group take the theme's dark primary color for
            // theme values 0 to 5. Any other value leaves the colors the view already had.
            switch (Main2Activity.brandPreferences.getInt("theme", 0)) {

                case 0:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark_red));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark_red));
                    break;
                case 1:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark_blue));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark_blue));
                    break;
                case 2:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark_green));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark_green));
                    break;
                case 3:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark_orange));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark_orange));
                    break;
                case 4:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark));
                    break;
                case 5:
                    txtListParent.setTextColor(v.getResources().getColor(R.color.colorPrimaryDark_dark));
                    im_spinner.setColorFilter(v.getResources().getColor(R.color.colorPrimaryDark_dark));
                    break;
            }

        } else {
            // Collapsed groups use the main text color whatever the theme.
            ivGroupIndicator.setImageResource(R.drawable.ic_arrowdown_black_24dp);
            txtListParent.setTextColor(v.getResources().getColor(R.color.MainText));
            im_spinner.setColorFilter(v.getResources().getColor(R.color.MainText));
        }

        // Icon per group
        if (groupPosition == 0) {
            // Groups 0, 1 and 2 each get their own icon. A group beyond these keeps whatever image
            // the view already had.
            im_spinner.setImageResource(R.drawable.ic_settings_input_component_black_24dp);

        } else if (groupPosition == 1)
            im_spinner.setImageResource(R.drawable.ic_perm_data_setting_black_24dp);
        else if (groupPosition == 2)
            im_spinner.setImageResource(R.drawable.ic_calibration_black_24dp);

        return v;

    }

}
