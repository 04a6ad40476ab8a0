/*
 * Shows each LocationType in the history list as one text row, using the platform's single-line
 * list item layout.
 */
package com.cybevio.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cybevio.android.datatypes.LocationType;

import java.util.ArrayList;

/**
 * Rows of the recently chosen locations, one address per row, in the list's order.
 */
public class LocationHistoryAdapter extends ArrayAdapter<LocationType> {

    public LocationHistoryAdapter(Context context, ArrayList<LocationType> history) {
        super(context, android.R.layout.simple_list_item_1, history);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses simple_list_item_1, whose root is a TextView, so the
        // cast holds; the default text is then replaced with the address.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getAddr());
        return view;
    }
}
