package com.gz.atnfc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gz.atnfc.R;
import com.gz.atnfc.activity.Main2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains all the information about the device that is in user proximity
 */
public class DeviceInfoFragment extends Fragment {

    /**
     * Labels that will be placed above each field
     */
    public static String[] labels = {"Product Code:", "Product ID:", "Serial Number:", "File Name:", "Personal ID:"};

    /**
     * Values that will be placed on each field
     */
    public static String[] values = new String[5];

    /**
     * Adapter for the simpleListView
     */
    public static SimpleAdapter adapter;

    /**
     * Contains all the info strings
     */
    private static List<Map<String, String>> infoItems;

    /**
     * ListView that refers to the main layout
     */
    private ListView listView;

    /**
     * Swiper to refresh ui component
     */
    SwipeRefreshLayout refreshLayout;

    public DeviceInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Fills the static values and infoItems from Main2Activity.sensorDetails as the getters return
     * them, so null entries are possible until onCreateView rebuilds them.
     */
    public static DeviceInfoFragment newInstance() {
        DeviceInfoFragment fragment = new DeviceInfoFragment();

        //Product code
        values[0] =Main2Activity.sensorDetails.getProductCode();

        //Product ID
        values[1] =Main2Activity.sensorDetails.getProductId();

        //Serial Number
        values[2] =Main2Activity.sensorDetails.getSerialNumber();

        //File Name
        values[3] = Main2Activity.sensorDetails.getFileName();

        //Personalization code
        values[4] = Main2Activity.sensorDetails.getPersonalId();

        //create list to display on the list view
        infoItems = new ArrayList<Map<String, String>>();

        //for to add the items to the list view
        for (int i = 0; i < labels.length; i++) {
            //set up map
            Map<String, String> item = new HashMap<String, String>(4);
            //place the contents to display
            item.put("title", labels[i]);
            // labels and values are parallel arrays: values[i] belongs under labels[i], so both
            // need the same length and order.
            item.put("content", values[i]);
            //add to the list view content
            infoItems.add(item);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //temp variable for the view
        View rootView = inflater.inflate(R.layout.activity_information_device, container, false);

        //Get list view reference
        listView = (ListView) rootView.findViewById(R.id.list);

        //check if the strings are null or not

        //Product code
        if (Main2Activity.sensorDetails.getProductCode() != null) {
            // The getters are read again here, so the view shows the current sensorDetails rather
            // than what newInstance captured.
            values[0] = Main2Activity.sensorDetails.getProductCode();
        } else {
            // An empty string takes the place of null, so the row shows blank content.
            values[0] = "";
        }

        //Product ID
        if (Main2Activity.sensorDetails.getProductId() != null) {
            values[1] = Main2Activity.sensorDetails.getProductId();
        } else {
            values[1] = "";
        }

        //Serial Number
        if (Main2Activity.sensorDetails.getSerialNumber() != null) {
            values[2] = Main2Activity.sensorDetails.getSerialNumber();
        } else {
            values[2] = "";
        }

        //File Name
        if (Main2Activity.sensorDetails.getFileName() != null) {
            values[3] = Main2Activity.sensorDetails.getFileName();
        } else {
            values[3] = "";
        }

        //Personalization code
        if (Main2Activity.sensorDetails.getPersonalId() != null) {
            values[4] = Main2Activity.sensorDetails.getPersonalId();
        } else {
            values[4] = "";
        }

        //create list to display on the list view
        infoItems = new ArrayList<Map<String, String>>();

        //for to add the items to the list view
        for (int i = 0; i < labels.length; i++) {
            //set up map
            Map<String, String> item = new HashMap<String, String>(4);
            //place the contents to display
            item.put("title", labels[i]);
            // The "title" and "content" keys are the ones the adapters below bind to text1 and
            // text2.
            item.put("content", values[i]);
            //add to the list view content
            infoItems.add(item);
        }

        //place the adapter
        adapter = new SimpleAdapter(getContext(), infoItems, android.R.layout.simple_list_item_2, new String[]{"title", "content"},
                new int[]{android.R.id.text1, android.R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Colours are set on every row because simple_list_item_2 carries the platform's
                // default text colours.
                final View lista = super.getView(position, convertView, parent);
                ((TextView) lista.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.MainText));
                final TextView text2 = (TextView) lista.findViewById(android.R.id.text2);
                text2.setTextColor(getResources().getColor(R.color.SecondaryText));
                return lista;
            }
        };
        listView.setAdapter(adapter);

        //refresher
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.infotag_layout);
        // A refresh does not read sensorDetails again. It rebuilds the adapter from the current
        // infoItems after 500 ms.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        return rootView;
    }

    /**
     * Recreate the list adapter after a short delay and stop the refresh animation
     */
    public void refreshList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have left its activity within the delay.
                if (!isAdded()) return;
                //create List View Adapter

                adapter = new SimpleAdapter(getContext(), infoItems, android.R.layout.simple_list_item_2,
                        new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View lista = super.getView(position, convertView, parent);

                        ((TextView) lista.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.MainText));
                        TextView text2 = (TextView) lista.findViewById(android.R.id.text2);
                        // Unlike the adapter built in onCreateView, this one keeps the content
                        // line to one line ending in an ellipsis.
                        text2.setSingleLine(true);
                        text2.setEllipsize(TextUtils.TruncateAt.END);
                        text2.setMaxLines(1);
                        text2.setTextColor(getResources().getColor(R.color.SecondaryText));
                        return lista;
                    }
                };

                //Refresh ui
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Stops the spinner only after the new adapter is set.
                refreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * Recreate the list adapter
     */
    @Override
    public void onResume() {
        // After super.onResume(), the adapter is rebuilt from infoItems with one-line, ellipsized
        // content, replacing the one set in onCreateView.
        super.onResume();

        //create List View Adapter
        adapter = new SimpleAdapter(getContext(), infoItems, android.R.layout.simple_list_item_2, new String[]{"title", "content"},
                new int[]{android.R.id.text1, android.R.id.text2}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View lista = super.getView(position, convertView, parent);

                //settings text color
                ((TextView) lista.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.MainText));

                TextView text2 = (TextView) lista.findViewById(android.R.id.text2);
                text2.setSingleLine(true);
                text2.setEllipsize(TextUtils.TruncateAt.END);
                text2.setMaxLines(1);
                text2.setTextColor(getResources().getColor(R.color.SecondaryText));
                return lista;
            }
        };
        //Refresh ui
        listView.setAdapter(adapter);
    }
}
