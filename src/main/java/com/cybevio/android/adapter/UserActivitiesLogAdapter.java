/*
 * Fills the row part of a RecyclerViewHeaderFooterAdapter with UserActivitiy entries: it inflates
 * the row layout and binds one entry per row. The listener is handed to every
 * UserActivityLogViewHolder for tap handling.
 */
package com.cybevio.android.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.viewholder.UserActivityLogViewHolder;

import java.util.ArrayList;

public class UserActivitiesLogAdapter extends RecyclerViewHeaderFooterAdapter
{
    UserActivitiesLogAdapterListner mListener;

    public UserActivitiesLogAdapter(AppCompatActivity activity, ArrayList<UserActivitiy> dataset, UserActivitiesLogAdapterListner listner)
    {
        // mActivity and mDataSet are fields of the base class, which uses them when inflating and
        // binding rows.
        this.mActivity = activity;
        this.mDataSet = dataset;
        this.mListener = listner;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position)
    {
        UserActivityLogViewHolder viewHolder = (UserActivityLogViewHolder) holder;
        // The position is used directly as the list index, and the cast requires every entry in
        // mDataSet to be a UserActivitiy.
        UserActivitiy activitiy = (UserActivitiy) mDataSet.get(position);
        // The entry is stored on the holder before bindView fills the row.
        viewHolder.setObject(activitiy);
        viewHolder.bindView(activitiy);
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent)
    {
        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.user_activity_logs_item, parent, false);
        return new UserActivityLogViewHolder(itemview, mActivity, mListener);
    }

    public static interface UserActivitiesLogAdapterListner
    {

        public void onTapped(UserActivitiy userActivity);
    }
}
