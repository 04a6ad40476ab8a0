/*
 * Lays out a horizontal strip of clickable text filters, one per top-list item, and forwards each
 * click to a single registered listener. updateView rebuilds every child and measures each item at
 * its natural size. If the padded total is wider than the screen, each item keeps that size;
 * otherwise the screen width is shared equally. Each item carries its index as its tag and a
 * ScrollOffset under a keyed tag, and initializeScollOffset resets that offset on all children.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ScrollOffset;
import com.cybevio.android.datatypes.TopListItem;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

public class FilterView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = FilterView.class.getSimpleName();
    private LayoutInflater mInflater;
    OnFilterClickListener mOnFilterClickListener;

    /**
     * Pixel count for one dp, used to scale the fixed paddings below.
     */
    int mPixelPerDp;
    int mColor;

    /**
     * Typeface applied to every item; it is created in the two-argument constructor.
     */
    Typeface normal;

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        mOnFilterClickListener = listener;
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.log(TAG, "FilterView Initialized");
        mPixelPerDp = AppUtils.convertDpToPixel(context, 1);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Logger.log(TAG, "FilterView Initialized");
        mPixelPerDp = AppUtils.convertDpToPixel(context, 1);
        normal = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public FilterView(Context context) {
        super(context, null);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createFilterView(TopListItem item, int pos) {
        // Inflated without a parent, so the item's size comes from the params set in updateView.
        TextView filter = (TextView) mInflater.inflate(R.layout.filter_item_layout, null);
        filter.setText(item.getLabel());
        // The index tag lets the click listener tell which filter was tapped.
        filter.setTag(pos);

        filter.setTypeface(normal);
        // Per-item scroll state is stored under a resource-id key so it doesn't clash with the
        // plain index tag.
        filter.setTag(R.string.scroll, new ScrollOffset());

        AppUtils.setToplistItemBackground(filter, mColor, 3 * mPixelPerDp);
        filter.setOnClickListener(this);
        return filter;
    }

    public void updateView(TopListItem[] toplist, int color) {
        removeAllViews();
        int width = AppUtils.getScreenWidthHeight(CybevioApplication.mContext).x;
        View[] layout = new View[toplist.length];
        int measured_width = 0;
        mColor = color;

        int i = 0;
        for (i = 0; i < layout.length; i++) {
            layout[i] = createFilterView(toplist[i], i);
            // A zero measure spec is UNSPECIFIED with size 0, so each item reports its natural
            // width and height.
            layout[i].measure(0, 0);
            // Each item adds 30 dp of horizontal padding to the running total, which is then
            // compared with the screen width.
            measured_width += layout[i].getMeasuredWidth() + 30 * mPixelPerDp;
        }
        Logger.log(TAG, "Measured width " + measured_width + " Device width " + width);

        if (measured_width > width) {
            // wider than the screen: each item keeps its measured size plus padding
            for (i = 0; i < layout.length; i++) {
                addView(layout[i], layout[i].getMeasuredWidth() + 30 * mPixelPerDp,
                        layout[i].getMeasuredHeight() + 15 * mPixelPerDp);
            }

        } else if (layout.length > 0) {
            // Example: a 1080 px screen with 3 items gives 360 px each, with weight 1. The length
            // check above keeps an empty array from dividing by zero here.
            int perItemWidht = width / layout.length;

            for (i = 0; i < layout.length; i++) {
                layout[i].setLayoutParams(
                        new LayoutParams(perItemWidht,
                                layout[i].getMeasuredHeight() + 15 * mPixelPerDp, 1));
                addView(layout[i]);
            }
        }
    }

    /**
     * Sets offset and position to zero on every child's ScrollOffset. It relies on each child
     * having been built by createFilterView.
     */
    public void initializeScollOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            ScrollOffset offset = (ScrollOffset) getChildAt(i).getTag(R.string.scroll);
            offset.offset = 0;
            offset.pos = 0;
        }
    }

    @Override
    public void onClick(View v) {
        mOnFilterClickListener.onFilterClick(v);
    }

    public interface OnFilterClickListener {
        void onFilterClick(View v);
    }
}
