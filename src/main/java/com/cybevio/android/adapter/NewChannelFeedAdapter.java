/*
 * Shows event topics in a RecyclerView with header and footer support. The constructor's list
 * gives row order and ids, while each row binds the topic stored under that id in the
 * application-wide topics map, shown in new_channel_feed_list_item through NewChannelViewHolder.
 */
package com.cybevio.android.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.viewholder.NewChannelViewHolder;

import java.util.ArrayList;

public class NewChannelFeedAdapter extends RecyclerViewHeaderFooterAdapter {

    private static final String TAG = NewPlacesFeedAdapter.class.getSimpleName();

    public NewChannelFeedAdapter(AppCompatActivity activity, ArrayList<EventTopics> objectTypes) {

        mDataSet = objectTypes;
        mActivity = activity;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, final int position) {

        NewChannelViewHolder viewHolder = (NewChannelViewHolder) holder;
        EventTopics object = (EventTopics) mDataSet.get(position);
        // Unlike the artist and place lookups, this map getter takes no tag argument; the shared
        // map must already hold every listed id.
        EventTopics object1 = (EventTopics) CybevioApplication.getEventTopicsMap().get(object.getId());
        viewHolder.bindView(object1);
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_channel_feed_list_item, parent, false);
        return new NewChannelViewHolder(v, mActivity);
    }
}
