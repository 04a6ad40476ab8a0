/*
 * Shows places in a RecyclerView with header and footer support. Row order and ids come from the
 * constructor's list, and each row binds the place stored under that id in the application-wide
 * place map, laid out in new_places_feed_list_item by NewPlaceViewHolder.
 */
package com.cybevio.android.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.viewholder.NewPlaceViewHolder;

import java.util.ArrayList;

public class NewPlacesFeedAdapter extends RecyclerViewHeaderFooterAdapter {

    private static final String TAG = NewPlacesFeedAdapter.class.getSimpleName();
    ArrayList<ObjectType> mEventList;

    public NewPlacesFeedAdapter(AppCompatActivity activity, ArrayList<PlaceType> objectTypes) {

        mDataSet = objectTypes;
        mActivity = activity;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, final int position) {

        NewPlaceViewHolder viewHolder = (NewPlaceViewHolder) holder;
        PlaceType object = (PlaceType) mDataSet.get(position);
        // The id from the list is the lookup key; the entry itself is not bound, so the place map
        // must already contain it.
        PlaceType object1 = (PlaceType) CybevioApplication.getPlaceMap(TAG).get(object.getId());
        viewHolder.bindView(object1);
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_places_feed_list_item, parent, false);
        return new NewPlaceViewHolder(v, mActivity);
    }
}
