/*
 * Shows one event in detail and handles what a user can do from it: browse its images, save it,
 * RSVP to single show times, add a show to the calendar, pick a ticket type and quantity, choose
 * seats and start payment. The event arrives as JSON in the launch intent and is kept in mObject,
 * which the view-building methods read; a swipe refresh replaces it with the getTypeDetails result
 * and rebuilds the screen. Show times are grouped by day label into a horizontal day list, and
 * each time's Schedule is stored in mScheduleMap under its start time in seconds, which is also
 * the tag RSVP and calendar views carry so their click handlers can find that Schedule again. The
 * ticket choice lives in mSelectedTicket, mQuantity and mSeats and is handed to MerchantActivity;
 * when EUID extras and a wallet id are present, onCreate instead posts bookTickets and sends the
 * reply to the wallet screen, a payment handler or a phone-number prompt.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetObjectDetailResult;
import com.cybevio.android.datatypes.GroupEvent;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.datatypes.TicketType;
import com.cybevio.android.datatypes.ToggleSaveResult;
import com.cybevio.android.datatypes.WalletInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.ImageDownloader;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.viewholder.NewEventViewHolder;
import com.cybevio.android.widgets.EngagedUserContainer;
import com.cybevio.android.widgets.GetTicketsTopList;
import com.cybevio.android.widgets.OptionPopupDialog;
import com.cybevio.android.widgets.StatusBarView;
import com.cybevio.android.widgets.TopicsContainer;
import com.cybevio.android.widgets.UserPhoneNumberDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, ServiceTask result and popup-menu callbacks itself, so one onClick switch,
 * one result switch and one onMenuItemClick switch serve every view, request and menu item that
 * registers this activity as its listener.
 */
public class CybevioEventDetailActivity extends NotificationCompatActivity implements View.OnClickListener, ServiceTask.ServiceResultListener,
        PopupMenu.OnMenuItemClickListener {

    public static final String SCREEN_NAME = "EVENTDETAIL";


    /**
     * Menu item ids and ServiceTask request codes share this block; several values equal other
     * codes in the class, such as the literal seat-selection code 10 and BOOK_TICKET, so each
     * value only has meaning inside the switch that reads it.
     */
    static final int BOOKED_PEOPLE = 11;
    static final int EDIT_EVENT = 10;
    static final int VIEW_IN_MAP = 7;
    static final int OPEN_PLACE_DETAIL = 8;
    static final int PROMOTE_EVENT = 9;
    static final int CHECK_ARTIST = 2;
    static String TAG = EventDetailsActivity.class.getSimpleName();
    static final int TOGGLE_SAVED = 1;
    static final int LOG_TICKET_URL = 3;
    static final int TOGGLE_CAL = 4;
    static final int LOG_EVENT_STATUS = 6;
    static final int CHECK_PEOPLE = 5;
    /**
     * Has the same value as the literal 10 that handleGetSeatsAction passes to
     * startActivityForResult and onActivityResult checks for the seat screen.
     */
    private static final int SELECT_SEAT = 10;

    /**
     * Weekday abbreviation, a newline, then short month and day; besides display, its output is
     * compared between two instants in the label helpers to decide whether they fall on the same
     * calendar day.
     */
    static SimpleDateFormat formatDateDayOfMonth = new SimpleDateFormat("EEE\nMMM d");
    static SimpleDateFormat formatOnlyDay = new SimpleDateFormat("EEE");
    static SimpleDateFormat formatOnlyDayOfMonth = new SimpleDateFormat("MMM d");

    static SimpleDateFormat formatNoTicketTimeFormat = new SimpleDateFormat("EEE MMM d,yyyy @ h:mm a");

    /**
     * Extra keys read by getExtras; createIntent writes the same strings as literals, so renaming
     * one means changing both places.
     */
    protected static final String OBJECT_INFO = "object_info";

    protected static final String QUICK_BOOK = "quick_book";
    /**
     * The event being shown; a refresh replaces it with a new object, after which setUpComponents
     * rebuilds the views from it.
     */
    ObjectType mObject;
    /**
     * Base toolbar colour; updateActionBar applies it with an alpha taken from the scroll
     * position.
     */
    int mEventColor;

    /**
     * Set from the launch intent; onStart uses it to scroll to the tickets section once and then
     * clears it.
     */
    boolean mQuickBook;

    PopupMenu mLocationMenu;
    PopupMenu mMoreOptionMenu;

    boolean mIsGuest;
    TextView mTvChatCount;
    TextView mTvSaveCount;
    StatusBarView mStatusBar;

    View mToolBar;
    ScrollView mScrollView;
    /**
     * Stops setScrollingFeature from adding a second scroll listener when setUpVariables runs
     * again after a refresh.
     */
    private boolean mScrollListenerAdded;



    Drawable mDrawableSelected;
    Drawable mDrawableNotSelected;
    TextView mTvEventNameMoving;
    /**
     * The map is usable only after the getMapAsync callback assigns it and sets mMapLoaded; the
     * marker is added once and then only moved.
     */
    private GoogleMap mMap;
    private Marker mMarkerOptions;
    private boolean mMapLoaded;

    /**
     * Day label currently highlighted in the top list; the next updateCurrentTicket call removes
     * its highlight before highlighting the new one.
     */
    View mPrevious;
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Payment intent held while the phone-number dialog is open; the dialog's submit callback
     * starts it.
     */
    private Intent mPendingIntent;

    /**
     * Created on the first RSVP tap and then reused; its decor view's tag carries the start time
     * of the show being edited.
     */
    public OptionPopupDialog mRsvpPopupWindow;

    /**
     * Parent of the tapped RSVP icon or label; the RSVP handlers look up the status text and icon
     * inside it so the row that opened the popup is the one updated.
     */
    View mClickedRsvpView;
    GetTicketsTopList mTopList;
    TextView mTextDescription;
    /**
     * One entry per day label, each holding the start times that fall on that day in ascending
     * order; indices match the children of mTopList and mInitialSelectedDay.
     */
    ArrayList<GetTicketsTopList.GetTicketTopListItem> mTicketsScheduleTopList;
    /**
     * Start time in seconds to its Schedule; updateTicketTypes fills it and nothing clears it, so
     * a refresh overwrites entries with equal start times and leaves the rest.
     */
    HashMap<Long, Schedule> mScheduleMap = new HashMap<>();
    /**
     * Index of the day that holds the event's own start time; if no show time matches, it keeps
     * its previous value, which is 0 on the first load.
     */
    int mInitialSelectedDay;
    /**
     * The single selected ticket type, across all days, and its count; code that clears one also
     * clears the other.
     */
    TicketType mSelectedTicket;
    int mQuantity;
    /**
     * View showing the current selection, kept so restore can return it to the unselected look
     * when another ticket is picked or booking fails.
     */
    View mPreviousSelectedTicket;
    /**
     * The get-seat view that opened seat selection; handleSelectedSeats looks in its parent for
     * the text view that shows the returned seats.
     */
    View mGettingSeatsFrom;
    /**
     * Comma-separated seat labels from the seat screen, or null when none were chosen;
     * handleIncreaseTicket resets it because a new quantity needs new seats.
     */
    String mSeats;
    Drawable mDrawableFlash;
    /**
     * Device identifier filled in onCreate only when READ_PHONE_STATE is granted, otherwise it
     * stays empty; ip holds the Wi-Fi address; both go to MerchantActivity as extras.
     */
    String Imei = "";
    String ip = "";
     /**
      * One less than the numeric wallet id; its string form is sent as ticketbookingid in
      * bookTickets.
      */
     int ticketBookingIndex;
    String ticketBookingId;

    /**
     * Payment values read from the launch extras in onCreate; they are null unless the launching
     * intent carried those keys.
     */
    String euid,amount,ticketId,ticketCounts,ticketCount,wellatId;

    SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a");
    View mShortListview;
    View mShareView;
    /**
     * Request code for WalletActivity; an OK result with data makes onActivityResult call
     * checkPaymentObject again.
     */
    private static final int BOOK_TICKET = 2;
    private ImageView mShortListIcon;
    private ImageView mEventImage;
    TextView mEventTitle;
    TextView mEventVenue;
    TextView mEventAddr;
    TextView mEventSource;
    ImageView mBackIcon;

    /**
     * Serializes the event to JSON so getExtras can rebuild it; quickbook makes the screen scroll
     * to the tickets section once it starts.
     */
    public static Intent createIntent(Context context, ObjectType object, boolean quickbook) {
        Intent intent = new Intent(context, CybevioEventDetailActivity.class);
        intent.putExtra("object_info", AppUtils.convertToJson(object));
        intent.putExtra("quick_book", quickbook);
        return intent;
    }

    public static Intent createIntent(Context context, ObjectType object) {
        return createIntent(context, object, false);
    }


    /**
     * Calls super.init with the layout before any view lookup, and that must stay ahead of
     * checkPaymentObject, which touches the tickets button and progress layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "StartTime " + System.currentTimeMillis());

        GA_TAG_CATEGORY = "Eventsdetails";

        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);

        super.init(R.layout.activity_cybevio_event_detail);

        Logger.log(TAG, "EndTime " + System.currentTimeMillis());

        // The telephony device id is used when the permission is granted and it is non-null;
        // otherwise the Settings.Secure.ANDROID_ID string is used instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if(tm.getDeviceId() != null){
                Imei = tm.getDeviceId();
            }else{
                Imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            }
        }

        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        int ipAddress = wifiInf.getIpAddress();
        ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));



        Intent intent = getIntent();

        // getExtras() returns null for an intent without extras; createIntent always adds two, so
        // intents built there always give a bundle here.
        Bundle bundle = intent.getExtras();

        euid = bundle.getString("EUID");
        amount = bundle.getString("AMOUNT");
        ticketId = bundle.getString("TICKET_ID");
        ticketCounts = bundle.getString("TICKET_COUNT");
        wellatId = ChatInfo.getWellatId();


        // Payment resumes only when both the wallet id and an EUID extra exist; a plain detail
        // launch has no EUID extra and skips this. A wallet id of "5" gives ticketBookingIndex 4
        // and ticketBookingId "4", while a non-numeric id makes parseInt throw
        // NumberFormatException.
        if (wellatId != null && euid != null) {
            ticketBookingIndex = Integer.parseInt(wellatId) - 1;
             ticketBookingId = String.valueOf(ticketBookingIndex);

             checkPaymentObject();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Builds the image pager from mObject, adding the main image to the list when missing and
     * choosing which page opens first. Example: images [A, B], image C and coverimage B with no
     * cover_image: C is not in the list, so it becomes [A, B, C], cover_image becomes a wrapper
     * for B, and the pager opens at page 1.
     */
    private void setupViewPager() {
        ViewPager images_viewpager = (ViewPager) findViewById(R.id.viewpager_objectimages);
        // Guarantees a list to add to, since the steps below add to it and the adapter reads it.
        if (mObject.getImages() == null) {
            mObject.setImages(new ArrayList<ImageType>());
        }
        ImageType image_cover = new ImageType();
        image_cover.setMediumimage(mObject.getImage());
        image_cover.setOriginalimage(mObject.getImage());
        image_cover.setSmallimage(mObject.getImage());

        ImageType image2 = new ImageType();
        image2.setMediumimage(mObject.getCoverimage());
        image2.setOriginalimage(mObject.getCoverimage());
        image2.setSmallimage(mObject.getCoverimage());

        // The main image is appended only when the list is empty or hasImage finds no entry whose
        // small URL matches it; the null test comes first so hasImage never sees a null main
        // image.
        if (mObject.getImage() != null && mObject.getImages().isEmpty()) {
            mObject.getImages().add(image_cover);
        } else if (mObject.getImage() != null && !mObject.getImages().isEmpty() && !hasImage()) {
            mObject.getImages().add(image_cover);
        }

        // A cover_image from the server wins; otherwise the coverimage URL is wrapped, and if that
        // is also null the main image serves as cover.
        if (mObject.getCover_image() == null && mObject.getCoverimage() != null) {
            mObject.setCover_image(image2);
        } else if (mObject.getCover_image() == null && mObject.getImage() != null && mObject.getCoverimage() == null) {
            mObject.setCover_image(image_cover);
        }


        // Picks the first page whose small URL equals the cover's, staying at 0 when none match.
        int mCoverImagePosition = 0;
        for (int i = 0; i < mObject.getImages().size(); i++) {
            if (mObject.getCover_image() != null && mObject.getCover_image().getSmallimage().equals(mObject.getImages().get(i).getSmallimage())) {
                mCoverImagePosition = i;
                break;
            }
        }

        EventImagesAdapter adapter = new EventImagesAdapter(mObject.getImages(), this, mObject.getEuid());
        images_viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        images_viewpager.setCurrentItem(mCoverImagePosition);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        circlePageIndicator.setStrokeColor(Color.WHITE);
        circlePageIndicator.setFillColor(Color.GRAY);


        circlePageIndicator.setViewPager(images_viewpager);

        // The dot indicator is hidden for zero or one image, where there is nothing to swipe to.
        if (mObject.getImages().size() <= 1) {
            circlePageIndicator.setVisibility(View.GONE);
        } else {
            circlePageIndicator.setVisibility(View.VISIBLE);
        }


        Logger.log("code123: cover", Integer.toString(mCoverImagePosition));
        Logger.log("code123: size", Integer.toString(mObject.getImages().size()));

    }

    /**
     * True when any image in the list has a small URL equal to the main image URL; callers must
     * make sure the main image is non-null, since it is the receiver of equals.
     */
    private boolean hasImage() {
        boolean imageAdded = false;
        for (int i = 0; i < mObject.getImages().size(); i++) {
            if (mObject.getImage().equals(mObject.getImages().get(i).getSmallimage())) {
                imageAdded = true;
            }
        }
        return imageAdded;
    }

    @Override
    public void initializeComponents() {
        mTvEventNameMoving = (TextView) findViewById(R.id.tv_moving_title);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mStatusBar = (StatusBarView) findViewById(R.id.status_bar_view);
        mToolBar = findViewById(R.id.toolbar);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

    }

    /**
     * Reloads the event with getTypeDetails by euid and, on success, replaces mObject and rebuilds
     * the screen; a server error field is shown as a message and leaves the current object in
     * place.
     */
    private void handleRefreshAction() {

        HashMap map = AppUtils.getApiRequestMap();
        map.put("type", "euid");
        map.put("id", mObject.getEuid());

        // Turns off the swipe gesture while the request runs so a second refresh cannot start;
        // hideSwipeToRefreshLayout turns it back on after both success and error.
        mRefreshLayout.setEnabled(false);
        ServiceTask task = new ServiceTask("getTypeDetails", map, GetObjectDetailResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                hideSwipeToRefreshLayout();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideSwipeToRefreshLayout();
                if (resultObj != null) {
                    GetObjectDetailResult result = (GetObjectDetailResult) resultObj;
                    if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                    } else {
                        // Both setup methods are rerun on the new object; setScrollingFeature's
                        // flag keeps a second scroll listener from being added.
                        mObject = result.getData();
                        setUpComponents();
                        setUpVariables();
                    }
                }
            }
        });

        task.execute();
    }

    private void hideSwipeToRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    private void setEventDetails(int pos) {

    }

    /**
     * A saved count of zero hides the count label, and the icon shows the pressed heart only when
     * saved equals 1.
     */
    protected void updateshortListIcon() {
        TextView lovecount = (TextView) findViewById(R.id.tv_event_love_count);
        if (mObject.getSavedcount() == 0) {
            lovecount.setVisibility(View.GONE);
        } else {
            lovecount.setText("" + (mObject.getSavedcount() == 0 ? "" : mObject.getSavedcount()));
            lovecount.setVisibility(View.VISIBLE);
        }


        ImageView icon = (ImageView) findViewById(R.id.iv_love_icon);
        icon.setImageResource(mObject.getSaved() != 1 ? R.drawable.eventdetails_love : R.drawable.eventdetails_love_pressed);
    }

    /**
     * The result of this call and of sendToggleCalender comes back through this activity's result
     * method, told apart by LOG_TICKET_URL and TOGGLE_CAL.
     */
    private void logTicketUrl(GroupEvent event) {
        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", "" + event.getEuid());
        ServiceTask task = new ServiceTask("logTicketUrl", map, ApiStatus.class, ServiceTask.ServiceReqeustType.GET, LOG_TICKET_URL, this);
        task.execute();
    }

    private void sendToggleCalender(GroupEvent event) {
        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", "" + event.getEuid());
        ServiceTask task = new ServiceTask("toggleCal", map, ApiStatus.class, ServiceTask.ServiceReqeustType.GET, TOGGLE_CAL, this);
        task.execute();
    }

    /**
     * Runs once per activity; each scroll change passes the current vertical offset to
     * updateActionBar.
     */
    private void setScrollingFeature() {
        if (mScrollListenerAdded) {
            return;
        }
        mScrollListenerAdded = true;
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger.log(TAG, "scroll y pos " + mScrollView.getScrollY());
                updateActionBar(mScrollView.getScrollY());
            }
        });
    }

    /**
     * Shows the event's topics; tapping the container reaches onClick, which opens the full topic
     * list.
     */
    public void updateRelatedTopicsView(ArrayList<EventTopics> topics) {
        TopicsContainer mTopicContainer = (TopicsContainer) findViewById(R.id.ll_topics_container);

        mTopicContainer.updateColor(-1, -1);

        mTopicContainer.update(topics);

        mTopicContainer.setOnClickListener(this);

    }

    /**
     * Fades the moving title and toolbar colour in over the first 300 dp of scrolling. Example at
     * DPI 3: the limit is 900, so dy 450 gives ratio 0.5, and dy 1200 is clamped to 900, giving
     * ratio 1.
     */
    private void updateActionBar(int dy) {


        // Clamping keeps the ratio in 0 to 1, so the alpha in getFilteredColor stays in 0 to 255
        // even on overscroll.
        if (dy < 0) {
            dy = 0;
        } else if (dy > DeviceConfiguration.DPI * 300) {
            dy = DeviceConfiguration.DPI * 300;
        }

        float ratio = dy * 1.0f / (DeviceConfiguration.DPI * 300);

        Logger.log(TAG, "Dy " + dy + " ratio " + ratio);

        mTvEventNameMoving.setVisibility(View.VISIBLE);

        AppUtils.setOpacity(mTvEventNameMoving, ratio);

        mToolBar.setBackgroundColor(getFilteredColor(mEventColor, ratio));
    }

    /**
     * Keeps the colour's red, green and blue and sets alpha to 255 × ratio, truncated: ratio 0.5
     * gives alpha 127, ratio 0 a fully transparent colour.
     */
    public static int getFilteredColor(int mEventColor, float ratio) {
        int filtered = Color.argb((int) (255 * ratio), Color.red(mEventColor), Color.green(mEventColor), Color.blue(mEventColor));

        return filtered;
    }


    /**
     * Builds the screen from mObject, which must already be set; it runs at start-up and again
     * after every refresh.
     */
    @Override
    void setUpComponents() {

        findViewById(R.id.iv_more_option).setOnClickListener(this);


            findViewById(R.id.iv_back_icon).setOnClickListener(this);


        findViewById(R.id.love_view).setOnClickListener(this);
        findViewById(R.id.comment_view).setOnClickListener(this);
        findViewById(R.id.rating_view).setOnClickListener(this);
        findViewById(R.id.artists_view).setOnClickListener(this);
        // The bookings link is shown only when the event owner's user id equals the signed-in
        // user's.
        if (mObject.getOwner_userinfo() != null && mObject.getOwner_userinfo().getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            findViewById(R.id.tv_view_bookings).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_view_bookings).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_view_bookings).setVisibility(View.GONE);
        }

        if(mObject.getPromoted()==1){
            findViewById(R.id.iv_promote).setVisibility(View.VISIBLE);
        }else
            findViewById(R.id.iv_promote).setVisibility(View.GONE);


        findViewById(R.id.location_view).setOnClickListener(this);
        findViewById(R.id.fab_direction).setOnClickListener(this);

        updateMenu();
        updateMoreInfoView();
        findViewById(R.id.owner_user_info_view).setOnClickListener(this);
        findViewById(R.id.btn_promote_event).setOnClickListener(this);
        findViewById(R.id.share_view).setOnClickListener(this);
        AppUtils.setSwipeToRefreshColor(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });
        setupViewPager();

        //Checks about promotion
        findViewById(R.id.btn_promote_event).setVisibility(View.GONE);
        findViewById(R.id.promoted_user_info_view).setVisibility(View.GONE);

        // The promote button appears only for an unpromoted event the user may promote; promoter
        // info, when present, hides it again and shows the promoter instead.
        if (mObject.getPromoted() == 0 && mObject.getCanpromote() == 1) {
            View promote = findViewById(R.id.btn_promote_event);
            promote.setOnClickListener(this);
            findViewById(R.id.btn_promote_event).setVisibility(View.VISIBLE);
        }

        if (mObject.getPromoterinfo() != null) {
            findViewById(R.id.btn_promote_event).setVisibility(View.GONE);
            View view = findViewById(R.id.promoted_user_info_view);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);

            ImageView promote_user = (ImageView) findViewById(R.id.iv_promoted_user_image);
            AppUtils.loadUserImage((SimpleDraweeView) promote_user, mObject.getPromoterinfo());
            TextView promote_name = (TextView) findViewById(R.id.tv_promote_user_name);
            promote_name.setText(mObject.getPromoterinfo().getLabel());
            findViewById(R.id.btn_promote_event).setVisibility(View.GONE);
        }


        mTvEventNameMoving.setText(mObject.getName());
        TextView event_title = (TextView)findViewById(R.id.tv_event_title);
        event_title.setText(mObject.getName());

        updateRelatedTopicsView(mObject.getTopics());

        updateshortListIcon();
        TextView chatcount = (TextView) findViewById(R.id.tv_event_chat_count);
        if (mObject.getCommentcount() <= 0) {
            chatcount.setVisibility(View.GONE);
        } else {
            chatcount.setText("" + (mObject.getCommentcount()));
            chatcount.setVisibility(View.VISIBLE);
        }

        TextView ratingcount = (TextView) findViewById(R.id.tv_event_rating);
        if (mObject.getRating() <= 0) {
            ratingcount.setVisibility(View.GONE);
        } else {
            ratingcount.setVisibility(View.VISIBLE);
            ratingcount.setText("" + mObject.getRating());
        }

        checkForArtist();

        EngagedUserContainer userContainer = (EngagedUserContainer) findViewById(R.id.engaged_user_container);
        userContainer.updateList(mObject.getPeople());
        userContainer.setOnClickListener(this);

        // Venue info is read without a null check here, so mObject must carry one.
        TextView venue = (TextView) findViewById(R.id.tv_group_event_venue);
        venue.setText(mObject.getVenueinfo().getVenue_name());

        TextView address = (TextView) findViewById(R.id.tv_group_event_address);
        // A non-empty addr_1 gives "addr_1, addr"; otherwise only addr is shown.
        if (mObject.getVenueinfo().getAddr_1() != null && !mObject.getVenueinfo().getAddr_1().isEmpty()) {
            address.setText(mObject.getVenueinfo().getAddr_1() + ", " + mObject.getVenueinfo().getAddr());
        } else {
            address.setText(mObject.getVenueinfo().getAddr());
        }

        setupMap();

        findViewById(R.id.fab_direction).setOnClickListener(this);


        // Plain descriptions go into the TextView with links detected; everything else, including
        // a null description, goes to the WebView.
        if (mObject.getNohtml() == 1 && mObject.getDescription() != null) {
            TextView description = (TextView) findViewById(R.id.tv_description);
            description.setText("" + mObject.getDescription());
            findViewById(R.id.web_view_description).setVisibility(View.GONE);
            description.setAutoLinkMask(Linkify.ALL);
            // Posted to run after the pending layout, so the new description height cannot leave
            // the page scrolled away from the top.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
            Logger.log(TAG, "Text view");


        } else {

            Logger.log(TAG, "Web view");
            WebView mWebViewDecription = (WebView) findViewById(R.id.web_view_description);
            // Loads the description as HTML text rather than from a URL, with empty base and
            // history URLs.
            mWebViewDecription.loadDataWithBaseURL("",mObject.getDescription(), "text/html", "UTF-8", "");
            mWebViewDecription.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Logger.log(TAG, "overide loading url " + url);

                    // Tapped web URLs open in the in-app browser, and other schemes go to any app
                    // that handles ACTION_VIEW; a failure there, such as no matching app, is only
                    // logged.
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        Logger.log(TAG,"overide loading url ");
                        startActivity(CustomWebBrowser.createIntent(CybevioEventDetailActivity.this, url, "Description"));
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.writeException(e);
                        }
                        Logger.log(TAG, "overide loading");
                    }

                    // Returning true means the WebView itself never navigates away from the
                    // description.
                    return true;

                }


            });


            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
            findViewById(R.id.tv_description).setVisibility(View.GONE);


        }

        // Shows the owner's full name and picture only when owner info exists; otherwise the whole
        // owner row is hidden.
        if (mObject.getOwner_userinfo() != null) {
            TextView username = (TextView) findViewById(R.id.tv_user_name);
            username.setText(mObject.getOwner_userinfo().getFirstname() + " " + mObject.getOwner_userinfo().getLastname());
            findViewById(R.id.owner_user_info_view).setVisibility(View.VISIBLE);
            AppUtils.loadUserImage((SimpleDraweeView) findViewById(R.id.iv_owner_image), mObject.getOwner_userinfo());
        } else {
            findViewById(R.id.owner_user_info_view).setVisibility(View.GONE);
        }

        updateTicketsViews();
    }

    /**
     * The map arrives asynchronously; the callback stores it and places the marker. The direct
     * updateLocationOnMap call afterwards only acts when a map is already loaded, as on a refresh,
     * where it moves the existing marker to the new venue.
     */
    private void setupMap() {


        SupportMapFragment mapFragment = (SupportMapFragment)  getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

                            mMapLoaded = true;

                            if (mObject.getVenueinfo() != null) {
                                updateLocationOnMap(mObject.getVenueinfo());
                            }
                        }
                    });

        updateLocationOnMap(mObject.getVenueinfo());

    }

    /**
     * Does nothing until the map is loaded. Latitude and longitude are strings parsed to doubles,
     * so a non-numeric value throws NumberFormatException; the camera then centres on the venue at
     * zoom 13.
     */
    private void updateLocationOnMap(LocationType mLocation) {
        if (mMap != null && mMapLoaded) {
            LatLng venue = new LatLng(Double.parseDouble(mLocation.getLat()), Double.parseDouble(mLocation.getLng()));
            if (mMarkerOptions == null) {
                mMarkerOptions = mMap.addMarker(new MarkerOptions().position(venue));
            } else {
                mMarkerOptions.setPosition(venue);
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venue, 13));
        }
    }

    /**
     * The more-info block is hidden only when both the external URL and the source text are empty
     * or null; each part inside it is then shown or hidden on its own.
     */
    protected void updateMoreInfoView() {
        if ((mObject.getExternalurl() == null || mObject.getExternalurl().isEmpty()) && (mObject.getSourcedisplay() == null || mObject.getSourcedisplay().isEmpty())) {
            findViewById(R.id.more_info_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.more_info_view).setVisibility(View.VISIBLE);
        }

        TextView sourcedisplay = (TextView) findViewById(R.id.tv_source_link);
        TextView sourceurl = (TextView) findViewById(R.id.tv_source_url);

        if (mObject.getExternalurl() != null && !mObject.getExternalurl().isEmpty()) {
            sourceurl.setOnClickListener(this);
            sourceurl.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_more_info).setVisibility(View.VISIBLE);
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

    /**
     * Asks getInformation for the event's artist top list; the artists row is shown with the count
     * only when at least one artist comes back, and errors leave the row unchanged.
     */
    private void checkForArtist() {
        HashMap map = AppUtils.getApiRequestMap();

        map.put("datatype", "lmid");
        map.put("datalayout", "toplist");
        map.put("next", "1");
        map.put("type", "euid");
        map.put("id", mObject.getEuid());

        ServiceTask task = new ServiceTask("getInformation", map, GetArtistsResult.class, ServiceTask.ServiceReqeustType.GET, CHECK_ARTIST, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {

            }

            @Override
            public void result(Object resultObj, int requestCode) {
                if (resultObj != null) {
                    GetArtistsResult result = (GetArtistsResult) resultObj;
                    if (result.getError() == null && result.getData() != null && result.getData().getResult() != null && result.getData().getResult().size() > 0) {
                        findViewById(R.id.artists_view).setVisibility(View.VISIBLE);
                        TextView artist_count = (TextView) findViewById(R.id.tv_artists_count);
                        artist_count.setText("" + result.getData().getResult().size());
                    }
                }
            }
        });

        task.execute();
    }


    /**
     * With tickets, it loads the three ticket backgrounds, rebinds the selection, builds the day
     * list, selects the initial day and shows the tickets button. With only a schedule, the same
     * day list is built under a Timings title and the tickets button ends up hidden. With neither,
     * the whole section is hidden.
     */
    private void updateTicketsViews() {

        if (mObject.getTickets() != null) {
            mDrawableSelected = ContextCompat.getDrawable(this, R.drawable.ticketshape_selected);
            mDrawableNotSelected = ContextCompat.getDrawable(this, R.drawable.ticketshape_unselected);
            mDrawableFlash = ContextCompat.getDrawable(this, R.drawable.ticketshape_flash);

            // updatePayableMap must run before updateCurrentTicket builds the ticket views,
            // because those views compare ticket ids against mSelectedTicket.
            updatePayableMap();
            updateTicketTypes();
            setSelectedDay();
            findViewById(R.id.get_tickets_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.get_tickets_view).setVisibility(View.VISIBLE);
            findViewById(R.id.get_tickets_view).setOnClickListener(this);
        } else if (mObject.getSchedule() != null && mObject.getSchedule().size() > 0) {

            updateSchedule();
            findViewById(R.id.get_tickets_view).setVisibility(View.VISIBLE);
            findViewById(R.id.get_tickets_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.get_tickets_layout).setVisibility(View.GONE);
            findViewById(R.id.get_tickets_view).setVisibility(View.GONE);
        }

    }

    /**
     * Same day-list building as the ticket case, under the Timings title.
     */
    private void updateSchedule() {
        TextView tv_get_ticket_title = (TextView) findViewById(R.id.tv_get_ticket_title);

        tv_get_ticket_title.setText("Timings");
        updatePayableMap();
        updateTicketTypes();
        setSelectedDay();
    }

    /**
     * Runs one second later, after layout, because updateCurrentTicket reads the selected label's
     * on-screen position to scroll it into view.
     */
    private void setSelectedDay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentTicket(mInitialSelectedDay);
            }
        }, 1000);
    }

    /**
     * Today or tomorrow start times give, for example, "Today 7:30 PM - " with a trailing dash;
     * other days give "MMM d, h:mm a" with no dash.
     */
    private String getEndTimeString(long time) {
        SimpleDateFormat formatDate = new SimpleDateFormat("MMM d");
        SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a");
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(time * 1000);
        Calendar tommorrow = Calendar.getInstance();
        tommorrow.add(Calendar.DATE, 1);
        String dateStart = formatDate.format(calendarStart.getTime());
        String dateText = "";
        if (dateStart.equals(formatDate.format(new Date()))) {
            dateText += "Today " + formatTime.format(calendarStart.getTime()) + " - ";
        } else if (dateStart.equals(formatDate.format(tommorrow.getTime()))) {
            dateText += "Tomorrow " + formatTime.format(calendarStart.getTime()) + " - ";
        } else {
            dateText += (dateStart) + ", " + formatTime.format( calendarStart.getTime());
        }
        return dateText;
    }

    /**
     * Same today/tomorrow test as getStartTimeString, but uses the full weekday and month names:
     * "Today\n", "Tomorrow\n" or the weekday, then a newline and the month and day.
     */
    private String getOneDayString(long start_time) {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(start_time * 1000);
        Calendar tommorrow = Calendar.getInstance();
        tommorrow.add(Calendar.DATE, 1);
        SimpleDateFormat dayformat = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d");

        return formatDateDayOfMonth.format(calendarStart.getTime()).equals(formatDateDayOfMonth.format(Calendar.getInstance().getTime())) ? "Today\n" + dateFormat.format(calendarStart.getTime()) : formatDateDayOfMonth.format(calendarStart.getTime()).equals(formatDateDayOfMonth.format(tommorrow.getTime())) ? "Tomorrow\n" + dateFormat.format(calendarStart.getTime()) : dayformat.format(calendarStart.getTime()) + "\n" + dateFormat.format(calendarStart.getTime());
    }

     /**
      * Times on the current or next calendar day become "Today" or "Tomorrow" over the short month
      * and day; any other day becomes weekday over month and day. updateTicketTypes uses these
      * labels as grouping keys, so all times on one day share one label.
      */
     public static String getStartTimeString(long start_time) {
         Calendar calendarStart = Calendar.getInstance();
         calendarStart.setTimeInMillis(start_time * 1000);
         Calendar tommorrow = Calendar.getInstance();
         tommorrow.add(Calendar.DATE, 1);
         formatDateDayOfMonth.format(calendarStart.getTime());
         return formatDateDayOfMonth.format(calendarStart.getTime()).equals(formatDateDayOfMonth.format(Calendar.getInstance().getTime())) ? "Today\n" + formatOnlyDayOfMonth.format(calendarStart.getTime()) : formatDateDayOfMonth.format(calendarStart.getTime()).equals(formatDateDayOfMonth.format(tommorrow.getTime())) ? "Tomorrow\n" + formatOnlyDayOfMonth.format(calendarStart.getTime()) : formatDateDayOfMonth.format((calendarStart.getTime()));
     }

    /**
     * Highlights the day at position, scrolls it fully into view and rebuilds the show-time rows
     * below for that day. The position must be a valid index into both mTicketsScheduleTopList and
     * mTopList's children.
     */
    public void updateCurrentTicket(int position) {
        if (mPrevious != null) {
            mPrevious.setSelected(false);
            (((TextView) mPrevious)).setTextColor(ContextCompat.getColor(this, R.color.event_detail_off_black));
        }
        GetTicketsTopList.GetTicketTopListItem toplistitem = mTicketsScheduleTopList.get(position);
        final TextView filter = (TextView) mTopList.getChildAt(position);
        // With a single day, the label is left unhighlighted.
        if (mTopList.getChildCount() > 1) {
            filter.setSelected(true);
            filter.setTextColor(Color.WHITE);
        }

        final int[] location = new int[2];
        filter.getLocationOnScreen(location);

        Logger.log(TAG, "location " + location[0] + "," + location[1]);


        // A left edge off-screen scrolls left by that negative offset. Past the right edge it
        // scrolls by the overflow: on a 1080 px screen, a label at 900 px that is 300 px wide
        // scrolls by 120 px.
        if (location[0] < 0) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) mTopList.getParent();
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "Smooth scroll called for " + (-location[0]));
                    scrollView.smoothScrollBy(location[0], 0);
                }
            });
        } else if (location[0] + filter.getMeasuredWidth() > DeviceConfiguration.mDeviceScreenWidth) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) mTopList.getParent();
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "Smooth scroll called for " + (DeviceConfiguration.mDeviceScreenWidth - location[0] - filter.getMeasuredWidth()));
                    scrollView.smoothScrollBy(location[0] + filter.getMeasuredWidth() - DeviceConfiguration.mDeviceScreenWidth, 0);
                }
            });
        }

        mPrevious = filter;

        // The activity-level lookup returns the outer list of rows; each row has its own inner
        // container with the same id, which is looked up on the row instead.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ticket_type_container);
        layout.removeAllViews();

        // One row per start time of the chosen day, each showing its time, end text, RSVP state
        // and calendar button.
        for (int i = 0; i < toplistitem.getStart_time().size(); i++) {

            LinearLayout ticket_item = (LinearLayout) getLayoutInflater().inflate(R.layout.ticket_layout, null);

            long start_time = toplistitem.getStart_time().get(i);

            Schedule schedule = mScheduleMap.get(start_time);

            TextView show_time = (TextView) ticket_item.findViewById(R.id.tv_show_time);
            show_time.setText("" + formatTime.format(new Date(start_time * 1000)).toUpperCase());
            TextView show_end_time = (TextView) ticket_item.findViewById(R.id.tv_show_end_time);
            show_end_time.setText("" + getDurationString(schedule));

            ImageView rsvp = (ImageView) ticket_item.findViewById(R.id.iv_rsvp_icon);
            TextView rsvp_text = (TextView) ticket_item.findViewById(R.id.tv_rsvp_status);

            ImageView calendar = (ImageView) ticket_item.findViewById(R.id.iv_calendar);
            TextView tv_calendar = (TextView) ticket_item.findViewById(R.id.tv_calendar);
            tv_calendar.setOnClickListener(this);
            calendar.setOnClickListener(this);
            // Calendar and RSVP views are tagged with the start time as a Long, which their click
            // handlers use as the mScheduleMap key.
            tv_calendar.setTag(toplistitem.getStart_time().get(i));
            rsvp.setTag(toplistitem.getStart_time().get(i));
            rsvp.setOnClickListener(this);
            rsvp_text.setOnClickListener(this);
            rsvp_text.setTag(toplistitem.getStart_time().get(i));
            rsvp_text.setText(getRsvpText(schedule));

            if (schedule.getRsvpstatus() == 0) {
                rsvp.setImageResource(R.drawable.rsvp_add);
            } else {
                rsvp.setImageResource(R.drawable.rsvp_yes);
            }

            calendar.setTag(toplistitem.getStart_time().get(i));

            LinearLayout tickets_container = (LinearLayout) ticket_item.findViewById(R.id.ticket_type_container);
            // One params object, with 5 dp side and bottom margins, is used both for the rows and
            // for the ticket views inside them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5 * DeviceConfiguration.DPI, 0, 5 * DeviceConfiguration.DPI, 5 * DeviceConfiguration.DPI);

            layout.addView(ticket_item, params);

            // Schedule-only events have no tickets, so the row shows no tap-to-select hint and
            // gets no ticket views.
            if (mObject.getTickets() == null || mObject.getTickets().size() == 0) {
                ticket_item.findViewById(R.id.tap_to_select).setVisibility(View.GONE);
                continue;
            }

            // Ticket lists are keyed by the start time written as a decimal string, for example
            // "1500000000".
            ArrayList<TicketType> list = mObject.getTickets().get("" + toplistitem.getStart_time().get(i));

            if (list == null || list.size() == 0) {
                ticket_item.findViewById(R.id.tap_to_select).setVisibility(View.GONE);
            }

            for (int j = 0; list != null && j < list.size(); j++) {
                TicketType ticket = list.get(j);

                View view = getLayoutInflater().inflate(R.layout.tickettype_layout, null);

                TextView view1 = (TextView) view.findViewById(R.id.tv_ticket_type);
                TextView view2 = (TextView) view.findViewById(R.id.tv_ticket_count);

                TextView get_seat = (TextView) view.findViewById(R.id.tv_get_seat);
                TextView view3 = (TextView) view.findViewById(R.id.tv_selected_seats);
                Integer mSelectedQuantity = 0;
                View ticket_clear = view.findViewById(R.id.tv_clear_ticket);
                View divider = view.findViewById(R.id.seat_divider);
                ImageView ticket_help = (ImageView) view.findViewById(R.id.iv_help_ticket);

                ticket_help.setTag(ticket);
                ticket_clear.setTag(ticket);
                get_seat.setTag(ticket);
                view.setTag(ticket);

                // Matching is by ticket id, so the selection survives a refresh that builds new
                // TicketType objects; the matched view is shown with the kept quantity.
                if (mSelectedTicket != null && mSelectedTicket.getTicketid().equals(ticket.getTicketid())) {

                    mSelectedQuantity = mQuantity;

                    mSelectedTicket = ticket;
                    mPreviousSelectedTicket = view;
                    setSelectedTicket(view);

                } else {
                    restore(view);
                }


                ticket_help.setOnClickListener(this);
                ticket_clear.setOnClickListener(this);
                view.setOnClickListener(this);
                get_seat.setOnClickListener(this);
                tickets_container.addView(view, params);
            }

        }

    }

    /**
     * Gives "ends in …" for shows under 12 hours that end within the first day, otherwise "Ends
     * on" another date or "Ends at" the same date. Example: start 18:00, end 20:30 gives a
     * difference of 9000 s, so minutes 150 % 60 = 30, hours 2, days 0, and the text is "ends in 2
     * hour 30 min ".
     */
    private String getDurationString(Schedule schedule) {
        String duration = "";
        String s = "";
        long diff = schedule.getEnd_time() - schedule.getStart_time();
        // Abs makes a schedule whose end precedes its start measure the same span as the reverse
        // order.
        diff = Math.abs(diff);
        long diffMinutes = diff / 60 % 60;
        long diffHours = diff / (60 * 60) % 24;
        long diffDays = diff / (60 * 60 * 24) % 30;
        long diffMonths = diff / (60 * 60 * 24 * 30) % 12;
        long diffYears = diff / (60 * 60 * 24 * 30 * 12);
        if ((diffDays == 0) && diffHours < 12) {
            if (diffHours != 0)
                duration += diffHours + " hour ";
            if (diffMinutes != 0)
                duration += diffMinutes + " min ";
            s = "ends in " + duration;
        } else if (!formatOnlyDayOfMonth.format(new Date(schedule.getStart_time() * 1000)).equals(formatOnlyDayOfMonth.format(new Date(schedule.getEnd_time() * 1000)))) {
            s = "Ends on " + formatOnlyDayOfMonth.format(new Date(schedule.getEnd_time() * 1000)) + ", " + formatTime.format(new Date(schedule.getEnd_time() * 1000)).toUpperCase();
        } else {
            s = "Ends at " + formatTime.format(new Date(schedule.getEnd_time() * 1000)).toUpperCase();
        }
        return s;
    }

    /**
     * Status codes: 0 or unknown shows "RSVP", 1 "May be", 2 "Going", 3 "Interested".
     */
    protected String getRsvpText(Schedule schedule) {
        String rsvptext = "RSVP";

        if (schedule.getRsvpstatus() == 1) {
            rsvptext = "May be";
        } else if (schedule.getRsvpstatus() == 2) {
            rsvptext = "Going";
        } else if (schedule.getRsvpstatus() == 3) {
            rsvptext = "Interested";
        }
        return rsvptext;
    }

    /**
     * Null or empty seat text gives null; "A1,A2" gives "Selected Seats: A1, A2".
     */
    private String getSeatsString() {
        String s = null;
        if (mSeats != null && !mSeats.isEmpty()) {
            s = mSeats.replace(",", ", ");
            s = "Selected Seats: " + s;
        }
        return s;
    }

    /**
     * Builds mScheduleMap and the day groups from the schedule and fills the top list. Example:
     * shows today at 10:00 and 18:00 and tomorrow at 10:00 give two groups, "Today…" with two
     * times and "Tomorrow…" with one; if the event's start time is tomorrow's 10:00,
     * mInitialSelectedDay becomes 1.
     */
    private void updateTicketTypes() {
        mTopList = (GetTicketsTopList) findViewById(R.id.tickets_toplist);
        mTopList.setOnClickListener(this);

        mTicketsScheduleTopList = new ArrayList<GetTicketsTopList.GetTicketTopListItem>();
        ArrayList<Long> tickets_times = new ArrayList<Long>();

        int i;
        for (i = 0; i < mObject.getSchedule().size(); i++) {
            Schedule schedule = mObject.getSchedule().get(i);
            mScheduleMap.put(schedule.getStart_time(), schedule);
            tickets_times.add(schedule.getStart_time());
        }

        // Sorting first keeps times ascending inside each group and puts the groups in date order.
        Collections.sort(tickets_times);

        for (i = 0; i < tickets_times.size(); i++) {
            long time = tickets_times.get(i);
            String label = getStartTimeString(time);

            boolean mShouldCheckSelectedPosition = false;

            // The event start time is compared as a number after going through a string, so both
            // string and numeric start times can be matched.
            if ((AppUtils.parseLong(""+mObject.getStart_time())) == time) {
                mShouldCheckSelectedPosition = true;
            }

            // Labels in the list are unique, so at most one group matches and the time joins it.
            boolean found = false;
            for (int j = 0; j < mTicketsScheduleTopList.size(); j++) {
                if (mTicketsScheduleTopList.get(j).getName().equals(label)) {
                    mTicketsScheduleTopList.get(j).getStart_time().add(time);
                    found = true;
                    if (mShouldCheckSelectedPosition) {
                        mInitialSelectedDay = j;
                    }
                }
            }

            if (!found) {
                GetTicketsTopList.GetTicketTopListItem item = new GetTicketsTopList.GetTicketTopListItem();
                item.setName(label);
                ArrayList<Long> start_time = new ArrayList<Long>();
                start_time.add(time);
                mTicketsScheduleTopList.add(item);
                if (mShouldCheckSelectedPosition && mTicketsScheduleTopList.size() > 0) {
                    mInitialSelectedDay = mTicketsScheduleTopList.size() - 1;
                }
                item.setStart_time(start_time);
            }
        }

        mTopList.updateView(mTicketsScheduleTopList, ContextCompat.getColor(this, R.color.grey));

        LinearLayout layout = (LinearLayout) findViewById(R.id.get_tickets_layout);
        // Gives the tickets section at least the screen height minus 100 dp: at DPI 3 on a 1920 px
        // screen that is 1620 px.
        layout.setMinimumHeight(DeviceConfiguration.mDeviceScreenHeight-(DeviceConfiguration.DPI*100));

    }

    /**
     * Rebinds mSelectedTicket to the object with the same id in the current ticket map and returns
     * early, keeping mQuantity. When no ticket matches, or there are no tickets, it clears both
     * the selection and the quantity.
     */
    private void updatePayableMap() {
        if (mObject.getTickets() != null) {
            for (Map.Entry<String, ArrayList<TicketType>> entry : mObject.getTickets().entrySet()) {
                ArrayList<TicketType> ticketsList = entry.getValue();

                for (int i = 0; ticketsList != null && i < ticketsList.size(); i++) {

                    if (mSelectedTicket != null && mSelectedTicket.getTicketid().equals(ticketsList.get(i).getTicketid())) {
                        mSelectedTicket = ticketsList.get(i);
                        return;
                    }

                }
            }
        }

        mSelectedTicket = null;
        mQuantity = 0;
    }

    /**
     * Initial scroll offset 0 makes the toolbar fully transparent and the moving title invisible
     * until the user scrolls.
     */
    @Override
    void setUpVariables() {
        mEventColor = ContextCompat.getColor(this, R.color.event_detail_backgroud);
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
        setScrollingFeature();
        updateActionBar(0);
    }


    /**
     * The location menu gets its two items only when the event has directions. The more-options
     * button is hidden for anyone but the owner, for whom the menu holds only Edit Event.
     */
    private void updateMenu() {
        mLocationMenu = new PopupMenu(this, findViewById(R.id.location_view), Gravity.RIGHT);

        if (mObject.getDirections() != null) {
            mLocationMenu.getMenu().add(0, VIEW_IN_MAP, 0, "View on map");
            mLocationMenu.getMenu().add(0, OPEN_PLACE_DETAIL, 0, "Go to venue");
            mLocationMenu.setOnMenuItemClickListener(this);
        }

        mMoreOptionMenu = new PopupMenu(this, findViewById(R.id.iv_more_option), Gravity.RIGHT);

        if (mObject.getOwner_userinfo() != null && mObject.getOwner_userinfo().getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            mMoreOptionMenu.getMenu().add(0, EDIT_EVENT, 0, "Edit Event");
        } else {
            findViewById(R.id.iv_more_option).setVisibility(View.GONE);
        }

        mMoreOptionMenu.setOnMenuItemClickListener(this);
    }


    /**
     * Rebuilds the event from the JSON extra and passes it through CybevioApplication.getObject,
     * whose return value replaces it.
     */
    @Override
    public void getExtras() {
        Intent intent = getIntent();
        mObject = (ObjectType) AppUtils.createFromJson(intent.getStringExtra(OBJECT_INFO), ObjectType.class);
        mObject = CybevioApplication.getObject(mObject);
        mQuickBook = intent.getBooleanExtra(QUICK_BOOK, false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared right away, so returning from another screen does not scroll again;
        // the one-second delay gives the tickets section time to be built and laid out.
        if (mQuickBook) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            }, 1000);
            mQuickBook = false;
        }
    }

    /**
     * Scrolls so the tickets section's top lands 57 dp below the top of the scroll view.
     */
    private void scrollToBottom() {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.get_tickets_layout);
                View duumyview = findViewById(R.id.dummy_view);
                Logger.log(TAG, "Scroll to bottom " + view.getTop() + " bottom " + duumyview.getBottom());
                mScrollView.smoothScrollTo(0, view.getTop() - DeviceConfiguration.DPI * 57);
            }
        });
    }

    /**
     * Shares the event, attaching the flyer image when storage permission allows it to be
     * downloaded.
     */
    protected void sharevia(View v, String url) {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_share", GA_TAG_CATEGORY + "_share_euid-" + mObject.getEuid());


        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading");


        // With no permission, the permission screen opens unless the user was already asked and
        // the system no longer shows a rationale.
        if (!PermissionActivity.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !(PermissionActivity.isAlreadyAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, this) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra("permission_msg", getResources().getString(R.string.external_storage_permission));
            intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            startActivity(intent);
        } else if (!PermissionActivity.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionActivity.isAlreadyAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            launchShareIntent(null);
        } else {
            Logger.log(TAG, "source");
            // Only reached with permission: the flyer is downloaded behind a loading dialog, then
            // shared with a URI for the bitmap.
            mDialog.show();
            ImageDownloader download = new ImageDownloader(new ImageDownloader.ImageDownloaderListener() {
                @Override
                public void downloaded(Bitmap bitmap) {
                    mDialog.dismiss();
                    launchShareIntent(NewEventViewHolder.getBitmapUri(bitmap));
                }
            });
            download.execute(url);
        }

    }


    private void launchShareIntent(Uri uri) {
        AppUtils.launchShareIntent(this, mObject, uri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after finishing so the closing screen uses the slide-out animations.
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_bottom);
    }



    @Override
    public void onClick(View v) {
        // Exceptions from any handler are logged here instead of crashing the activity.
        try{
            switch (v.getId()) {

                case R.id.iv_back_icon:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button_euid-" + mObject.getEuid());
                    finish();
                    break;
                case R.id.tv_source_url:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_more_info", GA_TAG_CATEGORY + "_more_info_euid-" + mObject.getEuid());
                    handleMoreInfoAction();
                    break;
                case R.id.artists_view:
                    handleArtistsAction();
                    break;
                case R.id.ll_topics_container:
                    handleSelectedTopicsAction();
                    break;
                case R.id.love_view:
                    // Guest users are sent to sign-in instead of saving, RSVPing, sharing, getting
                    // tickets or adding to the calendar.
                    if (!AppUtils.isGuestUser()) {
                        toggleFollow(v);
                        AppUtils.animateView(v);
                    } else {
                        AppUtils.promptSignIn(this);
                    }
                    break;
                case R.id.comment_view:
                     GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_chat", GA_TAG_CATEGORY + "_chat_euid-" + mObject.getEuid());
                    handleChatAction();
                    break;
                case R.id.iv_rsvp_icon:
                case R.id.tv_rsvp_status:
                    if (!AppUtils.isGuestUser()) {
                        openRsvpPopupView(v);
                    } else {
                        AppUtils.promptSignIn(this);
                    }
                    break;
                case R.id.rating_view:

                     GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_review", GA_TAG_CATEGORY + "_review_euid-" + mObject.getEuid());

                    handleReviewAction();

                    break;
                case R.id.engaged_user_container:
                    handleUsersAction();
                    break;
                case R.id.tv_view_bookings:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_booking_list", GA_TAG_CATEGORY + "_booking_list_euid-" + mObject.getEuid());
                    bookedPeopleAction();
                    break;
                case R.id.location_view:
                    openLocationOption();
                    break;
                case R.id.fab_direction:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_directions", GA_TAG_CATEGORY + "_directions_euid-" + mObject.getEuid());
                    getDirection();
                    break;
                case R.id.promoted_user_info_view:
                    handlePromoteUserInfoViewAction();
                    break;
                case R.id.owner_user_info_view:
                    handleOwnerUserInfoDetailAction();
                    break;
                case R.id.btn_promote_event:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_promote_event", GA_TAG_CATEGORY + "_promote_event_euid-" + mObject.getEuid());
                    promoteEvent();
                    break;
                case R.id.iv_more_option:
                    handleMoreOptionAction();
                    break;
                case R.id.share_view:
                    if (!AppUtils.isGuestUser()) {
                        sharevia(v, mObject.getFlyerurl());
                    } else {
                        AppUtils.promptSignIn(this);
                    }
                    break;
                case R.id.get_tickets_view:
                    if(!AppUtils.isGuestUser()){
                        handleGetTicketAction();
                    }else {
                        AppUtils.promptSignIn(this);
                    }

                    break;
                case R.id.tv_book_ticket:
                    handleFilterClick(v);
                    break;
                case R.id.iv_calendar:
                case R.id.tv_calendar:
                    if (!AppUtils.isGuestUser()) {
                        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_add_to_calendar", GA_TAG_CATEGORY + "__add_to_calendar_euid-" + mObject.getEuid());
                        handleCalendarAction(v);
                    } else {
                        AppUtils.promptSignIn(this);
                    }
                    break;
                case R.id.rsvp_going:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_rsvp_going", GA_TAG_CATEGORY + "_rsvp_going_euid-" + mObject.getEuid());
                    handleRsvpGoingAction();
                    break;
                case R.id.rsvp_maybe:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "rsvp_maybe", GA_TAG_CATEGORY + "_rsvp_maybe_euid-" + mObject.getEuid());
                    handleRsvpMaybeAction();
                    break;
                case R.id.rsvp_interested:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_rsvp_interested", GA_TAG_CATEGORY + "_rsvp_interested_euid-" + mObject.getEuid());
                    handleRsvpInterested();
                    break;
                case R.id.rsvp_notgoing:
                    handleRsvpNotGoing();
                    hideRsvpPopupView();
                    break;
                // The ticket view itself; its tag is the TicketType each tap adds to.
                case R.id.ticket:
                    handleIncreaseTicket(v);
                    break;
                case R.id.iv_help_ticket:
                    handleHelpTicketAction(v);
                    break;
                case R.id.tv_clear_ticket:
                    handleClearTicket(v);
                    break;
                case R.id.tv_get_seat:
                    handleGetSeatsAction(v);
                    break;
            }
        }catch(Exception e){
            Logger.writeException(e);
        }
    }

    private void handleOwnerUserInfoDetailAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_owner_info", GA_TAG_CATEGORY + "_owner_info_euid-" + mObject.getEuid());

        if (mObject.getOwner_userinfo() != null) {
            Intent intent = CybevioUserDetailActivity.createIntent(this, mObject.getOwner_userinfo());
            startActivity(intent);
        }

    }

    private void handlePromoteUserInfoViewAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_promoter_info", GA_TAG_CATEGORY + "_promoter_info_euid-" + mObject.getEuid());
        Intent intent = CybevioUserDetailActivity.createIntent(this, mObject.getPromoterinfo());
        startActivity(intent);
    }

    /**
     * Opens the external URL in the in-app browser with the event detail background as the action
     * bar colour.
     */
    protected void handleMoreInfoAction() {
        Intent intent = CustomWebBrowser.createIntent(this, mObject.getExternalurl(), "TICKET INFO");
        intent.putExtra("actionbarcolor", ContextCompat.getColor(this, R.color.event_detail_backgroud));
        startActivity(intent);
    }

    private void handleArtistsAction() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_related_artists", GA_TAG_CATEGORY + "_related_artists_euid-" + mObject.getEuid());

        // The artist list is filtered by a query string of the form "id=<euid>&type=euid".
        Intent intent = ArtistsListActivity.createIntent(this, "Artists Related to this Event", "id=" + mObject.getEuid() + "&type=euid");
        startActivity(intent);
    }

    /**
     * Sets status 0 on the server and locally, resets the row to its add icon, refreshes the popup
     * options and closes it.
     */
    protected void handleRsvpNotGoing() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_rsvp_not_going", GA_TAG_CATEGORY + "_rsvp_not_going_euid-" + mObject.getEuid());

        // The popup's decor view holds the start time of the show whose RSVP was tapped
        long start_time = (long) mRsvpPopupWindow.getWindow().getDecorView().getTag();
        Schedule schedule = mScheduleMap.get(start_time);
        makeSetObjectRsvpCall(schedule, 0);
        schedule.setRsvpstatus(0);
        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView icon1 = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        icon1.setImageResource(R.drawable.rsvp_add);

        updateRsvpView();
        hideRsvpPopupView();
    }

    protected void hideRsvpPopupView() {
        mRsvpPopupWindow.dismiss();
    }

    protected void handleRsvpInterested() {
        long start_time = (long) mRsvpPopupWindow.getWindow().getDecorView().getTag();
        Schedule schedule = mScheduleMap.get(start_time);
        makeSetObjectRsvpCall(schedule, 3);
        schedule.setRsvpstatus(3);
        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView icon1 = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        icon1.setImageResource(R.drawable.rsvp_yes);

        hideRsvpPopupView();
    }

    /**
     * Logs the RSVP status for the schedule's own euid with logEventStatus. Callers have already
     * changed the screen, so on a transport error, a null reply or a server error field it shows
     * the error and reloads the event, which rebuilds the rows from server data.
     */
    protected void makeSetObjectRsvpCall(Schedule schedule, int value) {
        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", "" + schedule.getEuid());
        map.put("rsvpstatus", "" + value);

        ServiceTask task = new ServiceTask("logEventStatus", map, ApiStatus.class, ServiceTask.ServiceReqeustType.GET, LOG_EVENT_STATUS, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showToast(CybevioEventDetailActivity.this, error);
                handleRefreshAction();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                if (resultObj == null || ((ApiStatus) resultObj).getError() != null) {
                    handleLogEventStatus(resultObj);
                    handleRefreshAction();
                }
            }
        });
        task.execute();
    }

    protected void handleRsvpMaybeAction() {
        long start_time = (long) mRsvpPopupWindow.getWindow().getDecorView().getTag();
        Schedule schedule = mScheduleMap.get(start_time);
        makeSetObjectRsvpCall(schedule, 1);
        schedule.setRsvpstatus(1);
        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        mTextView.setText(getRsvpText(schedule));

        ImageView icon1 = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        icon1.setImageResource(R.drawable.rsvp_yes);

        hideRsvpPopupView();
    }

    /**
     * Same steps as the other choices with status 2; here the local state is set before the server
     * call.
     */
    protected void handleRsvpGoingAction() {
        long start_time = (long) mRsvpPopupWindow.getWindow().getDecorView().getTag();
        Schedule schedule = mScheduleMap.get(start_time);
        schedule.setRsvpstatus(2);
        TextView mTextView = (TextView) mClickedRsvpView.findViewById(R.id.tv_rsvp_status);
        ImageView icon1 = (ImageView) mClickedRsvpView.findViewById(R.id.iv_rsvp_icon);
        icon1.setImageResource(R.drawable.rsvp_yes);
        mTextView.setText(getRsvpText(schedule));
        makeSetObjectRsvpCall(schedule, 2);
        hideRsvpPopupView();
    }

    protected void handleUsersAction() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_related_people", GA_TAG_CATEGORY + "_related_people_euid-" + mObject.getEuid());

        // Opens the engaged-user list with the people already on the event passed along.
        Intent intent = EngagedUserActivity.createIntent(this, mObject.getEuid(), "euid", "People", mObject.getPeople());
        startActivity(intent);
    }

    /**
     * Adds the tapped show to the device calendar, first routing through the permission screen
     * when WRITE_CALENDAR is missing; the view's tag must be a start time present in mScheduleMap.
     */
    protected void handleCalendarAction(View v) {
        long start_time = (long) v.getTag();
        Schedule schedule = mScheduleMap.get(start_time);
        long end_time = schedule.getEnd_time();

        Logger.log(TAG, " handle calendar action");

        if (!PermissionActivity.hasPermission(this, Manifest.permission.WRITE_CALENDAR)) {
            // Already asked with no rationale shown means the system won't show the prompt again,
            // so the message points the user to device settings.
            if (PermissionActivity.isAlreadyAsked(Manifest.permission.WRITE_CALENDAR, this) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_CALENDAR}));
                intent.putExtra("permission_msg", "Calendar Access\n\nCybevio is unable to remind you any\nevent of your interest\nbecause you have denied Cybevio\naccess to your Calendar.\n\nTo enable Calendar access,\nplease go to your device settings.");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_CALENDAR}));
                intent.putExtra("permission_msg", "Calendar Access\n\nCybevio needs access to your\nCalendar to remind your interest's\nevents");
                startActivity(intent);
            }
        } else {


            // CalendarContract exists from API level 14; older devices get the generic calendar
            // edit intent with the same values.
            if (Build.VERSION.SDK_INT >= 14) {


                // Schedule times are in seconds and the calendar wants milliseconds, so 1500000000
                // becomes 1500000000000.
                Intent intent1 = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start_time * 1000)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end_time * 1000)
                        .putExtra(CalendarContract.Events.TITLE, mObject.getName())
                        .putExtra(CalendarContract.Events.DESCRIPTION, mObject.getShareurl())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, mObject.getVenueinfo().getVenue_name() + "  " + mObject.getVenueinfo().getAddr_1() + "\n" + mObject.getVenueinfo().getAddr());
                startActivity(intent1);
            } else {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", start_time * 1000);
                intent.putExtra("endTime", end_time * 1000);
                intent.putExtra("title", mObject.getName());
                intent.putExtra("description", mObject.getShareurl());
                intent.putExtra("eventLocation", mObject.getVenueinfo().getVenue_name() + "  " + mObject.getVenueinfo().getAddr_1() + "\n" + mObject.getVenueinfo().getAddr());
                startActivity(intent);
            }

            // Reported to the server only after the calendar screen is launched; the reply goes to
            // this activity's result method under TOGGLE_CAL.
            sendToggleCalender(schedule.getEuid());
        }
    }

    protected void sendToggleCalender(String id) {
        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", "" + id);
        ServiceTask task = new ServiceTask("toggleCal", map, ApiStatus.class, ServiceTask.ServiceReqeustType.GET, TOGGLE_CAL, this);
        task.execute();
    }

    private int getTotalQuantity() {
       return mQuantity;
    }

    /**
     * With nothing chosen, or with the page scrolled more than 160 dp above the tickets section,
     * the tap scrolls there and flashes every ticket for a second instead of paying. At DPI 3 that
     * margin is 480 px.
     */
    private void handleGetTicketAction() {
        View view = findViewById(R.id.get_tickets_layout);
        if (getTotalQuantity() == 0 || mScrollView.getScrollY() < view.getTop() - DeviceConfiguration.DPI * 160) {
            scrollToBottom();
            setSelected(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelected(false);
                }
            }, 1000);
        } else {
            // Events that need seats block payment until seats have been returned from the seat
            // screen.
            if (mObject.getSelectseats() == 1 && mSeats == null) {
                AppUtils.showErrorMessage("Please select seats first");
            } else {
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_get_tickets", GA_TAG_CATEGORY + "_get_tickets_euid-" + mObject.getEuid());
                hanleAddToWalletAction();
            }
        }
    }

    /**
     * Requires a selected ticket. Sends the choice, device id and IP to MerchantActivity. "#.00"
     * formats quantity 2 as "2.00" and, at price 250, the amount as "500.00".
     */
    private void hanleAddToWalletAction() {


        DecimalFormat df = new DecimalFormat("#.00");

        Intent myIntent = new Intent(CybevioEventDetailActivity.this,MerchantActivity.class);
            myIntent.putExtra("EUID", mObject.getEuid());
            myIntent.putExtra("TICKET_ID",mSelectedTicket.getTicketid());
            myIntent.putExtra("DEVICE_ID",Imei);
            myIntent.putExtra("IP_ADDRESS",ip);
        myIntent.putExtra("TICKET_COUNT",""+df.format(mQuantity));
            myIntent.putExtra("SELECTED_SEATS", getSeatsString());
            myIntent.putExtra("E_NAME",mObject.getName());
            myIntent.putExtra("AMOUNT",""+df.format(mQuantity * mSelectedTicket.getPrice()));

        startActivity(myIntent);

    }

        /**
         * Posts bookTickets with the euid, amount and booking id from the launch extras plus one
         * entry mapping the ticket id to its count. The tickets button is disabled and the
         * progress layout shown when the request is sent; both are restored when the reply
         * arrives.
         */
        public void checkPaymentObject(){

        HashMap map = AppUtils.getApiRequestMap();



        map.put("euid",euid);
        map.put("amount",""+amount);
        map.put("ticketbookingid",ticketBookingId);

        // Adds an entry whose key is the ticket id and whose value is the count string.
        updateTicketMap(map);

        ServiceTask task = new ServiceTask("bookTickets", map, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                findViewById(R.id.tv_get_tickets).setEnabled(true);
                hideProgressDialog();
                findViewById(R.id.get_tickets_view).setEnabled(true);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                findViewById(R.id.get_tickets_view).setEnabled(true);

                hideProgressDialog();
                if (resultObj != null) {
                    GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                    // A server error shows a toast, resets any selected ticket view and clears the
                    // selection.
                    if (result.getError() != null) {
                        AppUtils.showToast(getApplicationContext(), result.getError());
                        restore(mPreviousSelectedTicket);
                        clearTicketData();
                    } else if (result.getData() != null) {


            // An unsuccessful wallet reply opens the wallet screen for a result, and an OK return
            // repeats this booking call.
            if (result.getData().getDatatype().equals("walletdetails") && result.getData().getWalletdataInfo() != null && result.getData().getSuccess() == 0) {
                openWalletActivity(result.getData().getWalletdataInfo());


            } else if (result.getData().getDatatype().equals("payu") || result.getData().getDatatype().equals("razorpay")) {
                AppUtils.handleDataUrlResult(CybevioEventDetailActivity.this, result.getData());

            }  else {

                // Any other reply clears the selection first; without a phone number on file, the
                // resulting intent waits in mPendingIntent until the user supplies one.
                restore(mPreviousSelectedTicket);
                clearTicketData();
                if (hasUserPhone()) {
                    AppUtils.handleDataUrlResult(CybevioEventDetailActivity.this, result.getData());
                } else {
                    mPendingIntent = AppUtils.createDataurlIntent(result.getData(), CybevioEventDetailActivity.this);
                    askeForPhoneNumber();
                }

            }

        }
    }
}

    });

        task.execute();   findViewById(R.id.get_tickets_view).setEnabled(false);showProgressDialog("Initiating payment...");

}

    /**
     * The pending intent starts only when the dialog reports a submitted number.
     */
    private void askeForPhoneNumber() {
        UserPhoneNumberDialog dialog = new UserPhoneNumberDialog(this, new UserPhoneNumberDialog.UserPhoneSubmitListener() {
            @Override
            public void onPhoneSubmit() {
                if (mPendingIntent != null) {
                    startActivity(mPendingIntent);
                }
            }
        });
        dialog.show();
    }

    /**
     * True only when the signed-in user's phone is non-null and non-empty.
     */
    private boolean hasUserPhone() {
        return AppUtils.getUserInfo().getPhone() != null && !AppUtils.getUserInfo().getPhone().isEmpty();
    }

    private void openWalletActivity(WalletInfo data) {
        Intent intent = WalletActivity.createIntent(this,data);
        startActivityForResult(intent, BOOK_TICKET);
    }

    /**
     * Shows the shared progress layout; hideProgressDialog hides it again.
     */
    public void showProgressDialog(String message) {
        showProgressLayout(message);
    }

    private void showProgressLayout(String message) {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    public void hideProgressDialog() {

        hideProgressLayout();
    }


    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void updateTicketMap(HashMap map) {

    map.put(ticketId,""+ticketCounts);
    }

    /**
     * With true, every ticket view across all rows gets the flash background; with false, the one
     * matching mSelectedTicket by id is redrawn as selected and the rest as unselected.
     */
    private void setSelected(boolean b) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ticket_type_container);
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout ticket_type = (LinearLayout) layout.getChildAt(i).findViewById(R.id.ticket_type_container);
            for (int j = 0; j < ticket_type.getChildCount(); j++) {
                View view = ticket_type.getChildAt(j);
                TicketType ticket = (TicketType) view.getTag();
                if (b) {
                    AppUtils.setBackground(view, mDrawableFlash);
                } else {
                    if (mSelectedTicket != null && mSelectedTicket.getTicketid().equals(ticket.getTicketid())) {
                        mSelectedTicket = ticket;
                        mPreviousSelectedTicket = view;
                        setSelectedTicket(view);
                    } else
                        AppUtils.setBackground(ticket_type.getChildAt(j), mDrawableNotSelected);
                }
            }
        }
    }

    /**
     * Each tap adds the ticket's multiple up to its max count; picking a different ticket restarts
     * at zero and restores the old one. Example: multiple 2, max 5 goes 0, 2, 4, then stays at 4
     * because 4 + 2 = 6 > 5.
     */
    private void handleIncreaseTicket(View v) {
        TextView ticket_count = (TextView) v.findViewById(R.id.tv_ticket_count);
        ticketCount = ticket_count.getText().toString();

        TicketType ticket = (TicketType) v.getTag();

        Integer mSelectedQuantity = mQuantity;

        // Compares object references, so after a refresh the same ticket counts as the same only
        // because updatePayableMap rebinds mSelectedTicket to the new objects.
        if (mSelectedTicket == null || mSelectedTicket != ticket) {
            mSelectedTicket = ticket;
            mSelectedQuantity = 0;
            mQuantity = mSelectedQuantity;
            restore(mPreviousSelectedTicket);
        }

        if (ticket.getMultiple() + mSelectedQuantity <= ticket.getMaxcount()) {
            mSelectedQuantity += ticket.getMultiple();
        }

        mQuantity = mSelectedQuantity;

        // Any change of quantity drops previously chosen seats, since their number may no longer
        // match.
        mSeats = null;

        setSelectedTicket(v);

        mPreviousSelectedTicket = v;
        updatePayButton();


           GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_increase_tickets", GA_TAG_CATEGORY + "_increase_tickets_ticketid-" + ticket.getTicketid() + "_euid-" + mObject.getEuid());
    }

    /**
     * Draws the view as selected, showing "quantity  ×  price". The seat controls appear only for
     * events that allow seat selection, and the seat text only when seats were chosen.
     */
    private void setSelectedTicket(View v) {
        TextView type = (TextView) v.findViewById(R.id.tv_ticket_type);
        TextView count_and_price = (TextView) v.findViewById(R.id.tv_ticket_count);
        ImageView help = (ImageView) v.findViewById(R.id.iv_help_ticket);

        type.setTextColor(Color.WHITE);
        count_and_price.setTextColor(Color.WHITE);

        TicketType ticket = (TicketType) v.getTag();

        count_and_price.setText(mQuantity + "  ×  " + AppUtils.getPriceString(ticket.getPrice()));

        if (ticket.getComment() != null && !ticket.getComment().isEmpty()) {
            help.setVisibility(View.VISIBLE);
            help.setImageResource(R.drawable.info_white);
        } else {
            help.setVisibility(View.GONE);
        }

        v.findViewById(R.id.tv_clear_ticket).setVisibility(View.VISIBLE);
        AppUtils.setBackground(v, mDrawableSelected);

        if (mObject.getSelectseats() != 0) {
            v.findViewById(R.id.seats_select_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.seat_divider).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_get_seat).setVisibility(View.VISIBLE);

            TextView selected_seats = (TextView) v.findViewById(R.id.tv_selected_seats);
            if (mSeats != null) {
                selected_seats.setText(getSeatsString());
                selected_seats.setVisibility(View.VISIBLE);
            } else {
                selected_seats.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A missing ticket or a zero total, such as a free ticket, shows the plain label; otherwise
     * the label shows price × quantity in rupees.
     */
    private void updatePayButton() {
        TextView paybutton = (TextView) findViewById(R.id.tv_get_tickets);
        if (mSelectedTicket == null || mQuantity * mSelectedTicket.getPrice() == 0) {
            paybutton.setText("Get Tickets");
        } else
            paybutton.setText("Get Tickets (₹ " + mSelectedTicket.getPrice() * mQuantity + ")");
    }

    /**
     * Seat selection needs the upload URLs; when they are missing it only starts fetching them,
     * and the user must tap again.
     */
    private void handleGetSeatsAction(View v) {
        if (CybevioApplication.mUploadUrls != null) {
            Intent intent = SelectSeatActivity.createIntent(this, mObject, mSelectedTicket.getTicketid(), mQuantity, CybevioApplication.mUploadUrls.getSelectseaturl());
            startActivityForResult(intent, 10);
            mGettingSeatsFrom = v;

            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_select_seats", GA_TAG_CATEGORY + "_select_seats_euid-" + mObject.getEuid());

        } else {
            AppUtils.getUploadLinks();
        }
    }

    /**
     * Code 10 is the seat screen; BOOK_TICKET is the wallet, whose OK result retries the booking.
     * Both need an OK result and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            handleSelectedSeats(data);
        }else if(requestCode == BOOK_TICKET && resultCode == RESULT_OK && data != null){
           checkPaymentObject();
        }
    }

    /**
     * Expects JSON with a "data" array of seat labels. ["A1","A2"] becomes "A1,A2" and is shown as
     * "Selected Seats: A1, A2"; malformed JSON resets the selected ticket instead.
     */
    private void handleSelectedSeats(Intent data) {
        String seats = data.getStringExtra("seat_map");

        mSeats = "";

        Logger.log(TAG, "Seats " + seats);
        TextView selected_seats = (TextView) ((View) mGettingSeatsFrom.getParent()).findViewById(R.id.tv_selected_seats);

        JSONObject map = null;
        try {
            map = new JSONObject(seats);
            JSONArray ja_data = map.getJSONArray("data");

            for (int i = 0; i < ja_data.length(); i++) {
                mSeats += (ja_data.getString(i) + ",");
            }

            // Drops the comma added after the last label; an empty array leaves an empty string.
            if (mSeats.endsWith(",")) {
                mSeats = mSeats.substring(0, mSeats.length() - 1);
            }

            selected_seats.setText(getSeatsString());
            selected_seats.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            restore(mPreviousSelectedTicket);
            clearTicketData();
            Logger.writeException(e);
        }
    }

    /**
     * Clears the selection state only; the views are reset separately by restore.
     */
    private void clearTicketData() {
        mSelectedTicket = null;
        mQuantity = 0;
        mPreviousSelectedTicket = null;
    }

    /**
     * Accepts null and only logs it. Otherwise it resets background, texts, colours and the help
     * icon to the unselected look and hides all seat and clear controls; the view's tag must be
     * its TicketType.
     */
    private void restore(View v) {
        if (v == null) {
            Logger.log(TAG, "Null view to restore");

        } else {
            AppUtils.setBackground(v, mDrawableNotSelected);
            TextView ticket_count = (TextView) v.findViewById(R.id.tv_ticket_count);
            TextView ticket_type = (TextView) v.findViewById(R.id.tv_ticket_type);
            TicketType ticket = (TicketType) v.getTag();
            ticket_count.setText("" + AppUtils.getPriceString(ticket.getPrice()));
            ticket_count.setTextColor(ContextCompat.getColor(this,R.color.black));
            ticket_type.setTextColor(ContextCompat.getColor(this,R.color.black));
            ticket_type.setText("" + ticket.getType());
            if (ticket.getComment() != null && !ticket.getComment().isEmpty()) {
                ImageView ticket_help = (ImageView) v.findViewById(R.id.iv_help_ticket);
                ticket_help.setImageResource(R.drawable.info_dark);
            } else
                v.findViewById(R.id.iv_help_ticket).setVisibility(View.GONE);

            v.findViewById(R.id.seats_select_layout).setVisibility(View.GONE);
            v.findViewById(R.id.tv_clear_ticket).setVisibility(View.GONE);

            v.findViewById(R.id.seat_divider).setVisibility(View.GONE);
            v.findViewById(R.id.tv_get_seat).setVisibility(View.GONE);

            v.findViewById(R.id.tv_selected_seats).setVisibility(View.GONE);
        }
    }

    /**
     * The view's tag is the day index, which is passed to updateCurrentTicket.
     */
    private void handleFilterClick(View v) {
        int position = (int) v.getTag();
        final TextView filter = (TextView) mTopList.getChildAt(position);

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_day", GA_TAG_CATEGORY + "_day_-" + filter.getText() + "_euid-" + mObject.getEuid());

        updateCurrentTicket(position);
    }

    private void handleHelpTicketAction(View v) {
        TicketType ticket = (TicketType) v.getTag();
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_info", GA_TAG_CATEGORY + "_info_ticketid-" + ticket.getTicketid() + "_euid-" + mObject.getEuid());

        // The popup message is the formatted price, a newline, then the ticket comment.
        handleHelpAction(v, ticket.getType(), AppUtils.getPriceString(ticket.getPrice()) + "\n" + ticket.getComment());
    }

    /**
     * The popup is built on first use and reused; each call only replaces the message and
     * reanchors it.
     */
    private void handleHelpAction(View anchor,String title,String message) {

        if(mTicketHelpPopupWindow==null) {

            View view = getLayoutInflater().inflate(R.layout.ticket_comment_layout, null);
            mTicketHelpPopupWindow = new OptionPopupDialog(this);
            mTicketHelpPopupWindow.setView(view);

        }

        TextView textViewMsg = (TextView) mTicketHelpPopupWindow.findViewById(R.id.tv_description_msg);
        textViewMsg.setText(message);

        mTicketHelpPopupWindow.show(anchor);

    }



    private OptionPopupDialog mTicketHelpPopupWindow;

    /**
     * The clear button sits two levels below its ticket view, which is why the grandparent is
     * restored.
     */
    private void handleClearTicket(View v) {
        View parent = (View) v.getParent().getParent();
        restore(parent);
        mQuantity = 0;
        mSelectedTicket = null;
        updatePayButton();

        TicketType ticket = (TicketType) v.getTag();
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_clear_ticket", GA_TAG_CATEGORY + "_clear_ticket_ticketid-" + ticket.getTicketid() + "_euid-" + mObject.getEuid());
    }

    private void handleMoreOptionAction() {

         GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_more_options", GA_TAG_CATEGORY + "_more_options_euid-" + mObject.getEuid());

        Logger.log(TAG, "More options");
        mMoreOptionMenu.show();
    }


    protected void handleChatAction() {

        startActivity(PublicMessageActivity.createIntent(false, mObject, this));
    }

    protected void handleReviewAction() {


        String id = mObject.getEuid() + "";
        int reviecount = 0;
        startActivity(UserReviewsActivity.createIntent(id, "euid", this, reviecount));
    }

    /**
     * Creates the popup once, then on each tap records the tapped row and the show's start time
     * before showing the matching options.
     */
    private void openRsvpPopupView(View v) {

         GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_rsvp", GA_TAG_CATEGORY + "_rsvp_euid-" + mObject.getEuid());


        if (mRsvpPopupWindow == null) {
            mRsvpPopupWindow = new OptionPopupDialog(this);
            View mRsvpPopupView = getLayoutInflater().inflate(R.layout.rsvp_popup_layout, null);
            mRsvpPopupWindow.setView(mRsvpPopupView);
            mRsvpPopupWindow.setOffset(DeviceConfiguration.DPI * 30, 0);
            // Every direct child of the popup's content view routes its clicks to onClick, where
            // the rsvp ids are handled.
            setClickListener(mRsvpPopupView);
        }

        mClickedRsvpView = (View) v.getParent();

        mRsvpPopupWindow.getWindow().getDecorView().setTag(v.getTag());
        updateRsvpView();

        mRsvpPopupWindow.show(v);
    }

    /**
     * Hides the option matching the current status; status 0 hides "not going" instead, since
     * there is nothing to withdraw. Other status values leave visibility unchanged.
     */
    protected void updateRsvpView() {
        long start_time = (long) mRsvpPopupWindow.getWindow().getDecorView().getTag();
        Schedule schedule = mScheduleMap.get(start_time);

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

    /**
     * Only direct children of the content view get the listener; nested views do not.
     */
    protected void setClickListener(View view) {

        LinearLayout content = (LinearLayout) view.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            child.setOnClickListener(this);
        }

    }


    private void handleSelectedTopicsAction() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_related_topics", GA_TAG_CATEGORY + "_related_topics_euid-" + mObject.getEuid());
        Intent intent = UserSelectedTopics.createIntent(this, mObject.getTopics(), "Related topics of " + mObject.getName());
        startActivity(intent);
    }

    /**
     * A venue that is not a place opens the map directly; a place offers the location menu
     * instead.
     */
    private void openLocationOption() {

            if (!LocationType.isAPlace(mObject.getVenueinfo())) {

                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_view_in_map", GA_TAG_CATEGORY + "_view_in_map_euid-" + mObject.getEuid());

                viewInMap();
            } else {


                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_location_menu", GA_TAG_CATEGORY + "_location_menu_euid-" + mObject.getEuid());

                mLocationMenu.show();
            }
    }

    private void openPlaceDetails() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_venue_info", GA_TAG_CATEGORY + "_venue_info_euid-" + mObject.getEuid());
        Intent intent = CustomPlacesDetailActivity.createIntent(this, mObject.getVenueinfo());
        startActivity(intent);

    }

    private void handleAction(View v) {
    }

    /**
     * Changes the saved state on screen first, then asks the server; makeToggleSaveCall reverts
     * the change if the call fails.
     */
    protected void toggleFollow(View v) {
        toggleEvent();
        updateshortListIcon();
        makeToggleSaveCall(mObject);
    }

    /**
     * Flips saved and adjusts the count by one: saved 0 with count 4 becomes saved 1 with count 5,
     * and back again.
     */
    private void toggleEvent() {
        if (mObject.getSaved() == 0) {


            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_love", GA_TAG_CATEGORY + "_love_euid-" + mObject.getEuid());

            mObject.setSavedcount(mObject.getSavedcount() + 1);
            mObject.setSaved(1);
        } else {

            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_unlove", GA_TAG_CATEGORY + "_unlove_euid-" + mObject.getEuid());

            mObject.setSavedcount(mObject.getSavedcount() - 1);
            mObject.setSaved(0);
        }

    }

    /**
     * The love button stays disabled until the reply, so a second tap cannot flip the state while
     * a call is running. On success the server's saved flag and count replace the local ones and
     * the object is passed to CybevioApplication.updateObject; on a transport error, a null reply
     * or an error field, toggleEvent flips the state back.
     */
    private void makeToggleSaveCall(final ObjectType mEvent) {


        findViewById(R.id.love_view).setEnabled(false);

        HashMap map = AppUtils.getApiRequestMap();
        map.put("euid", mEvent.getEuid());

        ServiceTask task = new ServiceTask("toggleSave", map, ToggleSaveResult.class, ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                findViewById(R.id.love_view).setEnabled(true);
                toggleEvent();
                updateshortListIcon();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                findViewById(R.id.love_view).setEnabled(true);
                ToggleSaveResult result = (ToggleSaveResult) resultObj;
                if (result == null) {
                    toggleEvent();
                    updateshortListIcon();
                } else if (result.getError() == null) {
                    mEvent.setSaved(result.getSaved());
                    mEvent.setSavedcount(result.getSavedcount());
                    CybevioApplication.updateObject(mEvent);
                    updateshortListIcon();
                } else {
                    toggleEvent();
                    updateshortListIcon();
                    AppUtils.showErrorMessage(result.getError());
                }
            }
        });

        task.execute();
    }

    /**
     * Shows a toast only for a non-null status that carries an error.
     */
    private void handleLogEventStatus(Object resultObj) {
        if (resultObj != null) {
            ApiStatus result = (ApiStatus) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(this, result.getError());
            }
        }
    }

    private void handleLogCalendar(Object resultObj) {
        if (resultObj != null) {
            ApiStatus result = (ApiStatus) resultObj;

        }
    }

    /**
     * Success is only logged; an error field is shown as a toast.
     */
    private void handleLogTicktUrl(Object resultObj) {
        if (resultObj != null) {
            ApiStatus result = (ApiStatus) resultObj;
            if (result.getError() == null) {
                Logger.log(TAG, "Successfully logged tickt url");
            } else {
                AppUtils.showToast(this, result.getError());
            }
        }
    }

    /**
     * Handles transport errors for requests that registered this activity as listener, showing the
     * message as a toast.
     */
    @Override
    public void error(String error, int requestcode) {
        AppUtils.showToast(this, error);
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        switch (requestCode) {
            case TOGGLE_SAVED:
                break;
        }
        // Any exception from a result handler is logged instead of propagating.
        try {
            switch (requestCode) {
                case LOG_TICKET_URL:
                    handleLogTicktUrl(resultObj);
                    break;
                case TOGGLE_CAL:
                    handleLogCalendar(resultObj);
                    break;
                case LOG_EVENT_STATUS:
                    handleLogEventStatus(resultObj);
                    break;
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    /**
     * Returns false after handling, so the menu click is not reported as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case VIEW_IN_MAP:
                viewInMap();
                break;
            case OPEN_PLACE_DETAIL:
                openPlaceDetails();
                break;
            case PROMOTE_EVENT:
                promoteEvent();
                break;
            case EDIT_EVENT:
                editEvent();
                break;
            case BOOKED_PEOPLE:
                bookedPeopleAction();
                break;
        }
        return false;
    }

    private void bookedPeopleAction() {

        Intent intent = BookingListActivity.createIntent(this, mObject);
        startActivity(intent);
    }

    private void editEvent() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_edit_event", GA_TAG_CATEGORY + "_edit_event_euid-" + mObject.getEuid());
        Intent intent = NewCreateEventActivity.createIntent(this, mObject);
        startActivity(intent);
    }

    private void promoteEvent() {

        startActivity(PromoteEventActivity.createIntent(this, mObject));
    }

    private void viewInMap() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_view_in_map", GA_TAG_CATEGORY + "_view_in_map_euid-" + mObject.getEuid());

        Intent intent = MapActivity.createIntent(this, mObject);
        startActivity(intent);
    }

    /**
     * Builds a query link from the venue's coordinates, for example "?q=12.9,77.6".
     */
    private String createMapUrl(LocationType venueinfo) {
        String url = "https://maps.google.com/?q=" + venueinfo.getLat() + "," + venueinfo.getLng();
        return url;
    }

    /**
     * The directions string is used directly as the URI to view.
     */
    private void getDirection() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mObject.getDirections()));
        startActivity(intent);
    }


    /**
     * Pager adapter that shows one image per page, loading the medium size, and opens a
     * full-screen preview on tap.
     */
    public static class EventImagesAdapter extends PagerAdapter implements View.OnClickListener {

        ArrayList<ImageType> mImages;
        Activity mActivity;
        String mObjectId;

        public EventImagesAdapter(ArrayList<ImageType> images, Activity activity, String objectId) {
            mImages = images;
            mActivity = activity;
            mObjectId = objectId;
        }

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            SimpleDraweeView imageView = new SimpleDraweeView(mActivity);


            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The position tag lets onClick open the preview at the tapped image.
            imageView.setTag(position);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            imageView.getHierarchy().setPlaceholderImage(R.drawable.createevent_placeholder_pic_large);

            AppUtils.loadImage(imageView, mImages.get(position).getMediumimage());


            imageView.setOnClickListener(this);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Casting to ImageView works because SimpleDraweeView is an ImageView subclass.
            container.removeView((ImageView) object);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            // Analytics is recorded only when an object id was given; the preview opens either
            // way.
            if (mObjectId != null) {


                GoogleAnalyticsCustom.tapped("Eventsdetails", "Eventsdetails", "Eventsdetails_images_view", "Eventsdetails_images_view_euid-" + mObjectId);
            }

            Intent intent = ImagePreviewActivity.createIntent(mActivity, mImages, pos);
            mActivity.startActivity(intent);
        }
    }


}
