/*
 * Shows artists in a RecyclerView with header and footer support. The list given to the
 * constructor only supplies row order and ids; each row is bound with the artist found under that
 * id in the application-wide artist map, shown in new_artists_feed_list_item through
 * NewArtistViewHolder.
 */
package com.cybevio.android.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.viewholder.NewArtistViewHolder;

import java.util.ArrayList;

public class NewArtistFeedAdapter extends RecyclerViewHeaderFooterAdapter {

    private static final String TAG = NewPlacesFeedAdapter.class.getSimpleName();

    public NewArtistFeedAdapter(AppCompatActivity activity, ArrayList<ArtistType> objectTypes) {

        // Kept by reference, so later changes to the caller's list appear after the adapter is
        // notified.
        mDataSet = objectTypes;
        mActivity = activity;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, final int position) {

        NewArtistViewHolder viewHolder = (NewArtistViewHolder) holder;
        ArtistType object = (ArtistType) mDataSet.get(position);
        // The list entry only supplies the id, so the map must hold an artist for every listed id
        // when the row binds.
        ArtistType object1 = (ArtistType) CybevioApplication.getArtistMap(TAG).get(object.getId());
        viewHolder.bindView(object1);
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_artists_feed_list_item, parent, false);
        return new NewArtistViewHolder(v, mActivity);
    }
}
