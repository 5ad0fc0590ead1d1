/*
 * Lets the user review and change the calibration of the sensor described by
 * Main2Activity.sensorSpecification, then passes four integers on to the next screen. onCreate
 * turns the stored input limits into text with formatValues, after converting them first when the
 * "corf" preference is non-zero. It shows the stored output levels in thousandths with three
 * decimals, and adds watchers that flag any value outside the limits first shown. The calibrate
 * button checks all four fields, converts them back with toRawValues and starts SendDataActivity
 * or CheckCustom, depending on customSensor. The skip button sends the stored values unchanged.
 * Range indexes 2, 12 and 15 scale by their own decimal count, 13 by 100 and every other index by
 * 10, in both directions.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gz.atnfc.R;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class CalibrateDo extends AppCompatActivity {
    /**
     * True only when the range index is 2, 12 or 15; it picks CheckCustom rather than
     * SendDataActivity as the next screen.
     */
    private boolean customSensor = false;

    /**
     * Set in onCreate and read by the watchers and the calibrate button; the same four fields are
     * passed to toRawValues.
     */
    private EditText minInput, maxInput, minOutput, maxOutput;
    private Button skipButton, calibrateButton;


@Override
public void onBackPressed() {

    finish();


}

/**
 * Returns {input min, input max, output min, output max} as raw integers, the reverse of the
 * scaling used by formatValues and onCreate. Each field is parsed with Double.parseDouble, so text
 * that is not a number throws; the calibrate button checks every field before it calls this
 * method.
 */
public int[] toRawValues(  EditText minInput,   EditText maxInput,  EditText minOutput,   EditText  maxOutput, Record.Params sensorSpecification){
    int[] calibrationValues = new int[4];
    // The same scaled types as formatValues and onCreate.
    int[] types = {2, 12, 15};
    // Outputs are stored in thousandths and rounded to the nearest: "4.000" gives 4000, and
    // 4.02 * 1000 = 4019.9999999999995 gives 4020.
    calibrationValues[2] = (int) Math.round(Double.parseDouble(minOutput.getText().toString()) * 1000);
    calibrationValues[3] = (int) Math.round(Double.parseDouble(maxOutput.getText().toString()) * 1000);
    // True when the range index is one of the three that scale by their own decimal count.
    boolean daqTempSensorType=false;
    for (int i = 0; i < types.length; i++) {
        if (sensorSpecification.getRangeIndex() == types[i]) {
            daqTempSensorType = true;
            break;

        }}

    // corf 0 keeps the entered inputs as they are. corf 1 converts them with (value - 32) / 1.8
    // before scaling.
    // Any other value leaves [0] and [1] at 0.
    switch (Main2Activity.brandPreferences.getInt("corf", 0)) {
        case 0:



            // Types 2, 12 and 15 scale by 10 to the power of their decimal count, type 13 by 100,
            // and every other type by 10.
            if (daqTempSensorType==true) {

                    // The input is multiplied by 10 to the power of the decimals. For 2 decimals,
                    // "12.34" gives 1234. A value outside 0 to 4 leaves
                    // [0] and [1] at 0.
                    switch (sensorSpecification.getDecimals()) {
                        case 0:
                            // No scaling here, only rounding to a whole number: "12.6" gives 13.
                            calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()));
                            calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()));
                            break;

                        case 1:
                            // Resolution value 10
                            calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            break;
                        case 2:
                            // Resolution value 100
                            calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            break;
                        case 3:
                            // Resolution value 1000
                            calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            break;
                        case 4:
                            // Resolution value 10000
                            calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * Math.pow(10, sensorSpecification.getDecimals()));
                            break;

                    }


            } else if (sensorSpecification.getRangeIndex() == 13) {
                // Two fixed decimals: "25.50" gives 2550, matching the "#0.00" text formatValues
                // shows for this type.
                calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * 100);
                calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * 100);


            } else {


                // One fixed decimal: "25.5" gives 255, and "0.04" rounds to 0.
                calibrationValues[0] = (int) Math.round(Double.parseDouble(minInput.getText().toString()) * 10);
                calibrationValues[1] = (int) Math.round(Double.parseDouble(maxInput.getText().toString()) * 10);


            }

            break;

        case 1:


            if (daqTempSensorType==true) {

                switch (sensorSpecification.getDecimals()) {
                    case 0:
                        // With no decimals, "212" gives (212 - 32) / 1.8 = 100.
                        calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) / 1.8);
                        calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) / 1.8);
                        break;
                    case 1:
                        // Resolution value 10
                        calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        break;
                    case 2:
                        // Resolution value 100
                        calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        break;
                    case 3:
                        // Resolution value 1000
                        calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        break;
                    case 4:
                        // Resolution value 10000
                        calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * Math.pow(10, sensorSpecification.getDecimals()) / 1.8);
                        break;

                }


            } else if (sensorSpecification.getRangeIndex() == 13) {
                // For example, "77.00" gives (77 - 32) * 100 / 1.8 = 2500.
                calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * 100 / 1.8);
                calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * 100 / 1.8);


            } else {


                // For example, "212.0" gives (212 - 32) * 10 / 1.8 = 1000, the raw limit that
                // onCreate turned into "212.0".
                calibrationValues[0] = (int) Math.round((Double.parseDouble(minInput.getText().toString()) - 32) * 10 / 1.8);
                calibrationValues[1] = (int) Math.round((Double.parseDouble(maxInput.getText().toString()) - 32) * 10 / 1.8);


            }

            break;
    }

    // When corf is neither 0 nor 1, only [2] and [3] are filled.
    return calibrationValues;
}

/**
 * Turns stored input limits into display strings, using as many decimals as the raw scaling. For
 * 2 decimals, 1234 shows as "12.34". Locale.US with '.' keeps the text parseable by
 * Double.parseDouble whatever the device locale.
 */
public String[] formatValues(Record.Params record,Double minValue, Double maxValue)
{
    String[] displayedValues = new String[2];

    // The same three types as toRawValues; they use the record's decimal count instead of a fixed
    // scale.
    int[] types = {2, 12, 15};
    boolean daqTempSensorType = false;
    for (int i = 0; i < types.length; i++) {
        if (record.getRangeIndex() == types[i]) {
            daqTempSensorType = true;
            break;

        }
    }

    // A decimal count outside 0 to 4 leaves both entries null.
    if (daqTempSensorType==true) {

        switch (record.getDecimals()) {

            case 0:
                // Without decimals the value is printed as a double, so 25 shows as "25.0".
                // Double.toString switches to exponent form at 10^7 and above, and
                // Double.parseDouble in the watchers still reads that form.
                displayedValues[0] = Double.toString(minValue);
                displayedValues[1] = Double.toString(maxValue);
                break;

            case 1:

                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
                decimalFormatSymbols.setDecimalSeparator('.');
                DecimalFormat f = new DecimalFormat("#0.0", decimalFormatSymbols);

                // For example, 255 shows as "25.5", and 5 shows as "0.5" because "#0" keeps the
                // leading zero.
                displayedValues[0] = f.format(minValue / 10);
                displayedValues[1] = f.format(maxValue / 10);
                break;

            case 2:

                DecimalFormatSymbols decimalFormatSymbols100 = new DecimalFormatSymbols(Locale.US);
                decimalFormatSymbols100.setDecimalSeparator('.');
                DecimalFormat f100 = new DecimalFormat("#0.00", decimalFormatSymbols100);

                displayedValues[0] = f100.format(minValue / 100);
                displayedValues[1] = f100.format(maxValue / 100);
                break;

            case 3:

                DecimalFormatSymbols decimalFormatSymbols1000 = new DecimalFormatSymbols(Locale.US);
                decimalFormatSymbols1000.setDecimalSeparator('.');
                DecimalFormat f1000 = new DecimalFormat("#0.000", decimalFormatSymbols1000);

                displayedValues[0] = f1000.format(minValue / 1000);
                displayedValues[1] = f1000.format(maxValue / 1000);
                break;

            case 4:

                DecimalFormatSymbols decimalFormatSymbols10000 = new DecimalFormatSymbols(Locale.US);
                decimalFormatSymbols10000.setDecimalSeparator('.');
                DecimalFormat f10000 = new DecimalFormat("#0.0000", decimalFormatSymbols10000);

                displayedValues[0] = f10000.format(minValue / 10000);
                displayedValues[1] = f10000.format(maxValue / 10000);
                break;



        }



    }
    else if(record.getRangeIndex() == 13){
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat f = new DecimalFormat("#0.00", decimalFormatSymbols);


        // For example, 2550 shows as "25.50".
        displayedValues[0] =  f.format(minValue / 100) ;
        displayedValues[1] = f.format(maxValue / 100) ;

    }
    else {

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat f = new DecimalFormat("#0.0", decimalFormatSymbols);


        // For example, 255 shows as "25.5". This branch covers every type that is not 2, 12, 15 or
        // 13.
        displayedValues[0] =  f.format(minValue  / 10) ;
        displayedValues[1] = f.format(maxValue / 10) ;

    }


        return displayedValues;
}
    /**
     * Builds the screen from the shared sensor record. Every listener is added after the fields
     * are filled, so the prefilled values never raise an error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences are used only to theme the action bar. The "corf" setting is read from
        // Main2Activity.brandPreferences.
        SharedPreferences prefs = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_calibrate_do);
        AppUtils.applyThemeToActionBar(prefs, this, getSupportActionBar(), 0, getResources(), false);
        setTitle(getResources().getString(R.string.data_calibration));

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormatSymbols.setDecimalSeparator('.');
        // Output levels always show three decimals, matching the thousandths that toRawValues
        // stores.
        DecimalFormat f = new DecimalFormat("#0.000", decimalFormatSymbols);




        // The levels are stored in thousandths, so 4000 becomes 4.0 and shows as "4.000". These
        // two values also bound the output watchers.
        Double i1Val = Double.valueOf(Main2Activity.sensorSpecification.getMinLevel()/1000.0);
        Double i2Val = Double.valueOf(Main2Activity.sensorSpecification.getMaxLevel()/1000.0);


        Double t1Val, t2Val;
        // With corf 0 the stored limits are shown as they are, only rescaled by formatValues.
        if(Main2Activity.brandPreferences.getInt("corf", 0)==0){
            t1Val = Double.valueOf(Main2Activity.sensorSpecification.getRangeMin());
            t2Val = Double.valueOf(Main2Activity.sensorSpecification.getRangeMax());
        }else{
            // The stored limits are scaled as formatValues reads them, so 32 is scaled the same way.
            double scale = Math.pow(10, Arrays.asList(2, 12, 15).contains(Main2Activity.sensorSpecification.getRangeIndex())
                    ? Main2Activity.sensorSpecification.getDecimals() : Main2Activity.sensorSpecification.getRangeIndex() == 13 ? 2 : 1);
            // For scale 10 and a stored 1000, 1000 * 1.8 + 320 = 2120, shown as "212.0";
            // toRawValues turns "212.0" back into 1000.
            t1Val =  ((Main2Activity.sensorSpecification.getRangeMin() * 1.8 )+32.0 * scale);
            t2Val =  ((Main2Activity.sensorSpecification.getRangeMax() * 1.8 )+32.0 * scale);

        }
        //Get display values
        String[] displayedValues = formatValues(Main2Activity.sensorSpecification, t1Val,  t2Val);

        // displayedValues keeps the limits first shown, so later edits are checked against those
        // and not against each other.
        minInput = (EditText) findViewById(R.id.minIn);
        minInput.setText(displayedValues[0]);

        maxInput = (EditText) findViewById(R.id.MaxIn);
        maxInput.setText(displayedValues[1]);


        minOutput = (EditText) findViewById(R.id.minOut);
        minOutput.setText(f.format(i1Val));

        maxOutput = (EditText) findViewById(R.id.maxOut);
        maxOutput.setText(f.format(i2Val));

        calibrateButton = (Button) findViewById(R.id.calibrate);
        skipButton = (Button) findViewById(R.id.skip);


        // Runs on each edit. Empty text is skipped, so the field keeps whatever error it showed
        // before it was cleared.
        minInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The layout is looked up again on each change, and the same layout receives the
                // error.
                TextInputLayout til = (TextInputLayout) findViewById(R.id.textInputLayout1);
                // Text that is not a number, such as a lone "-" or ".", shows the error too.
                if (minInput.getText().toString().length() >0 && AppUtils.checkNumber(minInput.getText().toString(), til, getResources())) {
                    // With limits "0.0" and "100.0", typing "150" sets the out-of-range error,
                    // while "50" clears it.
                    if ((Double.parseDouble(minInput.getText().toString()) < Double.parseDouble(displayedValues[0])) || Double.parseDouble(minInput.getText().toString()) > Double.parseDouble(displayedValues[1])) {
                        til.setError(getResources().getString(R.string.errorOutOfRange));
                    } else {
                        til.setErrorEnabled(false);
                    }
                }




            }
        });

        maxInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                TextInputLayout   til = (TextInputLayout) findViewById(R.id.textInputLayout2);
                // The maximum field uses the same bounds as the minimum field, so either one may
                // hold any value between the limits first shown.
                if (maxInput.getText().toString().length()>0 && AppUtils.checkNumber(maxInput.getText().toString(), til, getResources())){
                if((Double.parseDouble(maxInput.getText().toString()) < Double.parseDouble(displayedValues[0])) || Double.parseDouble(maxInput.getText().toString()) > Double.parseDouble(displayedValues[1])){
                    til.setError(getResources().getString(R.string.errorOutOfRange));
                }else{
                    til.setErrorEnabled(false);
                }}

            }
        });

        minOutput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                TextInputLayout   til = (TextInputLayout) findViewById(R.id.textInputLayout3);
                // Outputs are bounded by the stored levels in units; for levels 4000 and 20000,
                // "3.5" shows an error and "12" does not.
                if (minOutput.getText().toString().length()>0 && AppUtils.checkNumber(minOutput.getText().toString(), til, getResources())) {
                    if ((Double.parseDouble(minOutput.getText().toString()) < i1Val) || Double.parseDouble(minOutput.getText().toString()) > i2Val) {
                        til.setError(getResources().getString(R.string.errorOutOfRange));
                    } else {
                        til.setErrorEnabled(false);
                    }
                }
            }
        });





        maxOutput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                TextInputLayout   til = (TextInputLayout) findViewById(R.id.textInputLayout4);
                if(maxOutput.getText().toString().length()>0 && AppUtils.checkNumber(maxOutput.getText().toString(), til, getResources())) {
                    // The same bounds as the minimum output field, i1Val and i2Val.
                    if ((Double.parseDouble(maxOutput.getText().toString()) < i1Val) || Double.parseDouble(maxOutput.getText().toString()) > i2Val) {
                        til.setError(getResources().getString(R.string.errorOutOfRange));
                    } else {
                        til.setErrorEnabled(false);
                    }
                }
            }
        });



        // The loop breaks on the first match, so customSensor ends true only for 2, 12 or 15. The
        // else branch resets it to false on each miss before that.
        int[] types = {2, 12, 15};
        for (int i = 0; i < types.length; i++) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == types[i]) {
                customSensor = true;

                break;
            } else {

                customSensor = false;
            }
        }







        // This finds the same button again; the click listener is attached to it here.
        calibrateButton = (Button) findViewById(R.id.calibrate);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent;
                 Bundle bundle;


                // Nothing is sent while a field is empty, not a number or out of range.
                for (int id : new int[]{R.id.textInputLayout1, R.id.textInputLayout2, R.id.textInputLayout3, R.id.textInputLayout4}) {
                    TextInputLayout til = (TextInputLayout) findViewById(id);
                    if (!AppUtils.checkNumber(til.getEditText().getText().toString(), til, getResources()) || til.getError() != null) {
                        return;
                    }
                }
                // Conversion runs only after all four fields have passed the check above, so each
                // field holds a parsable number.
                int[] rawData= toRawValues(minInput, maxInput, minOutput, maxOutput,Main2Activity.sensorSpecification );

                // Both screens receive the same four extras; only the target activity differs.
                if (customSensor == false) {
                    intent = new Intent(CalibrateDo.this, SendDataActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("T1", rawData[0]);
                    bundle.putInt("T2", rawData[1]);
                    bundle.putInt("I1", rawData[2]);
                    bundle.putInt("I2", rawData[3]);

                } else {
                    intent = new Intent(CalibrateDo.this, CheckCustom.class);
                    bundle = new Bundle();
                    bundle.putInt("T1", rawData[0]);
                    bundle.putInt("T2", rawData[1]);
                    bundle.putInt("I1", rawData[2]);
                    bundle.putInt("I2", rawData[3]);

                }




                intent.putExtras(bundle);



                startActivity(intent);
            }
        });

        // Skip sends the stored raw values, with no parsing or conversion, under the same four
        // keys the calibrate button uses.
        skipButton = (Button) findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle;
                if (customSensor == false) {
                    intent = new Intent(CalibrateDo.this, SendDataActivity.class);
                    bundle = new Bundle();

                } else {
                    intent = new Intent(CalibrateDo.this, CheckCustom.class);
                    bundle = new Bundle();

                }

                // These are the same raw values that onCreate reads and scales to fill the fields.
                bundle.putInt("I1", Main2Activity.sensorSpecification.getMinLevel());
                bundle.putInt("I2", Main2Activity.sensorSpecification.getMaxLevel());
                bundle.putInt("T1", Main2Activity.sensorSpecification.getRangeMin());
                bundle.putInt("T2", Main2Activity.sensorSpecification.getRangeMax());


                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The home button closes only this activity. The call then still falls through to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
