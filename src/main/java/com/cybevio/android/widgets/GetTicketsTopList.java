/*
 * Builds a horizontal strip of ticket date choices, one text item per GetTicketTopListItem. Item
 * clicks go to the listener registered through setOnClickListener. Each name is split on newlines
 * into a smaller first line and a larger second line. Sizing follows a width rule: if the padded
 * natural widths add up to more than the device width, each item keeps its natural size; otherwise
 * each gets an equal share of the device width.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class GetTicketsTopList extends LinearLayout implements View.OnClickListener {
    private static final String TAG = GetTicketsTopList.class.getSimpleName();
    /**
     * Receives clicks from the items, not from this layout.
     */
    View.OnClickListener mGetTicketsTopListItemListener;

    /**
     * Overridden so the listener reaches the items. Because super is not called, the container
     * itself never gets this listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mGetTicketsTopListItemListener = listener;
    }


    public GetTicketsTopList(Context context) {
        super(context);
    }

    public GetTicketsTopList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetTicketsTopList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GetTicketsTopList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View createFilterView(String item, int pos) {
        TextView filter = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.book_ticket_item_layout, null);
        // Only the first two pieces are used; e.g. "Sat\n12" gives "Sat" and "12".
        String[] day = item.split("\\n");

        int textSize1 = getResources().getDimensionPixelSize(R.dimen.textsize14);
        int textSize2 = getResources().getDimensionPixelSize(R.dimen.textsize16);

        SpannableString span1 = new SpannableString(day[0] + "\n");
        // The span covers the first piece but not the newline appended after it.
        span1.setSpan(new AbsoluteSizeSpan(textSize1), 0, day[0].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span2 = new SpannableString(day[1]);
        span2.setSpan(new AbsoluteSizeSpan(textSize2), 0, day[1].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Example: the result reads "Sat", a line break, then " 12", with the second part in the
        // larger size.
        CharSequence finalText = TextUtils.concat(span1, " ", span2);
        filter.setText(finalText);
        // The index tag identifies the tapped item for the listener.
        filter.setTag(pos);
        filter.setGravity(Gravity.CENTER);

        filter.setOnClickListener(this);
        return filter;
    }

    public void updateView(ArrayList<GetTicketTopListItem> toplist, int color) {
        removeAllViews();
        int width = DeviceConfiguration.mDeviceScreenWidth;
        // Returns after clearing, which leaves an empty strip and avoids a division by zero below.
        if (toplist.size() == 0) {
            return;
        }
        View[] layout = new View[toplist.size()];
        int measured_width = 0;

        int i = 0;
        for (i = 0; i < layout.length; i++) {
            layout[i] = createFilterView(toplist.get(i).getName(), i);
            layout[i].measure(0, 0);
            // Adds 30 times DeviceConfiguration.DPI of padding per item to the total that is
            // compared with the device width.
            measured_width += layout[i].getMeasuredWidth() + 30 * DeviceConfiguration.DPI;
        }
        Logger.log(TAG, "Measured width " + measured_width + " Device width " + width);

        if (measured_width > width) {
            // wider than the screen: each item keeps its measured size plus padding
            for (i = 0; i < layout.length; i++) {
                addView(layout[i], layout[i].getMeasuredWidth() + 30 * DeviceConfiguration.DPI,
                        layout[i].getMeasuredHeight() + 15 * DeviceConfiguration.DPI);
            }

        } else {
            // Example: a 720 px wide device with 4 items gives 180 px each, with weight 1.
            int perItemWidht = width / layout.length;

            for (i = 0; i < layout.length; i++) {
                layout[i].setLayoutParams(
                        new LayoutParams(perItemWidht,
                                layout[i].getMeasuredHeight() + 15 * DeviceConfiguration.DPI, 1));
                addView(layout[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        mGetTicketsTopListItemListener.onClick(v);
    }


    /**
     * Plain holder for one entry: a display name and a list of start times. createFilterView reads
     * a second line, so the name is expected to contain a newline.
     */
    public static class GetTicketTopListItem {
        String name;
        ArrayList<Long> start_time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Long> getStart_time() {
            return start_time;
        }

        public void setStart_time(ArrayList<Long> start_time) {
            this.start_time = start_time;
        }

    }
}
