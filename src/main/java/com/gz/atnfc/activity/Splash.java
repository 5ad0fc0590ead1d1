/*
 * Startup screen that first checks that the device has an NFC adapter. Without one, it shows a
 * dialog that cannot be cancelled, and its OK button closes the app's entry point. With NFC, first
 * launch seeds default brand settings into "BrandSettings". If the "AT NFC" folder does not yet
 * exist on external storage, it is created and two default record files are written into it. A
 * 2-second timer then opens MainActivity and finishes the splash.
 */
package com.gz.atnfc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;

import com.gz.atnfc.R;
import com.gz.atnfc.util.AppUtils;

import java.io.File;

public class Splash extends Activity {
    private CountDownTimer countDownTimer;

    @Override
    public void onBackPressed() {
        // Stops the pending launch so MainActivity does not open after the user has backed out of
        // the splash.
        countDownTimer.cancel();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences brandPreferences = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        // Get the default NFC adapter of the device
        NfcManager nfcManager = (NfcManager) getBaseContext().getSystemService(Context.NFC_SERVICE);
        // getDefaultAdapter returns null when the device has no NFC hardware, which selects the
        // warning branch below.
        NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();

        //Check if NFC module is supported on the device
        if(mNfcAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(getResources().getString(R.string.WARNING_noNFC));
            alertDialog.setMessage(getResources().getString(R.string.no_NFCdetected));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Because the dialog cannot be cancelled, OK is the only way to dismiss it, and OK
            // also finishes the activity.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            // The "init" flag defaults to 0 on a fresh install, so these defaults are written once
            // and never overwrite later user changes.
            if (brandPreferences.getInt("init",0) != 1) {
                SharedPreferences.Editor editor = brandPreferences.edit();
                editor.putString("companyName", "Example Devices Inc");
                editor.putString("appName", "ATT");
                editor.putInt("theme",4);   //default theme
                editor.putInt("corf", 0); //default temperature unit
                editor.putInt("init",1);
                // apply() saves in the background without blocking onCreate.
                editor.apply();
            }
            // Create AT NFC folder for records
            File myFolder = new File(Environment.getExternalStorageDirectory(), "/AT NFC");
            // The default records are written only when the folder is new. If the folder exists
            // but its files were removed, they are not recreated.
            if (!myFolder.exists()) {
                myFolder.mkdirs();
                // default records
                String Settings1[]= {"ATT1----P10000----","0000","1","0","0","0","0","0","0",
                        "4000","20000","-2000","8000","256","10000","0","0","20","-2000","0","8000","0"};
                String Settings2[]= {"ATT1----TK0000----","0001","1","0","0","0","0","2","4",
                        "4000","20000","-2000","13400","544","10000","0","0","20","-2000","0","13400","0"};
                AppUtils.writeRecordFile(this,Settings1);
                AppUtils.writeRecordFile(this,Settings2);
            }
            // Show splash screen
            countDownTimer = new CountDownTimer(2000, 1000) {

                // Only onFinish matters, so the 1000 ms tick interval has no effect.
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Intent startMain = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(startMain);
                    // Finishing the splash removes it from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                }
            }.start();
        }
    }
}
