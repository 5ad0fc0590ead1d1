/*
 * Adapter for a list of FileEntry items that shows each entry's title and description in a row
 * built from R.layout.listitem.
 */
package com.gz.atnfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gz.atnfc.R;
import com.gz.atnfc.calibration.FileEntry;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<FileEntry>
{

    public ItemAdapter(Context context, int textViewResourceId, List<FileEntry> entryList)
    {
        super(context, textViewResourceId, entryList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. With a null parent,
        // the root layout parameters from the XML are not applied.
        View v = li.inflate(R.layout.listitem, null);
        TextView titleTextView = (TextView)v.findViewById(R.id.title);
        TextView descriptionTextView = (TextView)v.findViewById(R.id.description);
        FileEntry fileEntry = getItem(position);
        titleTextView.setText(fileEntry.getTitle());
        descriptionTextView.setText(fileEntry.getDescription());
        return v;

    }

}
