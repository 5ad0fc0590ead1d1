/*
 * Static helpers for the calibration screens. They turn a Params record into display strings, lay
 * those strings out as rows of DataItem, and parse edited rows back into scaled integers. They
 * also read and write ".rnd" record files, one field per line, in the "AT NFC" folder of external
 * storage, and apply the chosen colour theme. The usual round trip is from buildSettingStrings or
 * raw sensor strings into buildDataRows, then through applyDataToSettings back into Params;
 * writeRecordFile and loadRecordFile share one line order. Many helpers read static state in
 * Main2Activity: the brandPreferences keys "checkCalibration", "corf" and "theme", plus
 * sensorSpecification, sensorCustom and resources, which must be set before those helpers run.
 * Temperatures are held in °C as integers scaled by 10, 100 or a custom power of ten, and "corf" 1
 * shows them in °F.
 */
package com.gz.atnfc.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.R;
import com.gz.atnfc.activity.FileExplorer;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.Share;
import com.gz.atnfc.calibration.DataItem;
import com.gz.atnfc.calibration.Record.Info;
import com.gz.atnfc.calibration.Record.Params;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods and one constant table, so calls share no per-instance state; shared
 * state comes from Main2Activity statics and SharedPreferences.
 */
public class AppUtils {

    /**
     * Digit table for splitHexRows, indexed by a nibble value 0..15, so the output uses upper-case
     * hex letters.
     */
    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts an absolute temperature, so it adds the 32: 25.5 °C gives 77.9 °F.
     * buildSettingStrings uses it for points and ranges when corf is 1, while temperature
     * differences are only multiplied by 1.8.
     */
    public static double celsiusToFahrenheit(double celsius){

        return (celsius * 1.8)+32;
    }

    /**
     * True when text is a number. Otherwise, as for a lone "-" or ".", the layout shows the
     * out-of-range error and false is returned.
     */
    public static boolean checkNumber(String text, TextInputLayout layout, Resources resources){
        try {
            // parseDouble also accepts surrounding whitespace, exponent forms such as "1e3", "NaN"
            // and "Infinity". Only NumberFormatException is caught, so a null text reaches the
            // caller as a NullPointerException. On success the layout's error is left as it was.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            layout.setError(resources.getString(R.string.errorOutOfRange));
            return false;
        }
    }

    /**
     * Returns an intent that opens the launcher's home screen; the caller has to start it.
     */
    public static Intent createHomeIntent() {

        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home activity start in its own task, including when the intent is
        // started from a context that is not an activity.
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return mHomeIntent;
    }

    /**
     * Each of the five flags belongs to one fixed cell of the expandable list. Flag 0 marks group
     * 2, child 0, and flags 1 to 4 mark child 1 of groups 0 to 3. faultSettings must hold at least
     * five entries, and Main2Activity.resources must be set.
     */
    public static View highlightRedText(TextView tv,
                                        int groupPosition,
                                        int childPosition,
                                        boolean[] faultSettings) {

        // A matching cell turns red and italic. Nothing here restores the colour or typeface of
        // other cells, so a view styled once keeps that style until the caller resets it.
        if (faultSettings[0] && childPosition ==0 && groupPosition==2){
            tv.setTextColor(Main2Activity.resources.getColor(R.color.colorPrimary_red));
            tv.setTypeface(null, Typeface.ITALIC);

        }
        if (faultSettings[1] && childPosition ==1 && groupPosition==0){
            tv.setTextColor(Main2Activity.resources.getColor(R.color.colorPrimary_red));
            tv.setTypeface(null, Typeface.ITALIC);

        }
        if (faultSettings[2] && childPosition ==1 && groupPosition==1){
            tv.setTextColor(Main2Activity.resources.getColor(R.color.colorPrimary_red));
            tv.setTypeface(null, Typeface.ITALIC);

        }
        if (faultSettings[3] && childPosition ==1 && groupPosition==2){
            tv.setTextColor(Main2Activity.resources.getColor(R.color.colorPrimary_red));
            tv.setTypeface(null, Typeface.ITALIC);

        }
        if (faultSettings[4] && childPosition ==1 && groupPosition==3){
            tv.setTextColor(Main2Activity.resources.getColor(R.color.colorPrimary_red));
            tv.setTypeface(null, Typeface.ITALIC);

        }


        // Returns the same TextView it was given, so the result can be used directly as the child
        // view.
        return tv;
    }

    /**
     * Only builds the dialog; the caller shows it. The header colour and icon are passed as
     * resource ids, and the dialog uses a normal overlay with animated dialog and icon.
     */
    public static MaterialStyledDialog.Builder buildWarningDialog(Activity mw,Resources resources){
        return new MaterialStyledDialog.Builder(mw)
                .setTitle(resources.getString(R.string.warning))
                .setDescription(resources.getString(R.string.warning_description))
                .withDarkerOverlay(Boolean.valueOf(false))
                .autoDismiss(false)
                .setPositiveText(resources.getString(R.string.confirm))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // autoDismiss(false) keeps the dialog open after a button press, so the
                        // positive button has to close it here.
                        dialog.dismiss();
                    }
                })
               .setHeaderColor(R.color.colorAccent_red)
                .setIcon(Integer.valueOf(R.drawable.ic_warning_white_24dp))
                .withDialogAnimation(Boolean.valueOf(true))
                .withIconAnimation(Boolean.valueOf(true));
    }

    /**
     * Resets params to default settings for a sensor named by s. With isType true, s is looked up
     * among sensor types; otherwise it is looked up among models. s is compared with
     * String.matches, so each resource entry acts as a regular expression that must match the
     * whole of s. The first match returns at once; with no match params comes back unchanged.
     */
    public static Params applyModelSettings(Params params, Resources resources, String s, boolean isType)
    {

        String[] list = resources.getStringArray(R.array.sensor_type);
        String[] modelist = resources.getStringArray(R.array.sensor_model);
        // Default range index for each type position: type 0 gets range 0, type 1 gets 4, type 2
        // gets 13 and type 3 gets 3.
        int modelistR[] = {0,4,13,3};
        int[] rangemaxList = resources.getIntArray(R.array.rangeMax);
        int[] rangeminList = resources.getIntArray(R.array.rangeMin);
        int scale;
        // Becomes the decimals value in the model branch; it stays 0 unless custom limits from
        // sensorCustom replace the resource limits.
        int custom = 0;//default value

        if(isType){
            for (int n = 0; n < list.length; n++) {
                if (s.matches(list[n])) {
                    // Maps the list position to the stored type code: 0→0, 1→2, 2→3, 3→1.
                    // buildSettingStrings applies the reverse mapping.
                    switch (n) {
                        case 0:
                            params.setSensorType(0);
                            break;
                        case 1:
                            params.setSensorType(2);
                            break;
                        case 2:
                            params.setSensorType(3);
                            break;
                        case 3:
                            params.setSensorType(1);
                            break;

                    }
                    // For example, the second type entry (n = 1) gets type code 2 and range index
                    // 4.
                    params.setRangeIndex(modelistR[n]);

                    // The remaining settings go back to defaults: filter, cold junction, wire and
                    // fault output 0, output 4..20 mA, gain 1.000 and offset 0.
                    params.setFilter(0);

                    Arrays.asList(new Integer[]{0, 1, 2, 3, 13, 14, 15, 16}).contains(params.getRangeIndex());
                    params.setColdJunction(0);

                    params.setWire(0);
                    params.setFaultOut(0);

                    // Output span 4000..20000 means 4..20 mA in thousandths. Gain 10000
                    // displays as 1.000.
                    params.setMinLevel(4000);//4mA
                    params.setMaxLevel(20000); //20mA

                    params.setGain(10000);
                    params.setOffset(0);

                    // Limits and table size come from the resource arrays at the chosen range
                    // index, so rangeMin, rangeMax and tabAd need entries up to index 13. This
                    // branch leaves decimals as they were, unlike the model branch.
                    params.setRangeMin(rangeminList[params.getRangeIndex()]);
                    params.setRangeMax(rangemaxList[params.getRangeIndex()]);
                    scale = resources.getIntArray(R.array.tabAd)[params.getRangeIndex()];

                    params.setTableSize(scale);
                    return params;
                }

            }
        }else{
            // Model positions 2, 12 and 15 are the custom models. When the loop breaks, j is the
            // matching position inside modeCheck (0..2) and selects the sensorCustom row. Without
            // a match j ends at 3 and cusSet stays 0.
            int[] modeCheck = {2,12,15};
            int j ;
            int cusSet = 0;
            for (j = 0; j < modeCheck.length; j++) {
                if (s.matches(modelist[modeCheck[j]])) {
                    cusSet = 1;
                    break;
                }
            }

            // The model's own list position becomes the range index, so every model entry needs
            // matching entries in rangeMin, rangeMax and tabAd.
            for (int i = 0; i < modelist.length; i++) {
               if (s.matches(modelist[i])) {



                   // Custom limits replace the local copies only when sensorCustom exists and its
                   // values differ from the resource values. In that case custom carries the third
                   // custom value into the decimals; otherwise the decimals are reset to 0.
                   if(Main2Activity.sensorCustom!=null && cusSet==1){
                       if(rangeminList[i] != Main2Activity.sensorCustom.getRow(j)[0]||rangemaxList[i] != Main2Activity.sensorCustom.getRow(j)[1]){
                           rangeminList[i] = Main2Activity.sensorCustom.getRow(j)[0];
                           rangemaxList[i] = Main2Activity.sensorCustom.getRow(j)[1];
                           custom = Main2Activity.sensorCustom.getRow(j)[2];
                       }
                   }
                    params.setRangeIndex(i);

                    params.setFilter(0);

                    Arrays.asList(new Integer[]{0, 1, 2, 3, 13, 14, 15, 16}).contains(params.getRangeIndex());
                    params.setColdJunction(0);

                    params.setWire(0);
                    params.setFaultOut(0);

                    params.setMinLevel(4000);//4mA
                    params.setMaxLevel(20000); //20mA

                    params.setGain(10000);
                    params.setOffset(0);
                    // Decimals is 0 for ordinary models and also for custom models whose stored
                    // limits equal the resource limits.
                    params.setDecimals(custom);
                    params.setRangeMin(rangeminList[params.getRangeIndex()]);

                    params.setRangeMax(rangemaxList[params.getRangeIndex()]);

                    scale = resources.getIntArray(R.array.tabAd)[params.getRangeIndex()];

                    params.setTableSize(scale);
                    return params;
                }


            }
        }

        // Reached when s matches no entry of the chosen list; params is returned untouched.
        return params;
    }

    /**
     * Parses the three edited rows back into params. Row 0 holds type, model, wire, filter and
     * fault output, plus cold junction at position 5 when that item exists. Row 1 holds min mA,
     * max mA, range min and range max. Row 2 holds offset and gain when checkCalibration is 1, or
     * four two-point values otherwise. Text is converted with parseDouble, so a non-numeric value
     * throws NumberFormatException.
     */
    public static Params applyDataToSettings (Params params, ArrayList<ArrayList<DataItem>> data, Resources resources){
        String[] list = resources.getStringArray(R.array.sensor_type);
        String[] modelist = resources.getStringArray(R.array.sensor_model);
        String[] wiresList = resources.getStringArray(R.array.wiresName);
        String[] filtersList = resources.getStringArray(R.array.filterName);
        String[] errorOut = resources.getStringArray(R.array.ErrorOut);
        String[] coldJ = resources.getStringArray(R.array.coldJ);
        resources.getStringArray(R.array.burnOut);


        // corf 0 takes values as typed. Any other value goes to the default branch below, where
        // temperatures are read as °F and converted to °C.
        int corf = Main2Activity.brandPreferences.getInt("corf", 0);



        // Replaces null texts with "0" so the matches and parseDouble calls below do not fail on
        // them. Mode 1 fills the first two items of rows 0..2, and mode 2 fills the first four.
        // Any other checkCalibration value fills nothing.
        for (int i = 0; i<3; i++){
            switch (Main2Activity.brandPreferences.getInt("checkCalibration", 0)){
                case 1:
                    for (int j = 0; j<2; j++){
                        if (data.get(i).get(j).getValue() == null){
                            data.get(i).get(j).setValue("0");
                        }
                    }
                    break;
                case 2:
                    for (int j = 0; j< 4; j++){
                        if (data.get(i).get(j).getValue() == null){
                            data.get(i).get(j).setValue("0");
                        }
                    }
                    break;
            }

        }



        // The type text is compared exactly with equals. The mapping of list position to type code
        // (0→0, 1→2, 2→3, 3→1) must stay in step with applyModelSettings and with the reverse
        // mapping in buildSettingStrings.
        for(int n=0; n< list.length; n++)
        {
            if(data.get(0).get(0).getValue().equals(list[n]))
            {
                switch (n) {
                    case 0:
                        params.setSensorType(0);
                        break;
                    case 1:
                        params.setSensorType(2);
                        break;
                    case 2:
                        params.setSensorType(3);
                        break;
                    case 3:
                        params.setSensorType(1);
                        break;

                }
                break;
            }
        }



        // The first model whose entry matches sets the range index; with no match the previous
        // index stays. The index found here drives cusSet and the scaling below.
        for (int a =0; a<modelist.length; a++){
            if(data.get(0).get(1).getValue().matches(modelist[a])){
                params.setRangeIndex(a);
                break;
            }
        }



        // Wire, filter and fault output are stored as positions in their resource arrays, which
        // buildSettingStrings uses again as indexes.
        for (int a =0; a< wiresList.length; a++){
            if(data.get(0).get(2).getValue().matches(wiresList[a])){
                params.setWire(a);

                break;
            }
        }


        for (int a =0; a< filtersList.length; a++){
            if(data.get(0).get(3).getValue().matches(filtersList[a])){
                params.setFilter(a);
                break;
            }
        }




        for (int a =0; a< errorOut.length; a++){
            if(data.get(0).get(4).getValue().matches(errorOut[a])){
                params.setFaultOut(a);
                break;
            }
        }

        // This tests Main2Activity.sensorSpecification's range index, not the one parsed above. It
        // is the same condition buildDataRows uses to decide whether the cold-junction item
        // exists, so position 5 is read only when it is present.
        if(!Arrays.asList(new Integer[]{0, 1, 2, 3, 13, 14, 15, 16}).contains(Main2Activity.sensorSpecification.getRangeIndex())) {
            for (int a = 0; a < coldJ.length; a++) {
                if (data.get(0).get(5).getValue().matches(coldJ[a])) {
                    params.setColdJunction(a);
                    break;
                }
            }
        }



        // The mA text is scaled and rounded: "4.5" gives 4500. Levels are kept in thousandths of a
        // mA, matching the 4000/20000 defaults.
        params.setMinLevel((int) Math.round(Double.parseDouble(data.get(1).get(0).getValue())*1000));
        params.setMaxLevel((int) Math.round(Double.parseDouble(data.get(1).get(1).getValue())*1000));



        // The gain text is multiplied by 10000: "1.25" gives 12500. It is parsed on every path,
        // but it is stored as the gain only when checkCalibration is 1.
        double cor = Double.parseDouble(data.get(2).get(1).getValue());
        double divisor = cor * 10000;


        double rangeMin;
        double rangeMax;
        double offset;

        double input1,input2,offsetmin,offsetmax;

        // j is left at the matching modeCheck position and selects the sensorCustom row for
        // scaling; cusSet 1 marks a custom model.
        int j ;
        int cusSet = 0;
        int[] modeCheck = {2,12,15};
        for (j = 0; j < modeCheck.length; j++) {
            if (params.getRangeIndex()== (modeCheck[j])) {
                cusSet = 1;
                break;
            }
        }




        // Collects range, offset and the two-point values as doubles in °C; the type-dependent
        // scaling to integers comes after.
        switch (corf){
            case 0:
                // With corf 0 the range and calibration values are used exactly as typed, in both
                // calibration modes.
                rangeMin = Double.parseDouble(data.get(1).get(2).getValue());
                rangeMax= Double.parseDouble(data.get(1).get(3).getValue());
                if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                    offset = Double.parseDouble(data.get(2).get(0).getValue());
                    input1 = 0;
                    input2 = 0;
                    offsetmin = 0;
                    offsetmax = 0;
                }else{
                    input1 = Double.parseDouble(data.get(2).get(0).getValue());
                    input2 = Double.parseDouble(data.get(2).get(1).getValue());
                    offsetmin = Double.parseDouble(data.get(2).get(2).getValue());
                    offsetmax = Double.parseDouble(data.get(2).get(3).getValue());

                    offset = 0;
                }
                break;

            default:
                // entered in °F, stored in °C
                boolean temperatureMV = Arrays.asList(new Integer[]{3, 13, 16}).contains(params.getRangeIndex());

                // Custom models (positions 2, 12, 15) and ranges 3, 13 and 16 are read as typed,
                // even when corf asks for °F.
                if( cusSet == 1 || temperatureMV){
                    rangeMin = Double.parseDouble(data.get(1).get(2).getValue());
                    rangeMax= Double.parseDouble(data.get(1).get(3).getValue());
                    if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {

                        offset = Double.parseDouble(data.get(2).get(0).getValue());
                        input1 = 0;
                        input2 = 0;
                        offsetmin = 0;
                        offsetmax = 0;
                    }else{
                        offset = 0;
                        input1 = Double.parseDouble(data.get(2).get(0).getValue());
                        input2 = Double.parseDouble(data.get(2).get(1).getValue());
                        offsetmin = Double.parseDouble(data.get(2).get(2).getValue());
                        offsetmax = Double.parseDouble(data.get(2).get(3).getValue());
                    }
                }else{
                    // Range limits are absolute temperatures: 77 °F becomes 25 °C.
                    rangeMin = fahrenheitToCelsius(Double.parseDouble(data.get(1).get(2).getValue()));
                    rangeMax= fahrenheitToCelsius(Double.parseDouble(data.get(1).get(3).getValue()));
                    if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                        // The offset is a difference, so it converts without the 32: 9 °F gives
                        // 5 °C and a zero stays 0.
                        if(Double.parseDouble(data.get(2).get(0).getValue()) != 0) {
                            offset = Double.parseDouble(data.get(2).get(0).getValue()) / 1.8;
                        }else {
                            offset = Double.parseDouble(data.get(2).get(0).getValue());
                        }

                        input1 = 0;
                        input2 = 0;
                        offsetmin = 0;
                        offsetmax = 0;
                    }else{
                        offset = 0;
                        // input1 and offsetmin are converted as absolute temperatures, for example
                        // 212 °F becomes 100 °C. input2 and offsetmax are converted as
                        // differences, for example 18 °F becomes 10 °C.
                        input1 = fahrenheitToCelsius(Double.parseDouble(data.get(2).get(0).getValue()));

                        if(Double.parseDouble(data.get(2).get(1).getValue()) != 0) {
                            input2 = Double.parseDouble(data.get(2).get(1).getValue()) / 1.8;
                        }else {
                            input2 = Double.parseDouble(data.get(2).get(1).getValue());
                        }
                        offsetmin = fahrenheitToCelsius(Double.parseDouble(data.get(2).get(2).getValue()));
                        if(Double.parseDouble(data.get(2).get(3).getValue()) != 0){
                            offsetmax = Double.parseDouble(data.get(2).get(3).getValue()) / 1.8;
                        }else{
                            offsetmax = Double.parseDouble(data.get(2).get(3).getValue());
                        }
                    }
                }
                break;
        }


        // Type code 3 is scaled by 100. Other types are scaled by 10, except range 16, which is
        // stored unscaled, and custom models, which are scaled by 10 to the power of their
        // decimals.
        switch (params.getSensorType()) {

            case 3:
                // The value is scaled and rounded, so 12.34 gives 1234. Type code 3 is stored in
                // hundredths, and buildSettingStrings divides by 100.
                params.setRangeMin((int) Math.round(rangeMin*100));
                params.setPoint1((int) Math.round(rangeMin*100));//min


                params.setRangeMax((int) Math.round(rangeMax*100));
                params.setPoint2((int) Math.round(rangeMax*100));//max

                // In single-offset mode the method returns here with offset and gain set,
                // and points 1 and 2 keep the range min and max.
                if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                    params.setOffset((int) Math.round(offset*100));

                    params.setGain((int) Math.round(divisor));
                    return params;
                }else{
                    // In two-point mode these four fields take the row-two values. This overwrites
                    // the min and max just written to points 1 and 2.
                    params.setPoint1((int) Math.round(input1*100));
                    params.setPoint1Offset((int) Math.round(input2*100));
                    params.setPoint2((int) Math.round(offsetmin*100));
                    params.setPoint2Offset((int) Math.round(offsetmax*100));
                }
                break;


            default:

                // Tenths with rounding: 25.5 becomes 255 and -0.04 becomes 0.
                if (cusSet == 0) {
                    if(params.getRangeIndex()!=16){
                        params.setRangeMin((int) Math.round(rangeMin*10));
                        params.setPoint1((int) Math.round(rangeMin*10));//min

                        params.setRangeMax((int) Math.round(rangeMax*10));
                        params.setPoint2((int) Math.round(rangeMax*10));//max

                        if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                            params.setOffset((int) Math.round(offset*10));

                            params.setGain((int) Math.round(divisor));
                            return params;
                        }else{
                            params.setPoint1((int) Math.round(input1*10));
                            params.setPoint1Offset((int) Math.round(input2*10));
                            params.setPoint2((int) Math.round(offsetmin*10));
                            params.setPoint2Offset((int) Math.round(offsetmax*10));
                        }

                    }else{
                        // Range 16 values are cast, not rounded, so 12.7 becomes 12 and -3.9
                        // becomes -3. buildSettingStrings shows these values back as whole
                        // numbers.
                        params.setRangeMin((int) rangeMin);
                        params.setPoint1((int) rangeMin);//min

                        params.setRangeMax((int) rangeMax);
                        params.setPoint2((int) rangeMax);//max

                        if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                            params.setOffset((int) offset);

                            params.setGain((int) Math.round(divisor));
                            return params;
                        }else{
                            params.setPoint1((int) input1);
                            params.setPoint1Offset((int) input2);
                            params.setPoint2((int) offsetmin);
                            params.setPoint2Offset((int) offsetmax);
                        }

                    }


                } else {


                    // Each value is multiplied by 10 to the power of the custom row's decimals and
                    // cast without rounding: with 2 decimals, 1.5 becomes 150. Points 1 and 2 are
                    // not set to the range here. Main2Activity.sensorCustom must be set.
                    params.setRangeMin((int) (rangeMin*Math.pow(10,Main2Activity.sensorCustom.getDecimals(j))));
                    params.setRangeMax((int) (rangeMax*Math.pow(10,Main2Activity.sensorCustom.getDecimals(j))));


                    if (Main2Activity.brandPreferences.getInt("checkCalibration", 0) == 1) {
                        params.setOffset((int) (offset*(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)))));

                        params.setGain((int) Math.round(divisor));
                        return params;
                    }else{
                        // The four row-two texts are parsed again and scaled by the custom power
                        // of ten.
                        input1 = Double.parseDouble(data.get(2).get(0).getValue())*(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                        input2 = Double.parseDouble(data.get(2).get(1).getValue())*(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                        offsetmin = Double.parseDouble(data.get(2).get(2).getValue())*(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                        offsetmax = Double.parseDouble(data.get(2).get(3).getValue())*(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                        params.setPoint1((int) input1);
                        params.setPoint1Offset((int) input2);
                        params.setPoint2((int) offsetmin);
                        params.setPoint2Offset((int) offsetmax);
                    }
                }
                break;
        }

        // Reached in two-point mode, where gain and offset keep their earlier values and the four
        // point fields hold the new values.
        return params;
    }

    /**
     * Turns each hex string into characters, one per two hex digits: "4142" gives "AB". Only the
     * first size elements are read, so size must not exceed the array length. Each element needs
     * an even number of hex digits, or substring or parseInt throws.
     */
    public static String joinHexStrings(String[] hexSequence, int size){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i< size; i++){
            String b = hexSequence[i];
            for (int k=0; k< b.length(); k+=2){
                // parseInt with radix 16 gives 0..255 for two digits, so each character is a
                // single byte value.
                String str= b.substring(k,k+2);
                stringBuilder.append((char)Integer.parseInt(str,16));
            }
        }

        return new String(stringBuilder);
    }

    /**
     * Builds the three rows shown in the expandable list, in the layout applyDataToSettings reads
     * back. sensorRawData indexes 0..5 feed row one and 7..10 feed row two; index 6 is not used.
     * In single-offset mode, indexes 11 and 12 feed row three.
     */
    public static ArrayList<ArrayList<DataItem>> buildDataRows(String[] sensorRawData,
                                                               SharedPreferences brandPreferences,
                                                               Resources resources)
    {

        ArrayList<ArrayList<DataItem>> dataRows = new ArrayList<>();

        ArrayList<DataItem> childItem1 =new ArrayList<DataItem>(); //row one
        childItem1.add(new DataItem(resources.getString(R.string.data_child_type),sensorRawData[0]));
        childItem1.add(new DataItem(resources.getString(R.string.data_child_model),sensorRawData[1]));
        childItem1.add(new DataItem(resources.getString(R.string.data_child_connection),sensorRawData[2]));
        childItem1.add(new DataItem(resources.getString(R.string.data_childe_filter),sensorRawData[3]));
        childItem1.add(new DataItem(resources.getString(R.string.data_child_fault_out),sensorRawData[4]));
        // The cold-junction item is added only when Main2Activity.sensorSpecification's range
        // index is outside this list, so row one then has five items instead of six.
        if(!Arrays.asList(new Integer[]{0, 1, 2, 3, 13, 14, 15, 16}).contains(Main2Activity.sensorSpecification.getRangeIndex())){
            childItem1.add(new DataItem(resources.getString(R.string.data_child_coldJun),sensorRawData[5]));
        }
        dataRows.add(childItem1);

        ArrayList<DataItem> childItem2 =new ArrayList<DataItem>(); //row 2
        // Positions 0 and 1 are the output mA limits and positions 2 and 3 the input range, the
        // order applyDataToSettings uses when it scales them.
        childItem2.add(new DataItem(resources.getString(R.string.data_child_min_range_out),sensorRawData[7]));
        childItem2.add(new DataItem(resources.getString(R.string.data_child_max_range_out),sensorRawData[8]));
        childItem2.add(new DataItem(resources.getString(R.string.data_child_min_range),sensorRawData[9]));
        childItem2.add(new DataItem(resources.getString(R.string.data_child_max_range),sensorRawData[10]));
        dataRows.add(childItem2);

        // checkCalibration 1 gives the offset-and-gain row. Every other value, including the
        // default 0, gives the four-value row.
        if((brandPreferences.getInt("checkCalibration",0)) == 1) {
            ArrayList<DataItem> childItem3_1 =new ArrayList<DataItem>(); //row 3_1
            childItem3_1.add(new DataItem(resources.getString(R.string.Offset),sensorRawData[11]));
            childItem3_1.add(new DataItem(resources.getString(R.string.Gain),sensorRawData[12]));

            dataRows.add(childItem3_1);
        }else{
            ArrayList<DataItem> childItem3_2 =new ArrayList<DataItem>(); //row 3_2
            // Row three is taken from buildSettingStrings of Main2Activity.sensorSpecification at
            // indexes 9, 15, 10 and 17, and each call rebuilds the whole array.
            // applyDataToSettings reads these four positions, in order, into point1, point1Offset,
            // point2 and point2Offset.
            childItem3_2.add(new DataItem(resources.getString(R.string.cal2_input1),buildSettingStrings(Main2Activity.sensorSpecification,Main2Activity.resources)[9]));
            childItem3_2.add(new DataItem(resources.getString(R.string.cal2_offsetmin),buildSettingStrings(Main2Activity.sensorSpecification,Main2Activity.resources)[15]));
            childItem3_2.add(new DataItem(resources.getString(R.string.cal2_input2),buildSettingStrings(Main2Activity.sensorSpecification,Main2Activity.resources)[10]));
            childItem3_2.add(new DataItem(resources.getString(R.string.cal2_offsetmax),buildSettingStrings(Main2Activity.sensorSpecification,Main2Activity.resources)[17]));
            dataRows.add(childItem3_2);
        }
        return dataRows;
    }

    /**
     * Lists the names in the "AT NFC" folder that contain ".rnd", plus any subfolder, together
     * with the last-modified date of each. It then opens FileExplorer with the extras "FileList"
     * and "DateList". A missing folder sends an empty list and a null date array.
     */
    public static void openFileExplorer(Activity mActivty){


        String path = Environment.getExternalStorageDirectory()+"/AT NFC/";
        File dir = new File(path);
        String[] dateOfFiles;
        String[] files;
        if (dir.exists()) {
            files = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    return filename.contains(".rnd") || sel.isDirectory();
                }
            });
            File f = new File(Environment.getExternalStorageDirectory()+"/AT NFC/");
            File[] listOffile = f.listFiles();
            // dateOfFiles runs parallel to files, so entry i is the date of files[i] as
            // Date.toString text. An empty folder gives two empty arrays.
            dateOfFiles = new String[files.length];
            File[] lisOfDateFiles = new File[files.length];
            // A single file and several files fill the dates in the same way; with no files, no
            // date is read.
            if (files.length == 1) {
                File item = new File(Environment.getExternalStorageDirectory() + "/AT NFC/" + files[0]);
                dateOfFiles[0] = new Date(item.lastModified()).toString();
            }

            if (dateOfFiles.length > 0 && files.length > 1) {
                for (int i = 0; i < files.length; i++) {
                    lisOfDateFiles[i] = new File(Environment.getExternalStorageDirectory() + "/AT NFC/" + files[i]);
                }

                int average = 0;
                for (File data : lisOfDateFiles) {
                    dateOfFiles[average] = new Date(data.lastModified()).toString();
                    average++;
                }
            }
        } else {
            files = new String[0];
            dateOfFiles = null;
        }


        // The two extras must keep these keys, since the receiving screen looks them up by name.
        Intent fileExplorerIntent = new Intent(mActivty, FileExplorer.class);
        fileExplorerIntent.putExtra("FileList",files);
        fileExplorerIntent.putExtra("DateList",dateOfFiles);
        mActivty.startActivity(fileExplorerIntent);
    }

    /**
     * The first element is both the file name (with ".rnd" added) and the first line. Every
     * element becomes one line, and loadRecordFile depends on this order. FileWriter does not
     * create parent folders, so the AT NFC folder must already exist; if it doesn't, or a write
     * fails, a toast tells the user.
     */
    public static void writeRecordFile(Activity mActivity,String[] fileMemoryWriter){

        File file = new File(Environment.getExternalStorageDirectory() + "/AT NFC/", fileMemoryWriter[0] + ".rnd");
        // Lines end with the platform separator, and BufferedReader.readLine in loadRecordFile
        // accepts it.
        String separator = System.getProperty("line.separator");

        try {
            // FileWriter replaces any existing file of the same name and writes in the platform
            // default charset.
            FileWriter fullWriter = new FileWriter(file);
            try {
                fullWriter.write(fileMemoryWriter[0]);
                fullWriter.write(separator);

                for (int i = 1; i < fileMemoryWriter.length; i++) {
                    fullWriter.append(fileMemoryWriter[i]);
                    fullWriter.write(separator);

                }

                fullWriter.flush();
                fullWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Closes the writer and removes the partial file so that a half-written record is
                // not listed later.
                try {
                    fullWriter.close();
                    file.getCanonicalFile().delete();
                } catch (IOException u) {
                    u.printStackTrace();
                }
                Toast.makeText(mActivity.getApplicationContext(), R.string.sv_error, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mActivity.getApplicationContext(), R.string.sv_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets the title and the theme saved under "theme": 0 (also when the key is missing) red, 1
     * blue, 2 green, 3 orange, 5 dark. Value 4 and unknown values leave the theme unchanged.
     * setTheme has effect only when it runs before the activity inflates its views.
     */
    public static void applyThemeTitleAndColor(SharedPreferences brandPreferences,
                                               Activity mActivity,
                                               Resources resources){
        mActivity.setTitle(resources.getString(R.string.app_name));
        switch (brandPreferences.getInt("theme", 0)) {

            case 0://default
                mActivity.setTheme(R.style.AppTheme_red);
                break;
            case 1:
                mActivity.setTheme(R.style.AppTheme_blue);
                break;
            case 2:
                mActivity.setTheme(R.style.AppTheme_green);
                break;
            case 3:
                mActivity.setTheme(R.style.AppTheme_orange);
                break;
            case 5:
                mActivity.setTheme(R.style.AppTheme_dark);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same theme mapping as applyThemeTitleAndColor and also colours the action bar and,
     * from Lollipop on, the status bar. For 4 or unknown values only the title and home button
     * change. actionBar must not be null.
     */
    public static void applyThemeToActionBar(SharedPreferences brandPreferences,
                                             Activity mActivity,
                                             android.support.v7.app.ActionBar actionBar,
                                             int id,
                                             Resources resources,
                                             boolean hideActionBar){
        mActivity.setTitle(resources.getString(R.string.app_name));
        switch (brandPreferences.getInt("theme", 0)) {

            case 0://default
                mActivity.setTheme(R.style.AppTheme_red);
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.colorPrimary_red)));

                // setStatusBarColor takes effect only when the window draws the system bar
                // backgrounds and the status bar is not translucent, so both flags are set first.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark_red));
                }

                break;
            case 1:
                mActivity.setTheme(R.style.AppTheme_blue);
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.colorPrimary_blue)));

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark_blue));
                }

                break;
            case 2:
                mActivity.setTheme(R.style.AppTheme_green);
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.colorPrimary_green)));

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark_green));
                }


                break;
            case 3:
                mActivity.setTheme(R.style.AppTheme_orange);
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.colorPrimary_orange)));

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES. LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark_orange));
                }

                break;
            case 5:
                mActivity.setTheme(R.style.AppTheme_dark);
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.colorPrimary_dark)));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES. LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.colorPrimaryDark_dark));
                }

                break;
        }
        // When the action bar is shown, its home button acts as an up arrow.
        if(!hideActionBar){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Shows a dialog that cannot be cancelled when the device has no NFC adapter (null) or NFC is
     * switched off. Settings opens the system NFC settings screen, and Cancel closes the dialog.
     */
    public static void showNfcDisabledDialog(NfcAdapter nfcAdapt, final Resources resources, final Activity mActivity) {
        if (nfcAdapt == null || !nfcAdapt.isEnabled()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which carries the button constant, so each button is told apart by its
                    // DialogInterface value.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: //Go into Settings
                            Intent i = new Intent(Settings.ACTION_NFC_SETTINGS);
                            mActivity.startActivity(i);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: //Cancel
                            dialog.dismiss();

                            break;
                    }
                }
            };

            //Show a pop-up message
            new android.support.v7.app.AlertDialog.Builder(mActivity)
                    .setTitle(resources.getString(R.string.nfc_disabled_title))
                    .setMessage(resources.getString(R.string.nfc_disabled_body))
                    .setPositiveButton(resources.getString(R.string.settings_go), listener)
                    .setNegativeButton(resources.getString(R.string.cancel), listener)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Colours the drawer header from the saved theme. Unlike the two theme methods, value 4 has a
     * colour here (colorPrimary), and unknown values return without change. headerDrawer must
     * contain a RelativeLayout with id headerDrawer.
     */
    public static void applyDrawerHeaderColor(View headerDrawer,SharedPreferences brandPreferences){
        RelativeLayout header = (RelativeLayout) headerDrawer.findViewById(R.id.headerDrawer);
        int color;
        switch (brandPreferences.getInt("theme", 0)) {
            case 0://default
                color = R.color.colorPrimary_red;
                break;
            case 1:
                color = R.color.colorPrimary_blue;
                break;
            case 2:
                color = R.color.colorPrimary_green;
                break;
            case 3:
                color = R.color.colorPrimary_orange;
                break;
            case 4:
                color = R.color.colorPrimary;
                break;
            case 5:
                color= R.color.colorPrimary_dark;
                break;
            default:
                return;
        }
        header.setBackgroundResource(color);
    }

    public static void loadRecordFile(String selectedfile, Info info, Params params,SharedPreferences brandPreferences){

        String path = Environment.getExternalStorageDirectory() + "/AT NFC/" + selectedfile;
        BufferedReader br;
        String line;

        try {

            // The path is the folder plus selectedfile, so the name must include its ".rnd"
            // extension.
            br = new BufferedReader( new FileReader(path));

            int lineNumber = 0;
            while ((line = br.readLine()) != null) {



                switch (lineNumber){

                    case 0:
                        info.setProductCode(line);
                        // The file name is that of the selected file, not anything in the file.
                        info.setFileName(selectedfile);
                        break;
                    case 1:
                        info.setProductId(line);
                        break;
                    case 2:
                        params.setBurnOut(Integer.parseInt(line));
                        break;
                    case 3:
                        params.setFilter(Integer.parseInt(line));
                        break;
                    case 4:
                        params.setColdJunction(Integer.parseInt(line));
                        break;
                    case 5 :
                        params.setWire(Integer.parseInt(line));
                        break;
                    case 6:
                        params.setFaultOut(Integer.parseInt(line));
                        break;
                    case 7:
                        params.setSensorType(Integer.parseInt(line));
                        break;

                    case 8:
                        params.setRangeIndex(Integer.parseInt(line));
                        break;
                    case 9:
                        params.setMinLevel(Integer.parseInt(line));
                        break;
                    case 10:
                        params.setMaxLevel(Integer.parseInt(line));
                        break;
                    case 11:
                        params.setRangeMin(Integer.parseInt(line));
                        break;
                    case 12:
                        params.setRangeMax(Integer.parseInt(line));
                        break;
                    case 13:
                        params.setTableSize(Integer.parseInt(line));
                        break;
                    case 14:
                        // An empty line gets the usual defaults, gain 10000 (1.000) and
                        // offset 0.
                        if(line.length()>0){
                            params.setGain(Integer.parseInt(line));
                        }else{
                            params.setGain(10000);
                        }

                        break;

                    case 15:
                        if(line.length()>0){
                            params.setOffset(Integer.parseInt(line));
                        }else{
                            params.setOffset(0);
                        }

                        break;
                    case 16:
                        params.setDecimals(Integer.parseInt(line));
                        break;
                    case 17:
                        // The file stores ten times the method, and integer division recovers it:
                        // "10" gives 1, "20" gives 2, "15" gives 1. The value is also saved as
                        // "checkCalibration" so the other helpers pick it up; apply() writes to
                        // disk later, but later reads already see the new value.
                        params.setCalibrationMethod(Integer.parseInt(line)/10);
                        brandPreferences.edit().putInt("checkCalibration", params.getCalibrationMethod()).apply();
                        break;
                    case 18:
                        params.setPoint1(Integer.parseInt(line));//min
                        break;
                    case 19:
                        params.setPoint1Offset(Integer.parseInt(line));
                        break;
                    case 20:
                        params.setPoint2(Integer.parseInt(line));//max
                        break;
                    case 21:
                        params.setPoint2Offset(Integer.parseInt(line));
                        break;
                    case 22:
                        info.setPersonalId(line);

                        break;
                }
                lineNumber++;
            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for calibration modes 1 and 2; 0, the default when the key is missing, and any
     * other value give false.
     */
    public static boolean isCalibrationEnabled(SharedPreferences brandPreferences){
        boolean enabled= false;
        if (brandPreferences.getInt("checkCalibration", 0) == 1 || brandPreferences.getInt("checkCalibration", 0) == 2) {
            enabled = true;
        }else{
            enabled = false;
        }

        return enabled;
    }

    /**
     * Stops at the first true entry. An empty array gives false, and a null array throws
     * NullPointerException.
     */
    public static boolean hasAnyFlagSet(boolean flags[]){

        boolean flag = false;

        for (int i = 0; i< flags.length; i++){
            if (flags[i]){
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Returns the eight bits of a byte as '0' and '1', most significant bit first: 5 gives
     * 0,0,0,0,0,1,0,1 and -1 gives eight '1'.
     */
    public static Character[] byteToBitCharacters(byte param){
        int a = param;
        // A negative byte widens to a negative int, whose toBinaryString has 32 digits. Adding 256
        // gives the unsigned value 128..255, which has at most eight.
        if (a < 0) {
            // convert the negative byte into a positive integer.
            a = a + 256;
        }
        String tempStr = Integer.toBinaryString(a);
        Character[] data = new Character[8];

        for(int y = 0; y <8; y++) {
            data[y] = '0';
        }

        // right-align the binary digits in the 8 slots
        int x = 0;
        // Copies the digits from the right, so slots the string does not reach keep the leading
        // '0' filled in above.
        while (x < tempStr.length()) {
            data[(data.length - 1) - x] =
                    new Character(tempStr.charAt((tempStr.length() - 1)
                            - x++));
        }
        return data;

    }

    /**
     * Returns 18 display strings in this order: 0 type, 1 model, 2 wire, 3 filter, 4 fault out, 5
     * cold junction and 6 burn-out. Then 7..8 are the output mA, 9..10 the range, 11 the
     * offset, 12 the gain and 14..17 the calibration values. Index 13 is never set and stays
     * null. Every params field used as an index must lie inside its resource array.
     */
    public static String[] buildSettingStrings(Params params , Resources resources){
        String[] valueSettings = new String[18];
        String[] list = resources.getStringArray(R.array.sensor_type);
        String[] modelist = resources.getStringArray(R.array.sensor_model);

        String[] wiresList = resources.getStringArray(R.array.wiresName);
        String[] filtersList = resources.getStringArray(R.array.filterName);
        String[] errorOut = resources.getStringArray(R.array.ErrorOut);
        String[] coldJ = resources.getStringArray(R.array.coldJ);
        String[] burnOutList = resources.getStringArray(R.array.burnOut);
        // corf 0 shows values as stored, corf 1 converts temperatures to °F, and any other value
        // leaves the numbers below at 0.
        int corf = Main2Activity.brandPreferences.getInt("corf", 0);

        //gains list
        switch (params.getSensorType()) {

            // This is the reverse of the type-code mapping. An unknown code leaves index 0
            // null.
            case 0:
                valueSettings[0] = list[0];
                break;
            case 1:
                valueSettings[0] = list[3];
                break;
            case 2:
                valueSettings[0] = list[1];
                break;
            case 3:
                valueSettings[0] = list[2];

                break;
        }

        valueSettings[1] = modelist[params.getRangeIndex()];

        valueSettings[2] = wiresList[params.getWire()];

        valueSettings[3] = filtersList[params.getFilter()];

        valueSettings[4] = errorOut[params.getFaultOut()];
        valueSettings[5] = coldJ[params.getColdJunction()];
        valueSettings[6] = burnOutList[params.getBurnOut()];

        // Choose to use a dot
        DecimalFormatSymbols dotSymbols = new DecimalFormatSymbols(Locale.US);
        dotSymbols.setDecimalSeparator('.');
        // Three-decimal format with a dot in every locale; it is replaced below, and the last
        // format chosen is also used for indexes 11 and 14..17.
        DecimalFormat decimaFormat = new DecimalFormat("#0.000", dotSymbols);

        double rangeMin = 0;
        double rangeMax = 0;
        double offset = 0;
        double gain = 0;
        double threshold = 0;
        double outsideFaultMin = 0 ;
        double outsideFaultMax = 0 ;


        // j ends at the matching modeCheck position (0..2) and selects the sensorCustom row whose
        // decimals divide the stored values; cusSet 1 marks a custom model.
        int[] modeCheck = {2,12,15};
        int j ;
        int cusSet = 0;
        for (j = 0; j < modeCheck.length; j++) {
            if (params.getRangeIndex()== (modeCheck[j])) {
                cusSet = 1;
                break;
            }
        }





        // values are stored in °C; corf 1 shows temperatures in °F
        switch (corf){

            case 0:


                if (!(params.getSensorType() == 3)) {

                    boolean temperatureMV = Arrays.asList(new Integer[]{3, 16}).contains(params.getRangeIndex());

                    // && binds tighter than ||, so range 3 always takes the tenths path even
                    // though it is in the list. For example, point1 255 shows as 25.5.
                    if(cusSet == 0 && !temperatureMV || params.getRangeIndex()==3){
                        rangeMin = (double) params.getRangeMin()/10;
                        rangeMax = (double) params.getRangeMax()/10;

                        // Index 15 shows point1Offset, 17 shows point2Offset, 14 shows point1, 16
                        // shows point2 and 11 shows the stored offset, as the assignments to
                        // valueSettings below show.
                        outsideFaultMin = (double) params.getPoint1Offset()/10;

                        outsideFaultMax = (double) params.getPoint2Offset()/10;

                        offset = (double) params.getPoint1()/10;

                        gain = (double)params.getPoint2()/10;

                        threshold = (double) params.getOffset()/10;


                    }else{
                        // Range 16 is stored unscaled. For range 16 and the custom models, offset
                        // and gain show the range min and max rather than points 1 and 2.
                        if (params.getRangeIndex()==16) {
                            // For range 16 the fault offsets and threshold are not set, so they
                            // stay 0.
                            rangeMin = (double) params.getRangeMin();
                            rangeMax = (double) params.getRangeMax();
                        }else{
                            // Main2Activity.sensorCustom must be set here. With 2 decimals, a
                            // stored 150 shows as 1.5.
                            rangeMin = (double) params.getRangeMin()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                            rangeMax = (double)params.getRangeMax()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                            outsideFaultMin = (double)params.getPoint1Offset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                            outsideFaultMax = (double)params.getPoint2Offset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                            threshold = (double) params.getOffset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                        }
                        offset = rangeMin;
                        gain = rangeMax;
                    }
                }else{
                    // Type code 3 is held in hundredths, so 1234 shows as 12.34 whatever the corf
                    // value.
                    rangeMin = (double) params.getRangeMin()/100;
                    rangeMax = (double) params.getRangeMax()/100;

                    outsideFaultMin = (double)params.getPoint1Offset()/100;
                    outsideFaultMax = (double)params.getPoint2Offset()/100;

                    offset = (double)params.getPoint1()/100;
                    gain = (double)params.getPoint2()/100;
                    threshold = (double) params.getOffset()/100;
                }
                break;

            case 1:


                if (!(params.getSensorType() == 3)) {

                    boolean temperatureMV = Arrays.asList(new Integer[]{3, 16}).contains(params.getRangeIndex());
                    // Only ordinary temperature ranges are converted. Custom models and ranges 3
                    // and 16 go to the branch below and are shown without conversion.
                    if(cusSet == 0 && !temperatureMV){
                        // Tenths are kept before conversion: 255 (25.5 °C) shows as 77.9 °F.
                        rangeMin = celsiusToFahrenheit(params.getRangeMin()/10.0);
                        rangeMax = celsiusToFahrenheit(params.getRangeMax()/10.0);

                        // The offsets are differences, so they convert without the 32 and a
                        // stored zero is shown as 0, as applyDataToSettings reads them.
                        outsideFaultMin = (params.getPoint1Offset()/10.0 != 0)?(params.getPoint1Offset()/10.0)*1.8:((double)params.getPoint1Offset())/10;

                        outsideFaultMax =  (params.getPoint2Offset()/10.0 != 0)?(params.getPoint2Offset()/10.0)*1.8:((double) params.getPoint2Offset())/10;

                        // Points 1 and 2 are absolute temperatures, so the 32 is added: a stored 0
                        // shows as 32.0 °F.
                        offset = celsiusToFahrenheit((params.getPoint1()/10.0));

                        gain = celsiusToFahrenheit((params.getPoint2()/10.0));


                        threshold =(params.getOffset()/10.0 !=0 )?(params.getOffset()/10.0)*1.8:(double) params.getOffset()/10;
                    }else{
                        // Range 3 also reaches here with cusSet 0 and is shown in tenths without
                        // conversion.
                        if(params.getRangeIndex()!=3){


                            if(params.getRangeIndex()==16){
                                rangeMin = (double) params.getRangeMin();
                                rangeMax = (double) params.getRangeMax();
                            }else{
                                rangeMin = (double) params.getRangeMin()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                                rangeMax = (double) params.getRangeMax()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                                outsideFaultMin = (double)params.getPoint1Offset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));
                                outsideFaultMax = (double)params.getPoint2Offset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                                threshold = (double) params.getOffset()/(Math.pow(10,Main2Activity.sensorCustom.getDecimals(j)));

                            }
                            offset = rangeMin;
                            gain = rangeMax;
                        }else{
                            rangeMin = (double) params.getRangeMin()/10;

                            rangeMax = (double) params.getRangeMax()/10;

                            outsideFaultMin = (double)params.getPoint1Offset()/10;
                            outsideFaultMax =  (double)params.getPoint2Offset()/10;

                            offset = (double)params.getPoint1()/10;
                            gain = (double)params.getPoint2()/10;
                            threshold = (double) params.getOffset()/10;
                        }
                    }
                }else{
                    rangeMin = (double) params.getRangeMin()/100;
                    rangeMax = (double) params.getRangeMax()/100;

                    outsideFaultMin = (double)params.getPoint1Offset()/100;
                    outsideFaultMax = (double)params.getPoint2Offset()/100;

                    offset = (double)params.getPoint1()/100;
                    gain = (double)params.getPoint2()/100;
                    threshold = (double) params.getOffset()/100;
                }
                break;

            // Any corf other than 0 or 1 leaves the range, points and offsets at 0.
            default:
                break;

        }

        //Range out
            //min
        valueSettings[7]= decimaFormat.format((double)params.getMinLevel()/1000);
            //max
        valueSettings[8] = decimaFormat.format((double)params.getMaxLevel()/1000);


        if(!(params.getSensorType() == 3)) {
            // The number of decimals for the range follows the storage scale: tenths for ordinary
            // ranges, whole numbers for range 16, the custom decimals (0..4) for custom models and
            // two places for type code 3.
            if(cusSet == 0 && params.getRangeIndex()!=16){
                decimaFormat = new DecimalFormat("#0.0", dotSymbols);
                valueSettings[9] = decimaFormat.format(rangeMin);
                valueSettings[10] = decimaFormat.format(rangeMax);
            }else if (params.getRangeIndex()==16){
                decimaFormat = new DecimalFormat("#0", dotSymbols);
                // Range 16 shows the raw integers, for example 150 as "150". The "#0" format also
                // applies to indexes 11 and 14..17.
                valueSettings[9] = Integer.toString(params.getRangeMin());
                valueSettings[10] = Integer.toString(params.getRangeMax());
            }else if(params.getRangeIndex()==3){
                decimaFormat = new DecimalFormat("#0.0", dotSymbols);
                valueSettings[9] = decimaFormat.format(rangeMin);
                valueSettings[10] = decimaFormat.format(rangeMax);
            }else {


                // A custom decimals value outside 0..4 matches no case, so indexes 9 and 10 stay
                // null and the three-decimal format stays in use.
                switch (Main2Activity.sensorCustom.getDecimals(j)) {
                    case 1:
                        decimaFormat = new DecimalFormat("#0.0", dotSymbols);
                        valueSettings[9] = decimaFormat.format(rangeMin);
                        valueSettings[10] = decimaFormat.format(rangeMax);
                        break;
                    case 2:
                        decimaFormat = new DecimalFormat("#0.00", dotSymbols);
                        valueSettings[9] = decimaFormat.format(rangeMin);
                        valueSettings[10] = decimaFormat.format(rangeMax);

                        break;
                    case 3:
                        decimaFormat = new DecimalFormat("#0.000", dotSymbols);
                        valueSettings[9] = decimaFormat.format(rangeMin);
                        valueSettings[10] = decimaFormat.format(rangeMax);
                        break;

                    case 4:
                        decimaFormat = new DecimalFormat("#0.0000", dotSymbols);
                        valueSettings[9] = decimaFormat.format(rangeMin);
                        valueSettings[10] = decimaFormat.format(rangeMax);
                        break;

                    case 0:
                        decimaFormat = new DecimalFormat("#0", dotSymbols);
                        valueSettings[9] = decimaFormat.format(rangeMin);
                        valueSettings[10] = decimaFormat.format(rangeMax);
                        break;
                }
            }
        }else{
            decimaFormat = new DecimalFormat("#0.00", dotSymbols);
            valueSettings[9] = decimaFormat.format(rangeMin);
            valueSettings[10] = decimaFormat.format(rangeMax);
        }


        // These fields use whichever format the range chose, so they show the same number of
        // decimals as the range; with tenths, 25.5 shows as "25.5".
        valueSettings[14] = decimaFormat.format(offset);
        valueSettings[16] = decimaFormat.format(gain);


        valueSettings[15] = decimaFormat.format(outsideFaultMin);
        valueSettings[17] = decimaFormat.format(outsideFaultMax);

        valueSettings[11] = decimaFormat.format(threshold);
        decimaFormat = new DecimalFormat("#0.000", dotSymbols);
        // For example, a gain of 12500 shows as "1.250", and the default 10000 shows as
        // "1.000".
        valueSettings[12] = decimaFormat.format((double) params.getGain()/10000);

        return valueSettings;
    }


    /**
     * 5.0 keeps the division in floating point, since 5 / 9 in integers would be 0. 212 °F gives
     * 100 °C.
     */
    public static double fahrenheitToCelsius(double fahrenheit){
        return (fahrenheit - 32) * (5.0 / 9);
    }

    /**
     * Skips the first byte, hex-encodes the rest two digits per byte, and cuts the text into
     * strings of 8 digits (4 bytes). A 9-byte array gives two strings. Up to three trailing bytes
     * that do not fill a group of four are left out. The array must hold at least one byte.
     */
    public static String[] splitHexRows(byte[] filterBytes){

        char[] hexChars = new char[(filterBytes.length - 1) * 2];
        for ( int j = 1; j < filterBytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so -85 gives 171 and the digits
            // "AB"; the shift takes the high nibble and the mask the low one.
            int v = filterBytes[j] & 0xFF;
            hexChars[(j-1) * 2] = HEX_CHARS[v >>> 4];
            hexChars[(j-1) * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        // Integer division gives the count of whole 4-byte groups after the skipped first byte.
        String[] hexSequence = new String[((filterBytes.length-1)/4)];

        String hexStr = String.valueOf(hexChars);
        for (int j = 0; j < (filterBytes.length-1)/4; j++){
            if(j == 0){
                hexSequence[j]=  hexStr.substring(j*4,j*8+8);
            }else{
                hexSequence[j]=  hexStr.substring(j*4*2,j*8+8);
            }

        }

        return hexSequence;
    }

    /**
     * Builds the same file and date lists as openFileExplorer and passes them to the Share screen
     * under the same two extra keys.
     */
    public static void openShareScreen(Activity mActivity){

        String path = Environment.getExternalStorageDirectory() + "/AT NFC/";
        File dir = new File(path);
        String[] files;
        String[] date_modify;

        // A missing folder sends an empty file list and a null date array, as in openFileExplorer.
        if (dir.exists()) {
            files = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    return filename.contains(".rnd") || sel.isDirectory();
                }
            });
            File f = new File(Environment.getExternalStorageDirectory() + "/AT NFC/");
            File[] listOffile = f.listFiles();
            date_modify = new String[files.length];
            File[] lisOfDateFiles = new File[files.length];
            if (files.length == 1) {
                File item = new File(Environment.getExternalStorageDirectory() + "/AT NFC/" + files[0]);
                date_modify[0] = new Date(item.lastModified()).toString();
            }

            if (date_modify.length > 0 && files.length > 1) {
                for (int i = 0; i < files.length; i++) {
                    lisOfDateFiles[i] = new File(Environment.getExternalStorageDirectory() + "/AT NFC/" + files[i]);
                }

                int average = 0;
                for (File data : lisOfDateFiles) {
                    date_modify[average] = new Date(data.lastModified()).toString();
                    average++;
                }
            }
        } else {
            files = new String[0];
            date_modify = null;
        }

        Intent shareIntent = new Intent(mActivity, Share.class);
        shareIntent.putExtra("FileList",files);
        shareIntent.putExtra("DateList", date_modify);
        mActivity.startActivity(shareIntent);
    }
}
