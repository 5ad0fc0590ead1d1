/*
 * Lists files passed in by the launching intent so the user can pick one to share. File names and
 * creation dates come from the "FileList" and "DateList" extras. Each pair is wrapped in a
 * FileItem with state 0, and the array goes to ShareAdapter. When the list is empty, an
 * empty-explorer layout is shown instead. Both branches theme the action bar from the
 * "BrandSettings" preferences and set the same title.
 */
package com.gz.atnfc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.gz.atnfc.R;
import com.gz.atnfc.adapter.ShareAdapter;
import com.gz.atnfc.util.AppUtils;

public class Share extends AppCompatActivity {
    public static String[] fileList = {};
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //load preference of brand settings
        SharedPreferences brandPreferences = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        Intent intent = getIntent();

        //retrieve a string array containing the file names
        fileList = intent.getStringArrayExtra("FileList");
        //retrieve a string array containing the creation date of the files
        String[] dateCreation = intent.getStringArrayExtra("DateList");

        // The intent must carry "FileList", because its length is read here without a null check.
        if (fileList.length > 0) {

            setContentView(R.layout.activity_share);

            AppUtils.applyThemeToActionBar(brandPreferences,this,getSupportActionBar(),0,getResources(),false);

            setTitle(getResources().getString(R.string.share_title));

            ListView shareListView = (ListView) findViewById(R.id.listShare);

            FileItem fileItems[] = new FileItem[fileList.length];

            for (int i=0; i<fileList.length; i++){
                // Name i is paired with date i, so "DateList" needs at least as many entries as
                // "FileList".
                fileItems[i] = new FileItem(fileList[i],dateCreation[i],0);
            }

            ShareAdapter shareAdapter = new ShareAdapter(this, fileItems);
            shareListView.setAdapter(shareAdapter);

        } else {

            setContentView(R.layout.activity_file_explorer_empty);

            AppUtils.applyThemeToActionBar(brandPreferences,this,getSupportActionBar(),0,getResources(),false);

            setTitle(getResources().getString(R.string.share_title));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button closes this screen; super still handles the item afterwards.
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
