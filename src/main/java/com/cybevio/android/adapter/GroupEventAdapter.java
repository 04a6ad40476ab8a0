/*
 * Supplies one ViewPager page per GroupEvent, showing its start and end times, an RSVP icon and
 * text, and calendar controls. instantiateItem builds and adds each page and also stretches the
 * pager to the tallest page measured so far, while destroyItem removes the page view. Clicks on
 * the calendar and RSVP controls all go to the adapter, which forwards them to the listener set
 * through setOnItemClickListener, if there is one.
 */
package com.cybevio.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.GroupEvent;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class GroupEventAdapter extends PagerAdapter implements  View.OnClickListener{

    ArrayList<GroupEvent> mGroupEventList;
    Context mContext;
    LayoutInflater mLayoutInflater;
    View.OnClickListener mOnItemClickListener;
    /**
     * Height in pixels of the tallest page seen so far. It starts at 0 and only ever grows.
     */
    int height;

    public void setOnItemClickListener(View.OnClickListener listener){
        mOnItemClickListener = listener;
    }

    public GroupEventAdapter(Context context,ArrayList<GroupEvent> group_event_list) {
        mGroupEventList = group_event_list;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        height=0;
    }

    @Override
    public int getCount() {
        return mGroupEventList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return (LinearLayout) view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final View itemView = mLayoutInflater.inflate(R.layout.group_event_page__list_item_layout, container, false);


        TextView tv_event_start = (TextView) itemView.findViewById(R.id.tv_event_time_start);
        TextView tv_event_end = (TextView) itemView.findViewById(R.id.tv_event_time_end);
        itemView.findViewById(R.id.iv_calendar).setOnClickListener(this);
        itemView.findViewById(R.id.tv_calendar).setOnClickListener(this);


        ImageView iv_rsvp = (ImageView) itemView.findViewById(R.id.iv_rsvp_icon);
        // Status 0 shows the add icon, and every other status, including values getRsvpText does
        // not name, shows the yes icon.
        if(mGroupEventList.get(position).getRsvpstatus()==0) {
            iv_rsvp.setImageResource(R.drawable.rsvp_add);
        }else {
            iv_rsvp.setImageResource(R.drawable.rsvp_yes);
        }

        TextView rsvp_status = (TextView) itemView.findViewById(R.id.tv_rsvp_status);
        rsvp_status.setText(getRsvpText(mGroupEventList.get(position)));

        iv_rsvp.setOnClickListener(this);
        rsvp_status.setOnClickListener(this);

        // The end-time row is hidden when the value is null, the literal string "null" or empty.
        // The parent of the text view is toggled rather than the text alone.
        if(mGroupEventList.get(position).getEnd_time()!=null && !mGroupEventList.get(position).getEnd_time().equals("null") && mGroupEventList.get(position).getEnd_time().length()>0){
            View v= (View)tv_event_end.getParent();
            v.setVisibility(View.VISIBLE);
            tv_event_end.setText(mGroupEventList.get(position).getEnd_time());
        }else{
            View v = (View)tv_event_end.getParent();
            v.setVisibility(View.GONE);
        }

        // Start time uses the same checks except the length test, so an empty string still shows
        // an empty row.
        if(mGroupEventList.get(position).getStart_time()!=null && !mGroupEventList.get(position).getStart_time().equals("null")) {
            tv_event_start.setText(mGroupEventList.get(position).getStart_time());
            View v = (View) tv_event_start.getParent();
            v.setVisibility(View.VISIBLE);
        }else{
            View v = (View)tv_event_start.getParent();
            v.setVisibility(View.GONE);
        }

        // The display is used only by the log line below.
        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // grow the pager to fit the tallest page
        itemView.measure(View.MeasureSpec.makeMeasureSpec(DeviceConfiguration.mDeviceScreenWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        Logger.log("DebugUser", "item view height  " + itemView.getMeasuredHeight()+", "+display.getWidth());
        // Pages are measured at the device screen width. For example, pages measuring 300, 450 and
        // then 400 px set the pager to 300, then 450, and leave it at 450.
        if (height < itemView.getMeasuredHeight()) {
            container.getLayoutParams().height = itemView.getMeasuredHeight();
            height = itemView.getMeasuredHeight();
        }
        container.addView(itemView);

        return itemView;
    }

    /**
     * Maps 1, 2 and 3 to May be, Going and Interested, while 0 and any other value give RSVP.
     */
    private String getRsvpText(GroupEvent schedule){
        String rsvptext = "RSVP";
        if(schedule.getRsvpstatus() == 1)
            rsvptext = "May be";
        else if(schedule.getRsvpstatus() == 2)
            rsvptext = "Going";
        else if(schedule.getRsvpstatus() == 3)
            rsvptext = "Interested";

        return rsvptext;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, and the forwarded view is the tapped
        // control rather than the page.
        if(mOnItemClickListener!=null)
            mOnItemClickListener.onClick(v);
    }
}
