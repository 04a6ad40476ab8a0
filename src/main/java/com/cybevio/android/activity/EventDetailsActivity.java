/*
 * Shows one event together with its group events as swipeable pages, with the header, the
 * more-info row and the action handlers all following the selected page. getExtras rebuilds
 * mObject from the intent's JSON. setGroupDetails then puts a GroupEvent copy of mObject at index
 * 0 of mGroupEventList, followed by the object's group events, and attaches that list to
 * mViewPager. It therefore needs both mObject and the pager from initializeComponents to be set.
 * Each calendar, RSVP, ticket and review handler looks up mGroupEventList at
 * mViewPager.getCurrentItem(), so list index and pager position must stay equal.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.GroupEventAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GroupEvent;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.CustomScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity manages everything that is shown in the event details screen
 */

public class EventDetailsActivity extends CybevioEventDetailActivity {

    static String TAG = EventDetailsActivity.class.getSimpleName();

    /**
     * Backing list for the pager. Index 0 is the copy made by cloneEvent, and the rest come from
     * mObject.getGroupevents().
     */
    ArrayList<GroupEvent> mGroupEventList = new ArrayList<GroupEvent>();

    ViewPager mViewPager;

    GroupEventAdapter mAdapter;

    /**
     * Integer request codes, each distinct, for tagging service calls. logTicketUrl passes
     * LOG_TICKET_URL to its ServiceTask.
     */
    static final int TOGGLE_SAVED = 1;

    static final int CHECK_ARTIST = 2;

    static final int LOG_TICKET_URL = 3;

    static final int TOGGLE_CAL = 4;

    static final int CHECK_PEOPLE = 5;

    static final int LOG_EVENT_STATUS = 6;

    static final int VIEW_IN_MAP = 7;

    static final int GET_DIRECTION = 8;

    static final int PROMOTE_EVENT = 9;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shortlist icon whenever the screen comes back to the foreground, as
        // setEventDetails also does on every page change.
        updateshortListIcon();
    }

    @Override
    public void initializeComponents() {
        super.initializeComponents();
        // The pager must be found here, before setGroupDetails attaches the adapter and listeners
        // to it.
        mViewPager = (ViewPager) findViewById(R.id.viewpager_groupevents);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fills the header from the entry at pos, which must be a valid index into mGroupEventList. It
     * is called with 0 when the pages are first built and again on every page selection.
     */
    private void setEventDetails(int pos) {

        GroupEvent groupEvent = mGroupEventList.get(pos);
        TextView event_title = (TextView) findViewById(R.id.tv_event_title);
        event_title.setText(groupEvent.getName());
        // Keeps the second title view in step with the main title.
        mTvEventNameMoving.setText(groupEvent.getName());


        TextView venue = (TextView) findViewById(R.id.tv_group_event_venue);
        venue.setText(groupEvent.getVenue_name() + " " + groupEvent.getAddress());

        TextView address = (TextView) findViewById(R.id.tv_group_event_address);
        address.setText(groupEvent.getAddr());

        updateshortListIcon();

        // Any non-null ticket URL, even an empty one, shows the row and routes its clicks to this
        // activity.
        if (groupEvent.getTicketurl() != null) {
            findViewById(R.id.more_info_view).setVisibility(View.VISIBLE);
            findViewById(R.id.more_info_view).setOnClickListener(this);
        } else {
            findViewById(R.id.more_info_view).setVisibility(View.GONE);
        }


    }

    /**
     * Builds the page list, adapter, touch handling and page listener. A null group list becomes
     * an empty one, so the list always holds at least the main event at index 0.
     */
    private void setGroupDetails() {
        mGroupEventList = mObject.getGroupevents();
        if (mGroupEventList == null) {
            mGroupEventList = new ArrayList<>();
        }
        // Inserting at 0 makes the main event the first page, which matches the pager's starting
        // position and the setEventDetails(0) call below.
        mGroupEventList.add(0, cloneEvent(mObject));

        mAdapter = new GroupEventAdapter(this, mGroupEventList);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Item clicks inside the pages are delivered to this activity.
        mAdapter.setOnItemClickListener(this);

        setEventDetails(0);

        final GestureDetector mGestureDetector = new GestureDetector(this, new CustomScrollView.XScrollDetector());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A horizontal gesture only stops mScrollView from intercepting touches when there
                // is more than one page. Because of the short-circuit, a single-page screen never
                // feeds the detector. Returning false lets the pager still handle the event
                // itself.
                boolean response = mGroupEventList.size() > 1 && mGestureDetector.onTouchEvent(event);
                mScrollView.requestDisallowInterceptTouchEvent(response);
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Each newly selected page refreshes the title, venue, address and more-info row.
                setEventDetails(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Sends a GET "logTicketUrl" request carrying the event's euid as a string and expecting an
     * ApiStatus, with this activity as the callback. Its result method is empty, and error shows a
     * toast.
     */
    private void logTicketUrl(GroupEvent event) {

        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", "" + event.getEuid());

        ServiceTask task = new ServiceTask("logTicketUrl", map, ApiStatus.class,
                ServiceTask.ServiceReqeustType.GET, LOG_TICKET_URL, this);
        task.execute();
    }

    @Override
    protected void handleMoreInfoAction() {
        // Uses the visible page rather than mObject, so both the log and the opened ticket page
        // belong to the event the user swiped to.
        int pos = mViewPager.getCurrentItem();
        logTicketUrl(mGroupEventList.get(pos));
        Intent intent = CustomWebBrowser.createIntent(this, mGroupEventList.get(pos).getTicketurl(), "TICKET INFO");
        // Colors the browser's action bar to match this screen.
        intent.putExtra("actionbarcolor", ContextCompat.getColor(this, R.color.event_detail_backgroud));
        startActivity(intent);
    }

    private boolean hasBookTrue() {
        // True only when the visible page's booktrue equals 1.
        return mGroupEventList.get(mViewPager.getCurrentItem()).getBooktrue() == 1;
    }

    @Override
    void setUpComponents() {
        super.setUpComponents();

        // Any exception while building the pages is caught and discarded, so the activity stays
        // open with whatever setup finished before the throw.
        try {
            setGroupDetails();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void updateMoreInfoView() {

        if ((mObject.getTicketurl() != null && !mObject.getTicketurl().isEmpty())
                || (mObject.getSourcedisplay() != null && !mObject.getSourcedisplay().isEmpty())) {
            findViewById(R.id.more_info_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.more_info_view).setVisibility(View.GONE);
        }

        TextView sourcedisplay = (TextView) findViewById(R.id.tv_source_link);
        TextView sourceurl = (TextView) findViewById(R.id.tv_source_url);

        if (mObject.getTicketurl() != null && !mObject.getTicketurl().isEmpty()) {
            sourceurl.setText("Ticket Info");
            findViewById(R.id.iv_more_info).setVisibility(View.VISIBLE);
            sourceurl.setVisibility(View.VISIBLE);
            sourceurl.setOnClickListener(this);
        } else {
            findViewById(R.id.iv_more_info).setVisibility(View.GONE);
            sourceurl.setVisibility(View.GONE);
        }

        if (mObject.getSourcedisplay() != null && !mObject.getSourcedisplay().isEmpty()) {
            sourcedisplay.setText(mObject.getSourcedisplay());
            sourcedisplay.setVisibility(View.VISIBLE);
        } else {
            sourcedisplay.setVisibility(View.GONE);
        }
    }

    @Override
    void setUpVariables() {
        super.setUpVariables();
    }

    /**
     * Copies the main object's fields into a GroupEvent so it can act as page 0. getVenueinfo()
     * must be non-null, because the venue name and first address line are read from it; these two
     * default to "" when null.
     */
    private GroupEvent cloneEvent(ObjectType mEvent) {
        GroupEvent current_event = new GroupEvent();

        current_event.setName(mEvent.getName());
        current_event.setVenue_name(mEvent.getVenueinfo().getVenue_name() != null ? mEvent.getVenueinfo().getVenue_name() : "");
        current_event.setAddress(mEvent.getVenueinfo().getAddr_1() != null ? mEvent.getVenueinfo().getAddr_1() : "");
        current_event.setAddr(mEvent.getVenueinfo().getAddr());
        // Start and end times are stored on GroupEvent as strings, produced by concatenating with
        // "".
        current_event.setStart_time("" + mEvent.getStart_time());
        current_event.setEnd_time("" + mEvent.getEnd_time());
        current_event.setEuid(mEvent.getEuid());
        current_event.setSaved(mEvent.getSaved());
        current_event.setSavedcount(mEvent.getSavedcount());
        current_event.setSource(mEvent.getSource());
        current_event.setTweetlink(mEvent.getTweetlink());
        current_event.setSharelink(mEvent.getSharelink());
        current_event.setViewscount(mEvent.getViewscount());
        current_event.setTicketurl(mEvent.getTicketurl());
        current_event.setChatcount(mEvent.getChatcount());
        current_event.setCalstart(mEvent.getCalstart());
        current_event.setCalend(mEvent.getCalend());
        current_event.setCaltrue((long) mEvent.getCaltrue());
        current_event.setCoverimage(mEvent.getCoverimage());
        current_event.setRsvpstatus(mEvent.getRsvpstatus());
        // Venue info is taken from mObject rather than from the argument; in the only call here
        // the argument is mObject, so the two match.
        current_event.setVenueinfo(mObject.getVenueinfo());

        return current_event;
    }

    /**
     * Serializes the object to JSON under "object_info" and stores the flag under "quick_book".
     * getExtras reads back the same two keys.
     */
    public static Intent createIntent(Context context, ObjectType object, boolean quickbook) {
        Intent intent = new Intent(context, EventDetailsActivity.class);
        intent.putExtra("object_info", AppUtils.convertToJson(object));
        intent.putExtra("quick_book", quickbook);
        return intent;
    }

    public static Intent createIntent(Context context, ObjectType object) {
        // Same as the three-argument form, with quick booking off.
        return EventDetailsActivity.createIntent(context, object, false);
    }

    @Override
    public void getExtras() {
        Intent intent = getIntent();
        // Turns the JSON extra written by createIntent back into an ObjectType.
        mObject = AppUtils.createFromJson(intent.getStringExtra("object_info"), ObjectType.class);

        // The screen uses whatever CybevioApplication.getObject returns for the parsed object.
        mObject = CybevioApplication.getObject(mObject);

        // When the extra is missing, quick booking defaults to false.
        mQuickBook = intent.getBooleanExtra("quick_book", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animations apply to this screen's exit.
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from the superclass click dispatch are logged instead of crashing the
            // screen.
            super.onClick(v);
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    @Override
    protected void handleCalendarAction(View v) {

        // The visible page supplies the event. calstart and calend are parsed as second counts and
        // multiplied by 1000 for the calendar's millisecond extras, so "1500000000" becomes
        // 1500000000000.
        GroupEvent groupEvent = mGroupEventList.get(mViewPager.getCurrentItem());

        Schedule schedule = new Schedule();
        schedule.setRsvpstatus(2);
        schedule.setEuid(groupEvent.getEuid());
        schedule.setStart_time(AppUtils.parseLong(groupEvent.getCalstart()));
        schedule.setEnd_time(AppUtils.parseLong(groupEvent.getCalend()));


        Logger.log(TAG, " handle calendar action");
        // API 14 and later use CalendarContract. Older versions fall back to ACTION_EDIT with the
        // plain string extras. In both cases the times, title, description and location come from
        // the current page.
        if (Build.VERSION.SDK_INT >= 14) {

            // The description is the share link. The location is the venue name and address joined
            // by two spaces, with addr on a second line when it is non-null.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, schedule.getStart_time() * 1000L)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, schedule.getEnd_time() * 1000L)
                    .putExtra(CalendarContract.Events.TITLE, groupEvent.getName())
                    .putExtra(CalendarContract.Events.DESCRIPTION, groupEvent.getSharelink())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, groupEvent.getVenue_name() + "  " + groupEvent.getAddress() + (groupEvent.getAddr() != null ? "\n" + groupEvent.getAddr() : ""));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", schedule.getStart_time() * 1000L);
            intent.putExtra("endTime", schedule.getEnd_time() * 1000L);
            intent.putExtra("title", groupEvent.getName());
            intent.putExtra("description", groupEvent.getSharelink());
            intent.putExtra("eventLocation", groupEvent.getVenue_name() + "  " + groupEvent.getAddress() + (groupEvent.getAddr() != null ? "\n" + groupEvent.getAddr() : ""));
            startActivity(intent);
        }
        // The toggle request is sent as soon as the calendar screen is launched, whether or not
        // the user saves the entry there.
        sendToggleCalender(schedule.getEuid());

    }

    /**
     * Status 2 is written both to the page's GroupEvent, so updateRsvpView sees it next time, and
     * to the Schedule sent to the server. The tapped RSVP view then gets the matching label and
     * the yes icon, and the popup is closed.
     */
    @Override
    protected void handleRsvpGoingAction() {

        GroupEvent groupEvent = mGroupEventList.get(mViewPager.getCurrentItem());

        Schedule schedule = new Schedule();
        groupEvent.setRsvpstatus(2);
        schedule.setRsvpstatus(2);
        schedule.setEuid(groupEvent.getEuid());
        schedule.setStart_time(AppUtils.parseLong(groupEvent.getCalstart()));
        schedule.setEnd_time(AppUtils.parseLong(groupEvent.getCalend()));

        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView mImageView = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        mImageView.setImageResource(R.drawable.rsvp_yes);

        makeSetObjectRsvpCall(schedule, 2);
        hideRsvpPopupView();

    }

    @Override
    protected void handleRsvpMaybeAction() {

        // Same flow as the going handler, using status 1.
        GroupEvent groupEvent = mGroupEventList.get(mViewPager.getCurrentItem());

        Schedule schedule = new Schedule();
        groupEvent.setRsvpstatus(1);
        schedule.setRsvpstatus(1);
        schedule.setEuid(groupEvent.getEuid());
        schedule.setStart_time(AppUtils.parseLong(groupEvent.getCalstart()));
        schedule.setEnd_time(AppUtils.parseLong(groupEvent.getCalend()));

        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView mImageView = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        mImageView.setImageResource(R.drawable.rsvp_yes);

        makeSetObjectRsvpCall(schedule, 1);
        hideRsvpPopupView();

    }

    @Override
    protected void handleRsvpNotGoing() {

        // The analytics label uses mObject's euid, which is the first page's event, whichever page
        // is showing.
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_rsvp_not_going",
                GA_TAG_CATEGORY + "_rsvp_not_going" + "_euid-" + this.mObject.getEuid());

        // Same flow using status 0, except that the icon becomes the add icon instead of the yes
        // icon.
        GroupEvent groupEvent = mGroupEventList.get(mViewPager.getCurrentItem());

        Schedule schedule = new Schedule();
        groupEvent.setRsvpstatus(0);
        schedule.setRsvpstatus(0);
        schedule.setEuid(groupEvent.getEuid());
        schedule.setStart_time(AppUtils.parseLong(groupEvent.getCalstart()));
        schedule.setEnd_time(AppUtils.parseLong(groupEvent.getCalend()));

        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView mImageView = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        mImageView.setImageResource(R.drawable.rsvp_add);

        makeSetObjectRsvpCall(schedule, 0);
        hideRsvpPopupView();

    }

    @Override
    protected void handleRsvpInterested() {
        // Same flow using status 3, with the yes icon.
        GroupEvent groupEvent = mGroupEventList.get(mViewPager.getCurrentItem());

        Schedule schedule = new Schedule();
        groupEvent.setRsvpstatus(3);
        schedule.setRsvpstatus(3);
        schedule.setEuid(groupEvent.getEuid());
        schedule.setStart_time(AppUtils.parseLong(groupEvent.getCalstart()));
        schedule.setEnd_time(AppUtils.parseLong(groupEvent.getCalend()));

        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView mImageView = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        mImageView.setImageResource(R.drawable.rsvp_yes);

        makeSetObjectRsvpCall(schedule, 3);
        hideRsvpPopupView();

    }

    @Override
    protected void updateRsvpView() {

        // Hides the popup option for the visible page's current status and shows the other three.
        // For example, status 1 hides only maybe. A status outside 0–3 leaves every option's
        // visibility unchanged.
        GroupEvent schedule = mGroupEventList.get(mViewPager.getCurrentItem());

        View going = mRsvpPopupWindow.findViewById(R.id.rsvp_going);
        View interested = mRsvpPopupWindow.findViewById(R.id.rsvp_interested);
        View maybe = mRsvpPopupWindow.findViewById(R.id.rsvp_maybe);
        View notgoing = mRsvpPopupWindow.findViewById(R.id.rsvp_notgoing);

        if (schedule.getRsvpstatus() == 0) {
            notgoing.setVisibility(View.GONE);
            interested.setVisibility(View.VISIBLE);
            maybe.setVisibility(View.VISIBLE);
            going.setVisibility(View.VISIBLE);
        } else if (schedule.getRsvpstatus() == 1) {
            notgoing.setVisibility(View.VISIBLE);
            interested.setVisibility(View.VISIBLE);
            maybe.setVisibility(View.GONE);
            going.setVisibility(View.VISIBLE);
        } else if (schedule.getRsvpstatus() == 2) {
            //already going
            notgoing.setVisibility(View.VISIBLE);
            interested.setVisibility(View.VISIBLE);
            maybe.setVisibility(View.VISIBLE);
            going.setVisibility(View.GONE);
        } else if (schedule.getRsvpstatus() == 3) {
            notgoing.setVisibility(View.VISIBLE);
            interested.setVisibility(View.GONE);
            maybe.setVisibility(View.VISIBLE);
            going.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleReviewAction() {
        int pos = mViewPager.getCurrentItem();
        // Opens reviews keyed by the visible page's euid as a string, with id type "euid" and a
        // review count of 0.
        String id = mGroupEventList.get(pos).getEuid() + "";
        int reviecount =0;
        startActivity(UserReviewsActivity.createIntent(id, "euid", this,reviecount));
    }

    @Override
    public void result(Object resultObj, int requestCode) {

    }

    @Override
    public void error(String error, int requestcode) {
        // Any service error is shown to the user as a toast.
        AppUtils.showToast(this, error);
    }

}
