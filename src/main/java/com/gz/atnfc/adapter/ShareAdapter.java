/*
 * List adapter for FileItem rows, each with a file name, a date and a checkbox. An item's state, 1
 * for checked and 0 for not, is kept in the shared items array, so a recreated row restores its
 * checkbox from it. Checking a box marks the item and shows a snackbar. Its "yes" action shares
 * every checked file from the "AT NFC" folder in external storage through a FileProvider and a
 * chooser.
 */
package com.gz.atnfc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gz.atnfc.R;
import com.gz.atnfc.activity.FileItem;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.Share;

import java.io.File;
import java.util.ArrayList;

public class ShareAdapter extends ArrayAdapter {
    /**
     * Holds the selection state that both the rows and the share action read; the adapter writes
     * it as boxes change.
     */
    FileItem[] items = null;
    Context context;
boolean listenerEnabled=false;
    public ShareAdapter(Context context, FileItem[] items) {
        super(context, R.layout.row_share_list, items);

        this.context = context;
        this.items = items;

    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, because its layout inflater is taken through this cast.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        final View row = inflater.inflate(R.layout.row_share_list, parent, false);

        TextView titleTextView = (TextView) row.findViewById(R.id.titleShare);
        TextView descriptionTextView = (TextView) row.findViewById(R.id.DescriptionShare);
        final CheckBox cb = (CheckBox) row.findViewById(R.id.checkBoxShare);
        // save the position for onCheckListener
        cb.setTag(position);
        titleTextView.setText(items[position].getFileName());
        descriptionTextView.setText(items[position].getDate());

        // The stored state is applied before the listener is attached, so restoring it does not
        // start another share prompt.
        if (items[position].getState() == 1)
        {
            cb.setChecked(true);
        }else{
            cb.setChecked(false);

        }



                if (!listenerEnabled){
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {

// The position comes from the tag and not from the enclosing parameter, so the listener updates
// the item this checkbox was tagged with.
Integer positon=(Integer) compoundButton.getTag();
                        items[positon].setState(1);

                        // The very long duration in milliseconds keeps the prompt on screen far
                        // longer than the standard lengths.
                        Snackbar snackbar = Snackbar.make(row, Main2Activity.resources.getString(R.string.share), 999999999);

                        snackbar .setAction( Main2Activity.resources.getString(R.string.yes) , new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                // Any exception while building the URIs or starting the chooser
                                // ends the share with a message.
                                try {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    shareIntent.setType("*/*");


                                    ArrayList myList = new ArrayList();
                                    File ff = null;
                                    // Walks the first Share.fileList.length items, so items needs
                                    // at least that many entries. Any index error lands in the
                                    // catch below and shows the error toast.
                                    for (int i = 0; i < Share.fileList.length; i++) {
                                        if (items[i].getState()==1) {
                                            // Each checked file is read from "AT NFC" under
                                            // external storage. The authority string must match a
                                            // FileProvider declared for the app, or getUriForFile
                                            // throws.
                                            String path = Environment.getExternalStorageDirectory() + "/AT NFC/" + items[i].getFileName();
                                             ff=new File(path);
                                            Uri Myuri = FileProvider.getUriForFile(getContext(), "com.gz.atnfc.fileprovider", ff);
                                            myList.add(Myuri);
                                        }

                                    }


                                    // All selected URIs go in one ACTION_SEND_MULTIPLE intent, and
                                    // the chooser lets the user pick the receiving app.
                                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, myList);
                                    context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
                                } catch (Exception e){
                                    Toast.makeText(context, Main2Activity.resources.getString(R.string.share_err), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                        snackbar.show();


                    }else{
                        // Unchecking only clears the item's state; no prompt is shown.
                        Integer positon=(Integer) compoundButton.getTag();
                        items[positon].setState(0);
                    }
            }
        });}

        return row;
    }

}
