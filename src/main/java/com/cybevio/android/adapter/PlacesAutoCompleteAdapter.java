/*
 * Suggests addresses for a text field by geocoding what the user has typed. The filter's worker
 * calls autocomplete, which makes a blocking HTTP GET and collects each result's formatted
 * address. publishResults then swaps that list in as the adapter's contents. getCount and getItem
 * read only mResultList, so the base adapter's own item list is never used.
 */
package com.cybevio.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions for the location field. The typed text is sent to the same geocode/json
 * endpoint LocationService uses, and every result's formatted_address becomes a suggestion. The
 * row layout must have a TextView as its root.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = PlacesAutoCompleteAdapter.class.getSimpleName();

    /**
     * Replaced as a whole by each filter run that returns results, never appended to.
     */
    private ArrayList<String> mResultList = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int index) {
        return mResultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            /**
             * Runs on the filter's worker thread, so the blocking request is allowed here.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the results empty, with a count of 0.
                if (constraint != null) {
                    ArrayList<String> list = autocomplete(constraint.toString());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty reply keeps the previous suggestions in mResultList and only
                // invalidates the view.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * A failed request or a reply without results gives an empty list.
     */
    private static ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        HashMap map = new HashMap();
        // The typed text is encoded with Uri.encode before it goes into the map that
        // getParamsString turns into the query.
        map.put("address", Uri.encode(input));
        map.put("sensor", "false");
        map.put("key", CybevioApplication.GOOGLE_KEY);
        try {
            // The cybevio.server system property can replace the host; without it the request goes
            // to the Google Maps host.
            URL url = new URL(System.getProperty("cybevio.server", "https://maps.googleapis.com")
                    + "/maps/api/geocode/json?" + ServiceTask.getParamsString(map));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            StringBuilder json = new StringBuilder();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        json.append(line);
                    }
                } finally {
                    in.close();
                }
            } finally {
                con.disconnect();
            }
            // A reply without a "results" array, or an entry without formatted_address, throws;
            // the catch then returns the addresses gathered before that point.
            JSONArray results = new JSONObject(json.toString()).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                resultList.add(results.getJSONObject(i).getString("formatted_address"));
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
        return resultList;
    }
}
