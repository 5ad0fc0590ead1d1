/*
 * Builds its list once in onCreate from two parallel string arrays in the intent, FileList and
 * DateList, where entry i of each describes the same file. A tap passes the name to openRecord.
 * That method validates the file with NfcFileHelper.checkFormat, loads it into fresh record
 * objects and starts Main2Activity with them as JSON. This screen is not finished on success, so
 * back returns to the list.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gz.atnfc.R;
import com.gz.atnfc.adapter.ItemAdapter;
import com.gz.atnfc.calibration.FileEntry;
import com.gz.atnfc.calibration.LimitTable;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the record files named by the launching intent with their dates, and opens the one tapped
 * in Main2Activity. With no file it shows the empty-state layout.
 */
public class FileExplorer extends AppCompatActivity {

    /**
     * Read in onCreate and kept because openRecord passes it to loadRecordFile.
     */
    private SharedPreferences brandPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandPreferences = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        final String[] fileList = getIntent().getStringArrayExtra("FileList");
        // DateList is null only when the folder is missing, and then FileList is empty.
        String[] dateList = getIntent().getStringArrayExtra("DateList");

        if (fileList.length > 0) {
            ArrayList<FileEntry> entries = new ArrayList<>();
            for (int i = 0; i < fileList.length; i++) {
                // dateList must have at least as many entries as fileList, since both are indexed
                // by the same i.
                entries.add(new FileEntry(fileList[i], dateList[i]));
            }
            ListView listView = new ListView(this);
            listView.setAdapter(new ItemAdapter(this, R.layout.listitem, entries));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter rows follow fileList order, so the tapped position indexes the
                    // name directly.
                    openRecord(fileList[position]);
                }
            });
            setContentView(listView);
        } else {
            setContentView(R.layout.activity_file_explorer_empty);
        }
        // Applied after whichever content view was set, so both the list and the empty layout get
        // the themed bar.
        AppUtils.applyThemeToActionBar(brandPreferences, this, getSupportActionBar(), 0, getResources(), false);
        setTitle(getResources().getString(R.string.OpenConf_Title));
    }

    /**
     * A valid file is loaded and sent to Main2Activity with the same extras MainActivity sends
     * for a tag; otherwise a toast tells why and the list stays.
     */
    private void openRecord(String fileName) {
        // 0 means valid and 1 that the file could not be read. Any other code means it breaks a
        // format rule.
        switch (NfcFileHelper.checkFormat(fileName)) {
            case 0:
                Record.Info sensorData = new Record.Info();
                Record.Params sensorSpecs = new Record.Params();
                LimitTable dependentParameters = new LimitTable();
                // The custom limit table is not taken from the file; a freshly reset table is
                // sent.
                dependentParameters.reset();
                // Fills sensorData and sensorSpecs in place from the file.
                AppUtils.loadRecordFile(fileName, sensorData, sensorSpecs, brandPreferences);

                Gson gsonParser = new Gson();
                Intent detailsActivity = new Intent(this, Main2Activity.class);
                detailsActivity.putExtra("sensorDetails", gsonParser.toJson(sensorData));
                detailsActivity.putExtra("sensorSpecification", gsonParser.toJson(sensorSpecs));
                detailsActivity.putExtra("sensorCustom", gsonParser.toJson(dependentParameters));
                startActivity(detailsActivity);
                break;
            case 1:
                Toast.makeText(this, R.string.file_read_err, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.file_not_valid, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
