/*
 * Shows events in a RecyclerView with header and footer support. Each list entry is replaced by
 * what CybevioApplication.getObject returns for it before binding, and rows use
 * new_event_feed_list_item with NewEventViewHolder.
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
import com.cybevio.android.viewholder.NewEventViewHolder;

import java.util.ArrayList;

/**
 * Event feed. Each list entry is resolved through CybevioApplication.getObject before binding.
 */
public class NewEventFeedAdapter extends RecyclerViewHeaderFooterAdapter {

    ArrayList<ObjectType> mEventList;

    public NewEventFeedAdapter(AppCompatActivity activity, ArrayList<ObjectType> objectTypes) {

        mDataSet = objectTypes;
        mActivity = activity;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, final int position) {

        NewEventViewHolder viewHolder = (NewEventViewHolder) holder;
        ObjectType object = (ObjectType) mDataSet.get(position);
       // The holder never sees the raw list entry, only the resolved object.
       ObjectType object1 = CybevioApplication.getObject(object);
        viewHolder.bindView(object1);
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_event_feed_list_item, parent, false);
        // This holder's constructor also receives the parent ViewGroup, unlike the other feed
        // holders.
        return new NewEventViewHolder(v, parent, mActivity);
    }
}
