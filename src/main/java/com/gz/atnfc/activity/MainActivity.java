/*
 * Reads a sensor's NFC tag memory and turns it into data objects shown on a second screen.
 * onResume turns on foreground dispatch and onPause turns it off, so a tag touched while this
 * screen is visible arrives through onNewIntent. That method reads the header blocks and checks
 * the tag. If the check passes, it reads five more block ranges in a chain that stops at the first
 * failed read. parseSensorTag decodes all six buffers into a Record.Info, a Record.Params and a
 * LimitTable, stores the calibration method in shared preferences, and passes the three objects as
 * JSON to Main2Activity.
 */
package com.gz.atnfc.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.gz.atnfc.R;
import com.gz.atnfc.calibration.LimitTable;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.util.AppUtils;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
    /**
     * Static preferences handle assigned in onCreate and read later by parseSensorTag, so onCreate
     * must run before any tag is parsed.
     */
    public static SharedPreferences brandSettings;
        /**
         * Set from NfcAdapter.getDefaultAdapter in onCreate and used by the enable and disable
         * dispatch helpers.
         */
        NfcAdapter nfcAdapter;
    /**
     * Start and count for the reading-block read; 0x20 plus 0x04 gives 0x24, where the calibration
     * read begins.
     */
    private static int dataOffset =0x20;
    private static int dataLength =0x04;
    /**
     * Passed unchanged to every readBlocks call in onNewIntent.
     */
    private static boolean checkCrc=true;



    /**
     * Parses the NFC blocks of a sensor and opens the details screen.
     * @param header the header block containing sensor details
     * @param data the reading block
     * @param calibration the calibration block
     * @param parameter the parameter block
     * @param limit the limit table
     * @param customName the custom name and the personal ID
     */
    private void parseSensorTag(byte[] header,byte[] data,byte[] calibration,byte[] parameter,byte[] limit,byte[] customName,Tag tag){

       //split the rows for better human readability
        String[] headerRows  = AppUtils.splitHexRows(header);
        // The header rows are used only for the product-code fallback below, while
        // LimitTable.parseRows receives both the split rows and the raw limit bytes.
        String[] limitRows   = AppUtils.splitHexRows(limit);
        LimitTable dependentParameters;
        Record.Info sensorData;
        Record.Params sensorSpecs=new Record.Params();

        dependentParameters=new LimitTable();
        dependentParameters.parseRows(limitRows,limit);

        sensorData  =new Record.Info();

        // The end index is exclusive, so the name takes bytes 0x15 to 0x27 (19 bytes), just after
        // the personal ID bytes 0x01 to 0x14.
        byte[] nameBuffer = Arrays.copyOfRange(customName, 0x0015, 0x0028);
        // The decoded 19-byte name becomes the product code only when it starts with "A".
        // Otherwise the code is built from the header rows with AppUtils.joinHexStrings and the
        // argument 5.
        sensorData.setProductCode((NfcFileHelper.bytesToUtf8(nameBuffer).startsWith("A")) ?  NfcFileHelper.bytesToUtf8(nameBuffer) : AppUtils.joinHexStrings(headerRows,5));
        // The product ID is the two header bytes at 0x15 and 0x16 combined by
        // NfcFileHelper.toShort, written as a decimal string.
        sensorData.setProductId(Integer.toString(NfcFileHelper.toShort(header[0x0015], header[0x0016])));
        // The serial number is the first hex row of the tag's hardware ID.
        sensorData.setSerialNumber (AppUtils.splitHexRows(tag.getId())[0]);

        // Byte 1 of the reading block is decoded into a pair: element 0 is the sensor type and
        // element 1 is the range index used by the loop below.
        sensorSpecs.setSensorType(NfcFileHelper.decodeIndexPair(data[0x01])[0]);
        sensorSpecs.setRangeIndex(NfcFileHelper.decodeIndexPair(data[0x01])[1]);
        // Byte 2 of the reading block is expanded into bit characters, and elements 0 to 4 of the
        // decoded result become burn-out, filter, cold junction, wire and fault output.
        sensorSpecs.setBurnOut(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(data[0x02]))[0]);
        sensorSpecs.setFilter(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(data[0x02]))[1]);
        sensorSpecs.setColdJunction(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(data[0x02]))[2]);
        sensorSpecs.setWire(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(data[0x02]))[3]);
        sensorSpecs.setFaultOut(NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters(data[0x02]))[4]);
        // Words 0 and 1 of the parameter block give the minimum and maximum level, and words 2 and
        // 3 are the fallback range used in the loop.
        sensorSpecs.setMinLevel(NfcFileHelper.parseWords4(AppUtils.splitHexRows(parameter))[0]);
        sensorSpecs.setMaxLevel(NfcFileHelper.parseWords4(AppUtils.splitHexRows(parameter))[1]);

        // Each entry's position is the limit-table row it selects. For example, a range index of
        // 0x0C matches at i = 1, so row 1 supplies columns 0, 1 and 2 as range minimum, range
        // maximum and decimals.
        int[] dependencyMap = {0x02, 0x0C, 0x0F};

        for (int i=0;i<dependencyMap.length;i++ ) {
            if(sensorSpecs.getRangeIndex()==dependencyMap[i]){
                sensorSpecs.setRangeMin(dependentParameters.getRow(i)[0]);
                sensorSpecs.setRangeMax(dependentParameters.getRow(i)[1]);
                sensorSpecs.setDecimals(dependentParameters.getRow(i)[2]);
                break;
            }
            // This runs after each entry that does not match. With no match at all, the range
            // comes from parameter words 2 and 3 and the decimals are never set. A match breaks out
            // with the table values, and a match on the first entry skips this step entirely.
            sensorSpecs.setRangeMin(NfcFileHelper.parseWords4(AppUtils.splitHexRows(parameter))[2]);
            sensorSpecs.setRangeMax(NfcFileHelper.parseWords4(AppUtils.splitHexRows(parameter))[3]);
        }

        // Registers 5 and 6 of the reading block give the table size and the CRC.
        sensorSpecs.setTableSize(NfcFileHelper.parseRegisters(AppUtils.splitHexRows(data))[5]);
        sensorSpecs.setCrc(NfcFileHelper.parseRegisters(AppUtils.splitHexRows(data))[6]);
        // Calibration words 4 and 5 are gain and offset. Words 0 to 3 are point 1, point 1 offset,
        // point 2 and point 2 offset.
        sensorSpecs.setGain(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[4]);
        sensorSpecs.setOffset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[5]);
        // Register 4 goes through integer division by 10, so a register value of 25 gives
        // calibration method 2.
        sensorSpecs.setCalibrationMethod((NfcFileHelper.parseRegisters(AppUtils.splitHexRows(data))[4])/10);
        sensorSpecs.setPoint2(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[2]);
        sensorSpecs.setPoint1Offset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[1]);
        sensorSpecs.setPoint1(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[0]);
        sensorSpecs.setPoint2Offset(NfcFileHelper.parseWords6(AppUtils.splitHexRows(calibration))[3]);
        sensorData.setPersonalId(NfcFileHelper.bytesToUtf8(Arrays.copyOfRange(customName, 0x01, 0x15)));

        // Stores the calibration method under "checkCalibration" before the details screen opens.
        // apply writes it to disk in the background but updates the in-memory preferences at once.
        SharedPreferences.Editor editor = brandSettings.edit();
        editor.putInt("checkCalibration",sensorSpecs.getCalibrationMethod());
        editor.apply();

        // Only the parsed objects are passed on; the raw buffers and the tag are not sent to the
        // next screen.
        openDetailsActivity(sensorData,sensorSpecs,dependentParameters);

    }

    /**
     * Opens a new activity with the serialized NFC details
     * @param sensorData the sensor Info object
     * @param sensorSpecs the accompanying sensor parameters
     * @param dependentParameters the accompanying limit table
     */

    private void openDetailsActivity(Record.Info sensorData,Record.Params sensorSpecs,LimitTable dependentParameters){

        Intent detailsActivity = new Intent(this,Main2Activity.class);
        Bundle myBundle=new Bundle();
        Gson gsonParser=new Gson();

        // Each object is serialized with Gson into its own string. The receiving screen has to
        // read the keys "sensorDetails", "sensorSpecification" and "sensorCustom" and rebuild the
        // same types.
        String sensorDetails=  gsonParser.toJson(sensorData);
        String parameters    =  gsonParser.toJson(sensorSpecs);
        String customTable   =  gsonParser.toJson(dependentParameters);
        myBundle.putString("sensorDetails",sensorDetails);
        myBundle.putString("sensorSpecification",parameters);
        myBundle.putString("sensorCustom",customTable);
        detailsActivity.putExtras(myBundle);
        startActivity(detailsActivity);

    }

    /**
     * Routes discovered NFC tags to this activity while it is in the foreground.
     */

    private void enableNfcForeground() {

        // FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to this running instance through
        // onNewIntent instead of starting a new copy of the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter[] filters = new IntentFilter[]{};
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);

    }

    /**
     * Disables NFC foreground dispatch.
     */

    private void disableNfcForeground() {

        // Must stay paired with enableNfcForeground: dispatch is on only between onResume and
        // onPause.
        nfcAdapter.disableForegroundDispatch(this);

    }

    /**
     * Opens the file explorer.
     */

    private void resetSettings(){

        // Runs from the positive button of the dialog that the floating action button opens.
        AppUtils.openFileExplorer(this);

    }

    @Override
    public void onBackPressed() {

        // Starts the intent from AppUtils.createHomeIntent and never calls super, so back does not
        // finish this activity.
        startActivity(AppUtils.createHomeIntent());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView brandImage;
        // Assigned before the theme helper and before the switch below, both of which read it.
        brandSettings = getSharedPreferences("BrandSettings",MODE_PRIVATE);

        ActionBar actionBar=getSupportActionBar();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Runs before setContentView, with the adapter already fetched so the NFC check can use
        // it.
        AppUtils.applyThemeToActionBar(brandSettings,this,actionBar,0,getResources(),true);
        //check if NFC is enabled
        AppUtils.showNfcDisabledDialog(nfcAdapter,getResources(),this);

        setContentView(R.layout.activity_main);

        brandImage  =   (ImageView) findViewById(R.id.imageView5);

        // Theme values 0 to 3 and 5 each pick a brand image. Any other value, including 4, leaves
        // the image set by the layout. A missing key reads as 0.
        switch (brandSettings.getInt("theme",0))
        {
            case 0:
                brandImage.setImageResource(R.drawable.icon_scandev_red);
                break;
            case 1:
                brandImage.setImageResource(R.drawable.icon_scandev_blu);
                break;
            case 2:
                brandImage.setImageResource(R.drawable.icon_scandev_green);
                break;
            case 3:
                brandImage.setImageResource(R.drawable.icon_scandev_orange);
                break;
            case 5:
                brandImage.setImageResource(R.drawable.icon_scandev_dark);
                break;
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        TextView welcome=(TextView) findViewById(R.id.textViewWelcome);
        welcome.setText(getResources().getString(R.string.welcome_mainactivity) +" "+ getResources().getString(R.string.app_name));

        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                new MaterialStyledDialog.Builder(MainActivity.this)

                        .setTitle(getResources().getString(R.string.OpenConf_Title))
                        .setDescription(getResources().getString(R.string.OpenConf_description))
                        .setIcon(Integer.valueOf(R.drawable.mimetype_configuration))
                        .setHeaderColor(R.color.colorPrimary)
                        .setPositiveText("Ok")
                        .withDialogAnimation(true)
                        .withDivider(true)
                        .withIconAnimation(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                MainActivity.this.resetSettings();

                            }
                        })
                        .setNegativeText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                dialog.dismiss();

                            }
                        })
                        .show();

            }
        });

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // The tag comes from EXTRA_TAG, which the foreground dispatch set up in
        // enableNfcForeground supplies.
        Tag nfcTag=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String[] availableTechnologies=nfcTag.getTechList();
        int errorMessage;
        // The header read is the first range. Its buffer is reused for the signature check and is
        // later passed on to parseSensorTag.
        byte[] sensorHeader=NfcFileHelper.readBlocks(nfcTag,0x00,0x08,checkCrc,this);

        // The signature check runs only when the header read returned data whose first byte is
        // 0x00. Otherwise code 0x03 is used, which no case below handles, so the toast is the only
        // result.
        if(sensorHeader != null && sensorHeader.length > 0  && sensorHeader[0]==0x00 ){
            errorMessage=NfcFileHelper.checkTagSignature(availableTechnologies,nfcTag,sensorHeader,this);
        }else {

            Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
            errorMessage=0x03;

        }

        // 0 means the tag is readable, 1 opens the incompatible-device screen, and 2 shows an
        // unsupported-technology dialog. Any other code does nothing more.
        switch (errorMessage) {
            case 0:
                // The offsets chain so each read starts where the previous one ends: 0x20+4=0x24,
                // 0x24+3=0x27, 0x27+2=0x29, 0x29+4=0x2D. The first null result shows the
                // read-error toast and skips all later reads.
                byte[] sensorReading=NfcFileHelper.readBlocks(nfcTag,dataOffset,dataLength,checkCrc,this);
                if(sensorReading!=null) {
                    byte[] sensorCalibration = NfcFileHelper.readBlocks(nfcTag, 0x24, 0x03,checkCrc,this);
                    if (sensorCalibration!=null) {
                        byte[] sensorParameter = NfcFileHelper.readBlocks(nfcTag, 0x27, 0x02,checkCrc,this);
                        if (sensorParameter!=null) {
                            byte[] sensorLimits = NfcFileHelper.readBlocks(nfcTag, 0x29, 0x04,checkCrc,this);
                            if (sensorLimits!=null) {
                                byte[] sensorCustomNameAndCheckSum = NfcFileHelper.readBlocks(nfcTag, 0x2D, 0x0A,checkCrc,this);
                                if (sensorCustomNameAndCheckSum!=null) {
                                    // Runs only when all six buffers are non-null.
                                    parseSensorTag(sensorHeader,sensorReading,sensorCalibration,sensorParameter,sensorLimits,sensorCustomNameAndCheckSum,nfcTag);
                                }else{
                                    //error
                                    Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
                                }
                            }else { //error
                                Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
                            }
                        }else { //error
                            Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
                        }
                    }else { //error
                        Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
                    }
                }   else{
                    //error
                    Toast.makeText(getApplicationContext(),R.string.read_err, Toast.LENGTH_SHORT).show();
                }


                break;

            case 1:
                //the device is not compatible
                startActivity(new Intent(getBaseContext(),ErrorDevice.class));
                break;
            case 2:
                //the tag technology is not supported

                new MaterialStyledDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.tech_notsupp))
                        .setCancelable(true)
                        .withIconAnimation(true)
                        .withIconAnimation(true)
                        .setStyle(Style.HEADER_WITH_ICON)
                        .setIcon(Integer.valueOf(R.drawable.ic_warning_white_24dp))
                        .setPositiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                dialog.dismiss();

                            }
                        })
                       .show();

                break;

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is turned off while the activity is paused, so tags are no longer routed here.
        disableNfcForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on every resume, including the first, so a tag read can happen only while
        // this screen is in the foreground.
        enableNfcForeground();
    }
}
