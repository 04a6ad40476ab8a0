package com.cybevio.android.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base of the feed adapters: an optional header view at position 0, the rows of mDataSet, and an
 * optional footer view at the last position. Subclasses set mActivity and mDataSet, inflate their
 * row in createObjectView and bind it in bindView, which receives the index into mDataSet, not the
 * adapter position. setHeader and setFooter only store the view; callers call
 * notifyDataSetChanged themselves.
 */
public abstract class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * viewType values returned by getItemViewType and matched in onCreateViewHolder.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_FOOTER = 1;
    static final int TYPE_ITEM = 2;

    protected AppCompatActivity mActivity;
    protected ArrayList<?> mDataSet;

    View mHeader;
    View mFooter;

    /**
     * Passing null removes the header.
     */
    public void setHeader(View header) {
        mHeader = header;
    }

    public void setFooter(View footer) {
        mFooter = footer;
    }

    protected abstract RecyclerView.ViewHolder createObjectView(ViewGroup parent);

    protected abstract void bindView(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new VHHeaderFooter(mHeader);
        } else if (viewType == TYPE_FOOTER) {
            return new VHHeaderFooter(mFooter);
        }
        return createObjectView(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a header, position 0 is the header, so data index = position - 1. Example:
        // position 3 binds mDataSet[2].
        if (getItemViewType(position) == TYPE_ITEM) {
            bindView(holder, mHeader != null ? position - 1 : position);
        }
    }

    /**
     * Data rows plus one slot each for a header and a footer when they are set. Example: 5 rows
     * with both set gives 7.
     */
    @Override
    public int getItemCount() {
        return mDataSet.size() + (mHeader != null ? 1 : 0) + (mFooter != null ? 1 : 0);
    }

    /**
     * Header is checked first. So with a header, a footer and no data, position 0 is the header
     * and position 1 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeader != null) return TYPE_HEADER;
        if (position == getItemCount() - 1 && mFooter != null) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    static class VHHeaderFooter extends RecyclerView.ViewHolder {
        VHHeaderFooter(View itemView) {
            super(itemView);
        }
    }
}
