/*
 * Lets the user build an event (title, images, venue, topics, shows with tickets, description,
 * free and public switches), then posts it to the server as a new or edited event or saves it
 * locally as a draft. getExtras loads the object to edit from the "objectid" intent extra or,
 * failing that, from the saved "drafted_event" value. setupInformation copies that object into the
 * mutable fields (mImageList, mLocation, mScheduleList, mSelectedTopics, mDescription, mEventUrl),
 * which every setup method, validator and request builder reads. Each section is edited in a child
 * activity started for result, and onActivityResult replaces the matching field and re-runs that
 * section's setup method to swap its placeholder for the filled view. Submitting validates every
 * section, may ask for a seat plan, and then sends the map built by createPostObject through
 * ServiceTask.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GetBranchFromIfscResult;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.datatypes.PostNewObjectResult;
import com.cybevio.android.datatypes.TicketType;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.UserPhoneNumberDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Overrides the SuperActivity hooks getExtras, initializeComponents, setUpComponents and
 * setUpVariables. The setup methods read mObject, so getExtras must have run before
 * setUpComponents for an edited event or draft to appear in the form.
 */
public class NewCreateEventActivity extends SuperActivity {
    private static final String TAG = NewCreateEventActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult. They must
     * stay distinct so that each result reaches its own handler.
     */
    private static final int UPLOAD_IMAGE = 4;
    private static final int GET_LOCATION = 3;
    private static final int SELECT_CATEGORY = 5;
    private static final int ADD_TICKET = 6;
    private static final int ADD_COUPAN = 7;
    private static final int ADD_BANK_DETAIL = 8;
    private static final int ADD_SHOWS = 9;
    private static final int GET_SEAT_MAP = 10;
    private static final int GET_TOPICS = 11;
    private static final int ADD_ARTISTS = 12;
    private static final int GET_DESCRIPTION = 13;
    /**
     * Images shown in the pager, sent as "images" and saved in drafts. setupInformation and
     * handleUploadedImages replace the list object itself, so setupImages builds a new adapter
     * each time instead of reusing the old one.
     */
    ArrayList<ImageType> mImageList = new ArrayList<>();
    /**
     * One entry per show, each carrying its own ticket list. createTicketMap keys those lists by
     * the show's start time.
     */
    ArrayList<ScheduleActivity.EventSchedule> mScheduleList;
    /**
     * Stays null until a venue is loaded or picked. checkLocation refuses to submit while it is
     * null.
     */
    LocationType mLocation;
    Toolbar mToolbar;
    UserPhoneNumberDialog mUserPhoneDialog;
    ScrollView mScrollView;
    /**
     * Its RGB channels tint the toolbar as the page scrolls. It is read from resources in
     * setUpVariables.
     */
    int mEventColor;
    ProgressDialog mDialog;
    /**
     * The single venue marker, added on the first map update and only moved afterwards, so the map
     * never holds more than one marker from this class.
     */
    Marker mMarkerOptions;
    private TextView mBtnSubmit;
    /**
     * Index into mImageList of the cover image, 0 by default. Callers check it against the list
     * size before using it as an index.
     */
    private int mCoverImagePosition;
    /**
     * The event being edited or the restored draft, or null for a fresh event. A non-null euid on
     * it turns the request into "editEvent".
     */
    private ObjectType mObject;
    private GoogleMap mMap;
    private boolean mMapLoaded;
    private EditText mEtTitle;
    private String mDescription;
    private String mEventUrl;
    /**
     * Keyed by topic id (the slug). The keys alone are posted as "topics", while drafts store both
     * id and label.
     */
    private HashMap<String, Topic> mSelectedTopics;
    /**
     * Raw JSON string returned by the seat map screen. Only its "data" member is posted, and it is
     * cleared when that screen returns without a result.
     */
    private String mSeatMap;

    /**
     * Allocates the collections here so that setupInformation can add to them and the validators
     * can call size() without null checks.
     */
    public NewCreateEventActivity() {
        mSelectedTopics = new HashMap<>();
        mScheduleList = new ArrayList<>();
    }

    /**
     * Serialises the object into the "objectid" extra, which getExtras parses back into mObject.
     */
    public static Intent createIntent(Activity activity, ObjectType object) {
        Intent intent = new Intent(activity, NewCreateEventActivity.class);
        intent.putExtra("objectid", AppUtils.convertToJson(object));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the analytics category from whether mObject is set at this point. Every tapped()
        // call in the handle*Action methods uses it as category and label prefix.
        if (mObject == null)
            GA_TAG_CATEGORY = "Create_event";
        else
            GA_TAG_CATEGORY = "Update_event";
        super.init(R.layout.activity_new_create_event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_create_event, menu);
        return true;
    }

    /**
     * Uses reflection to call setOptionalIconsVisible on the support MenuBuilder so that menu
     * icons show in the overflow as well. The class-name check limits this to that menu type, and
     * any reflection failure is only logged, leaving a menu without icons.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {

        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }

        return super.onPrepareOptionsPanel(view, menu);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The toolbar "done" action takes the same path as the submit button, so both run the
            // full validation.
            case R.id.action_done:
                handleCreateEventAction();
                break;
            // The draft action saves the form and then leaves the screen.
            case R.id.action_draft:
                handleSaveAsDraft();
                break;
            case android.R.id.home:
                // Falls through into default, which only breaks.
                onBackPressed();
            default:
                break;
        }

        // Returning true marks every item as handled, including unknown ids.
        return true;
    }

    /**
     * Mirrors the form into an ObjectType and stores it as JSON under "drafted_event", which
     * getExtras restores when no object is passed in. No validation runs, so partial forms are
     * kept. Any exception is logged and the screen still closes through onBackPressed.
     */
    private void handleSaveAsDraft() {
        try {
            ObjectType object = new ObjectType();
            object.setName(mEtTitle.getText().toString());
            object.setImages(mImageList);
            // Skips the cover when the index is out of range. For example, an empty list with
            // index 0 saves no cover image.
            if (mImageList.size() > mCoverImagePosition)
                object.setCover_image(mImageList.get(mCoverImagePosition));
            object.setVenueinfo(mLocation);
            object.setDescription(mDescription);
            object.setExternalurl(mEventUrl);
            object.setTickets(createTicketMap());
            object.setSchedule(createScheduleMap());
            object.setTopics(getDraftedTopics());
            CompoundButton free_event = (CompoundButton) findViewById(R.id.sw_isfree_event);
            CompoundButton public_event = (CompoundButton) findViewById(R.id.sw_ispublicevent);
            // A checked public switch is stored as privateevent 0 and an unchecked one as 1, the
            // inverse that setupIsPublicEvent reads back.
            object.setPrivateevent(public_event.isChecked() ? 0 : 1);
            // The free switch maps directly: checked gives 1, unchecked gives 0.
            object.setFree(free_event.isChecked() ? 1 : 0);
            String json = AppUtils.convertToJson(object);
            Logger.log(TAG, json);
            AppUtils.saveValue("drafted_event", json, this);
        } catch (Exception e) {
            Logger.writeException(e);
        }
        onBackPressed();
    }


    /**
     * mDialog is created in initializeComponents, so this and hideProgressDialog rely on that
     * having run.
     */
    public void showProgressDialog(String s) {
        mDialog.setMessage(s);
        mDialog.show();
    }

    public void hideProgressDialog() {
        mDialog.dismiss();
    }

    /**
     * Turns each selected Topic into an EventTopics with the slug as id plus the label, the shape
     * setupInformation converts back into Topic entries. The order follows HashMap iteration and
     * is not stable.
     */
    private ArrayList<EventTopics> getDraftedTopics() {
        ArrayList<EventTopics> topics = new ArrayList<>();
        if (mSelectedTopics != null) {
            for (Map.Entry<String, Topic> key : mSelectedTopics.entrySet()) {
                EventTopics topic = new EventTopics();
                topic.setId(key.getValue().getSlug());
                topic.setLabel(key.getValue().getLabel());
                topics.add(topic);
            }
        }
        return topics;
    }

    /**
     * Must run before updateActionBar, which paints mToolbar.
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    void getExtras() {
        // An object passed in the intent takes precedence over any saved draft.
        String object_json = getIntent().getStringExtra("objectid");
        if (object_json != null && !object_json.isEmpty()) {
            mObject = (ObjectType) AppUtils.createFromJson(object_json, ObjectType.class);
        }
        try {
            String draft_json = AppUtils.getValue("drafted_event", this);
            Logger.log(TAG, "save ");
            // The draft is used only when no object came in the intent and a draft string exists.
            // If parsing the draft throws, the exception is logged and mObject stays null, so the
            // form starts empty.
            if (mObject == null && draft_json != null) {
                mObject = ObjectType.getNewInstance(new JSONObject(draft_json));
                if (mObject != null)
                    Logger.log(TAG, AppUtils.convertToJson(mObject));
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
        // Logs the device zone id and raw offset in milliseconds, the same offset that
        // createPostObject sends in seconds.
        Logger.log(TAG, " " + TimeZone.getDefault().getID() + " " + TimeZone.getDefault().getRawOffset());
    }

    @Override
    void initializeComponents() {
        // Creates the views and the dialog that the later hooks use.
        AppUtils.setStatusBarColor(getWindow(), Color.BLACK);
        mEtTitle = (EditText) findViewById(R.id.et_event_title);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
        mDialog = new ProgressDialog(this);
        // The progress dialog cannot be cancelled, so it stays up until one of the ServiceTask
        // callbacks hides it.
        mDialog.setCancelable(false);
        initToolBar();
    }

    @Override
    void setUpComponents() {
        // setupInformation must come first because every later setup method reads the fields it
        // fills. setupMap runs before setupLocation, but the map loads asynchronously, so its
        // ready callback repeats the venue update.
        setupInformation();
        setupTitle();
        setupMap();
        setupImages();
        setupLocation();
        setupTopics();
        setupScheduleAndTickets();
        setupDescription();
        setupUserInfo();
        setupIsFreeEvent();
        setupIsPublicEvent();
        setupBankDetails();
        setupButton();
    }

    /**
     * Unpacks mObject into the editable fields and does nothing for a fresh event.
     */
    private void setupInformation() {
        if (mObject != null) {
            mLocation = mObject.getVenueinfo();
            if (mObject.getImages() != null) {
                mImageList = mObject.getImages();
            }
            if (mObject.getCover_image() != null) {
                // Finds the cover by comparing small-image URLs. If none matches,
                // mCoverImagePosition stays 0. The cover's getSmallimage() must be non-null,
                // because equals is called on it.
                for (int i = 0; i < mImageList.size(); i++) {
                    if (mObject.getCover_image().getSmallimage()
                            .equals(mImageList.get(i).getSmallimage())) {
                        mCoverImagePosition = i;
                        break;
                    }
                }
            }
            mDescription = mObject.getDescription();
            mEventUrl = mObject.getExternalurl();
            if (mObject.getSchedule() != null) {
                for (int i = 0; i < mObject.getSchedule().size(); ++i) {
                    Schedule schedule = mObject.getSchedule().get(i);
                    // Schedule times are stored in seconds, and the cast to long comes before the
                    // multiply, so the product is computed in long. For example, a start of
                    // 1500000000 becomes 1500000000000 ms, which is beyond the int range.
                    ScheduleActivity.EventSchedule item = ScheduleActivity.initEventSchedule((long) schedule.getStart_time() * 1000, (long) schedule.getEnd_time() * 1000);
                    ArrayList<TicketType> ticket_list = null;
                    if (mObject.getTickets() != null) {
                        // Ticket lists are keyed by the start time in seconds as a string, the
                        // same key createTicketMap writes. For example, start 1500000000 looks up
                        // "1500000000".
                        ticket_list = mObject.getTickets().get("" + schedule.getStart_time());
                    }
                    // Gives ticketless shows an empty list, so later getTicketslist().size() calls
                    // never meet null.
                    if (ticket_list == null)
                        ticket_list = new ArrayList<>();
                    item.setTicketslist(ticket_list);
                    mScheduleList.add(item);
                }
            }
            if (mObject.getTopics() != null) {
                for (int i = 0; i < mObject.getTopics().size(); ++i) {
                    EventTopics topic = mObject.getTopics().get(i);
                    // Rebuilds each Topic from the stored id and label, keyed by id as the topics
                    // screen result is.
                    Topic topic_cat = new Topic(topic.getId(), topic.getLabel());
                    mSelectedTopics.put(topic.getId(), topic_cat);
                }
            }
        }

    }

    private void setupTitle() {
        if (mObject != null) {
            mEtTitle.setText(mObject.getName());
        }
    }

    /**
     * Reads the saved bank info afresh on every call. With no paid ticket, both views are hidden.
     * With a paid ticket and no saved details, the add prompt shows. With both, a three-line
     * summary shows: bank name, account number and account name.
     */
    private void setupBankDetails() {
        GetBranchFromIfscResult.GetBranchFromIfscResultData mBankDetail = (GetBranchFromIfscResult.GetBranchFromIfscResultData)
                AppUtils.getValueObject("bank_account_info", this, GetBranchFromIfscResult.GetBranchFromIfscResultData.class);
        View ll_add_bank_details = findViewById(R.id.ll_add_bank_view);
        View bank_details_view = findViewById(R.id.bank_details_view);
        ll_add_bank_details.setOnClickListener(this);
        bank_details_view.setOnClickListener(this);
        if (hasPaidTicket()) {
            if (mBankDetail == null) {
                ll_add_bank_details.setVisibility(View.VISIBLE);
                bank_details_view.setVisibility(View.GONE);
            } else {
                ll_add_bank_details.setVisibility(View.GONE);
                bank_details_view.setVisibility(View.VISIBLE);
                TextView bankdetails = (TextView) findViewById(R.id.tv_bank_details_view);
                bankdetails.setText(mBankDetail.getBankname() + "\n" + mBankDetail.getAccountno() + "\n" +
                        mBankDetail.getAccountname());
            }
        } else {
            ll_add_bank_details.setVisibility(View.GONE);
            bank_details_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. It clears the title error that checkTitle may have
        // set and rereads the bank details, because UserBankDetailActivity is started without a
        // result.
        super.onResume();
        mEtTitle.setError(null);
        setupBankDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setupButton() {
        mBtnSubmit.setOnClickListener(this);
    }

    /**
     * Returns true only when every check passes. The && chain stops at the first failure, so the
     * user sees one message at a time, in this order. The phone check opens a dialog instead of
     * showing a message.
     */
    private boolean invalidateEvent() {
        return checkTitle() && checkLocation() && checkSchedule() && checkImages()
                && checkDescription() && checkUserPhoneNumber() && checkBankDetails() && checkTopics();
    }

    private boolean checkTopics() {
        boolean result = true;
        // An empty topic map blocks submission.
        if (mSelectedTopics.size() == 0) {
            AppUtils.showErrorMessage("Please add atleast 1 category related to the event");
            result = false;
        }
        return result;
    }

    /**
     * Reads the same stored bank info as setupBankDetails. It fails only when nothing is stored
     * and at least one ticket has a price above 0.
     */
    private boolean checkBankDetails() {
        GetBranchFromIfscResult.GetBranchFromIfscResultData mBankDetail = (GetBranchFromIfscResult.GetBranchFromIfscResultData) AppUtils
                .getValueObject("bank_account_info", this, GetBranchFromIfscResult.GetBranchFromIfscResultData.class);
        boolean result = true;
        if (mBankDetail == null && hasPaidTicket()) {
            AppUtils.showErrorMessage("We need your bank details to process tickets for paid events");
            result = false;
        }
        return result;
    }

    private boolean checkUserPhoneNumber() {
        boolean result = true;
        // With no phone number on the user, the entry dialog opens and this check fails, so the
        // user has to submit again after entering the number.
        if (AppUtils.getUserInfo().getPhone() == null) {
            getUserPhoneNumber();
            result = false;
        }
        return result;
    }

    private void getUserPhoneNumber() {
        // The dialog is built once and reused on later submits. It can be dismissed by back or an
        // outside touch.
        if (mUserPhoneDialog == null) {
            mUserPhoneDialog = new UserPhoneNumberDialog(this, new UserPhoneNumberDialog.UserPhoneSubmitListener() {
                @Override
                public void onPhoneSubmit() {
                    CompoundButton host_button = (CompoundButton) findViewById(R.id.sw_host);
                    // After the phone number is submitted, setHostNameAsUser is called only while
                    // the host switch is on.
                    if (host_button.isChecked()) {
                        setHostNameAsUser();
                    }
                }
            });
            mUserPhoneDialog.setTitleMessage("Please enter your phone number to post this event");
            mUserPhoneDialog.setCanceledOnTouchOutside(true);
            mUserPhoneDialog.setCancelable(true);
        }
        mUserPhoneDialog.show();
    }

    private void setHostNameAsUser() {

    }

    private boolean checkDescription() {
        boolean result = true;
        // Both a null and an empty description fail.
        if (mDescription == null || mDescription.isEmpty()) {
            AppUtils.showErrorMessage("Please add description");
            result = false;
        }
        return result;
    }

    private boolean checkImages() {
        boolean result = true;
        if (mImageList.size() == 0) {
            AppUtils.showErrorMessage("Please add atleast 1 image");
            result = false;
        }
        return result;
    }

    private boolean checkSchedule() {
        boolean result = true;
        if (mScheduleList.size() == 0) {
            AppUtils.showErrorMessage("Please add schedule");
            result = false;
        }
        return result;
    }

    private boolean checkLocation() {
        boolean result = true;
        if (mLocation == null) {
            AppUtils.showErrorMessage("Please add venue information");
            result = false;
        }
        return result;
    }

    /**
     * Uses the EditText's text length, so any non-empty text passes, even spaces only. The error
     * is shown inline on the field instead of as a message.
     */
    private boolean checkTitle() {
        boolean issubmittable = true;
        EditText title = (EditText) findViewById(R.id.et_event_title);
        if (title.length() == 0) {
            title.setError("Please write title");
            issubmittable = false;
        }
        return issubmittable;
    }

    private void setupIsFreeEvent() {
        CompoundButton freeevent = (CompoundButton)
                findViewById(R.id.sw_isfree_event);
        if (mObject != null) {
            // Only the value 1 turns the free switch on; any other value leaves it off.
            freeevent.setChecked(mObject.getFree() == 1 ? true : false);
        }
    }

    private void setupIsPublicEvent() {
        CompoundButton public_event = (CompoundButton)
                findViewById(R.id.sw_ispublicevent);
        if (mObject != null) {
            // privateevent 0 means public, so the public switch is on only in that case.
            public_event.setChecked(mObject.getPrivateevent() == 0);
        }
    }


    /**
     * Shows the current user's photo and label as the event owner.
     */
    private void setupUserInfo() {
        SimpleDraweeView imageview = (SimpleDraweeView) findViewById(R.id.iv_owner_image);
        AppUtils.loadUserImage(imageview, AppUtils.getUserInfo());
        TextView user_name = (TextView) findViewById(R.id.tv_user_name);
        user_name.setText(AppUtils.getUserInfo().getLabel());
    }

    /**
     * Both the placeholder and the summary view open ScheduleActivity. An empty list shows the
     * placeholder; otherwise the summary is filled.
     */
    private void setupScheduleAndTickets() {
        View add_schedule = findViewById(R.id.ll_add_schedule_and_tickets_view);
        add_schedule.setOnClickListener(this);
        View schedule_view = findViewById(R.id.schedule_and_tickets_view);
        schedule_view.setOnClickListener(this);
        if (mScheduleList.size() == 0) {
            add_schedule.setVisibility(View.VISIBLE);
            schedule_view.setVisibility(View.GONE);
        } else {
            add_schedule.setVisibility(View.GONE);
            schedule_view.setVisibility(View.VISIBLE);
            TextView schedule = (TextView) schedule_view.findViewById(R.id.tv_schedule_and_tickets_view);
            TextView schedule_meta_text = (TextView) schedule_view.findViewById(R.id.tv_schedule_meta_text);
            setScheduleText(schedule, schedule_meta_text);
        }
    }

    /**
     * Needs a non-empty list because of get(0); setupScheduleAndTickets calls it only in that
     * case. Example: three shows with 2, 0 and 1 tickets give the first show's time range plus "
     * +2 more slots", then "\n( 3 Tickets in 3 Shows )", and the label "Schedule & Tickets".
     */
    private void setScheduleText(TextView schedule_text, TextView schedule_meta_text) {
        int shows = 0;
        int tickets = 0;
        for (int i = 0; i < mScheduleList.size(); ++i) {
            shows++;
            tickets += mScheduleList.get(i).getTicketslist().size();
        }
        Schedule schedule = mScheduleList.get(0).getSchedule();
        String schedule_string = AppUtils.getStartTimeEndTimeString(schedule.getStart_time(), schedule.getEnd_time()) + ((shows == 1) ? "" :
                (" +" + (shows - 1) + " more slots"));
        String tickets_string = "";
        // With no tickets at all, only the time line is shown.
        if (tickets > 0)
            tickets_string = "\n( " + tickets + ((tickets > 1) ? " Tickets" : " Ticket") + " in " + shows +
                    ((shows > 1) ? " Shows" : " Show") + " )";
        schedule_text.setText(schedule_string + tickets_string);
        // The label uses the plural form at 2 or more tickets, the singular at 1, and "Schedule"
        // at 0.
        if (tickets >= 2) {
            schedule_meta_text.setText("Schedule & Tickets");
        } else if (tickets >= 1) {
            schedule_meta_text.setText("Schedule & Ticket");
        } else
            schedule_meta_text.setText("Schedule");
    }

    private void setupDescription() {
        View add_description = findViewById(R.id.ll_add_desciption_view);
        add_description.setOnClickListener(this);
        View description_view = findViewById(R.id.description_view);
        description_view.setOnClickListener(this);
        // The filled view shows whenever the description is non-null, even when it is an empty
        // string. The URL line shows only when a URL is set.
        if (mDescription != null) {
            TextView desciption = (TextView) description_view.findViewById(R.id.tv_desciption_view);
            desciption.setText(mDescription);
            TextView website_url = (TextView) description_view.findViewById(R.id.tv_website_url_view);
            if (mEventUrl != null) {
                website_url.setText(mEventUrl);
                website_url.setVisibility(View.VISIBLE);
            } else {
                website_url.setVisibility(View.GONE);
            }
            add_description.setVisibility(View.GONE);
            description_view.setVisibility(View.VISIBLE);
        } else {
            add_description.setVisibility(View.VISIBLE);
            description_view.setVisibility(View.GONE);
        }
    }

    private void setupTopics() {
        // handleTopics stores whatever map the result carries, so a null map is replaced here
        // before isEmpty is called.
        if (mSelectedTopics == null)
            mSelectedTopics = new HashMap<>();
        View add_topics = findViewById(R.id.ll_add_topics_view);
        add_topics.setOnClickListener(this);
        View topics_view = findViewById(R.id.topics_view);
        topics_view.setOnClickListener(this);
        TextView topics = (TextView) topics_view.findViewById(R.id.tv_topics_view);
        if (mSelectedTopics.isEmpty()) {
            add_topics.setVisibility(View.VISIBLE);
            topics_view.setVisibility(View.GONE);
        } else {
            topics.setText(getTopicsString());
            topics_view.setVisibility(View.VISIBLE);
            add_topics.setVisibility(View.GONE);
        }

    }

    /**
     * Joins the labels with ", " and cuts the last two characters. For example, Music and Art give
     * "Music, Art", in HashMap order. An empty or null map gives "".
     */
    private String getTopicsString() {
        if (mSelectedTopics != null) {

            StringBuilder stringBuilder = new StringBuilder();
            int count = 0;
            for (Map.Entry<String, Topic> key : mSelectedTopics.entrySet()) {
                stringBuilder.append(key.getValue().getLabel() + ", ");
                count++;
            }
            if (mSelectedTopics.size() > 0)
                return stringBuilder.substring(0, stringBuilder.length() - 2);
        }
        return "";
    }

    private void setupImages() {
        ViewPager images_viewpager = (ViewPager) findViewById(R.id.viewpager_objectimages);
        View ll_addimages = findViewById(R.id.ll_add_image_view);
        ll_addimages.setOnClickListener(this);
        ImageView iv_addimages = (ImageView) findViewById(R.id.iv_add_image);
        iv_addimages.setOnClickListener(this);
        // With no images, a placeholder and the large add area show. Otherwise only the small add
        // icon over the pager shows.
        if (mImageList.size() == 0) {
            findViewById(R.id.iv_place_holder).setVisibility(View.VISIBLE);
            iv_addimages.setVisibility(View.GONE);
            ll_addimages.setVisibility(View.VISIBLE);
        } else {
            iv_addimages.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_place_holder).setVisibility(View.GONE);
            ll_addimages.setVisibility(View.GONE);
        }
        setupCoverImage();
        // A new adapter is built over the current list object on each call, because mImageList may
        // have been replaced since the last call.
        CybevioEventDetailActivity.EventImagesAdapter adapter = new CybevioEventDetailActivity.EventImagesAdapter(mImageList, this, null);
        images_viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        circlePageIndicator.setStrokeColor(Color.WHITE);
        circlePageIndicator.setFillColor(Color.GRAY);
        circlePageIndicator.setViewPager(images_viewpager);
        // The page dots are hidden when there are 0 or 1 images.
        if (mImageList.size() <= 1) {
            circlePageIndicator.setVisibility(View.GONE);
        } else {
            circlePageIndicator.setVisibility(View.VISIBLE);
        }
        // Opens the pager on the cover image.
        images_viewpager.setCurrentItem(mCoverImagePosition);
    }

    private void setupLocation() {
        View add_venue = findViewById(R.id.ll_add_venue_view);
        View venue_view = findViewById(R.id.venue_view);
        add_venue.setOnClickListener(this);
        venue_view.setOnClickListener(this);
        if (mLocation == null) {
            add_venue.setVisibility(View.VISIBLE);
            venue_view.setVisibility(View.GONE);
        } else {
            venue_view.setVisibility(View.VISIBLE);
            add_venue.setVisibility(View.GONE);
            // Does nothing until the map is ready; setupMap's callback places the marker later if
            // the map is not loaded yet.
            updateLocationOnMap(mLocation);
            TextView venue = (TextView) findViewById(R.id.tv_event_venue);
            TextView addr1 = (TextView) findViewById(R.id.tv_event_addr1);
            venue.setText("" + mLocation.getVenue_name());
            // When addr_1 is non-empty, the second line reads "addr_1, addr"; otherwise it shows
            // addr alone.
            if (mLocation.getAddr_1() != null && !mLocation.getAddr_1().isEmpty()) {
                addr1.setText(mLocation.getAddr_1() + ", " + mLocation.getAddr());
            } else
                addr1.setText(mLocation.getAddr());
        }
    }

    private void setupCoverImage() {

    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously. Once ready, the callback stores the map, sets mMapLoaded
        // and places any venue already known, which covers a venue set before the map existed.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
                mMapLoaded = true;
                if (mLocation != null) {
                    updateLocationOnMap(mLocation);
                }
            }
        });
    }

    /**
     * Does nothing until the map is ready. Latitude and longitude are stored as strings and parsed
     * with Double.parseDouble, so a non-numeric value throws NumberFormatException. The camera
     * centres on the venue at zoom 13.
     */
    private void updateLocationOnMap(LocationType mLocation) {
        if (mMap != null && mMapLoaded) {
            LatLng venue = new LatLng(Double.parseDouble(mLocation.getLat()), Double.parseDouble(mLocation.getLng()));
            if (mMarkerOptions == null)
                mMarkerOptions = mMap.addMarker(new MarkerOptions().position(venue));
            else
                mMarkerOptions.setPosition(venue);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venue, 13.0f));
        }
    }

    @Override
    void setUpVariables() {
        // Needs mToolbar and mScrollView from initializeComponents. The call updateActionBar(0)
        // gives the starting translucent toolbar.
        mEventColor = ContextCompat.getColor(this, R.color.event_detail_backgroud);
        setScrollingFeature();
        updateActionBar(0);
        NewAddTicketActivity.getTicketCategories();
    }

    private void setScrollingFeature() {
        // Every scroll of the page re-tints the toolbar from the new scroll offset.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger.log(TAG, "scroll y pos " + mScrollView.getScrollY());
                updateActionBar(mScrollView.getScrollY());
            }
        });
    }

    /**
     * Clamps the offset to the range 0 to DPI*300 and turns it into a ratio from 0 to 1. For
     * example, with DPI 2 the range is 0 to 600, and a scroll of 300 gives ratio 0.5. At or below
     * 0.1 the toolbar uses a fixed faint black (alpha 0x22); above that it fades in the event
     * colour.
     */
    private void updateActionBar(int dy) {
        if (dy < 0)
            dy = 0;
        else if (dy > DeviceConfiguration.DPI * 300)
            dy = DeviceConfiguration.DPI * 300;
        float ratio = (dy * 1.0f) / (DeviceConfiguration.DPI * 300);

        Logger.log(TAG, "Dy " + dy + " ratio " + ratio);
        if (ratio <= .1) {
            mToolbar.setBackgroundColor(0x22000000);
        } else {
            mToolbar.setBackgroundColor(getFilteredColor(mEventColor, ratio));
        }
    }

    /**
     * Keeps the colour's RGB and sets alpha to 255*ratio, truncated. For example, ratio 0.5 gives
     * alpha 127 and ratio 1 gives full opacity.
     */
    public static int getFilteredColor(int mEventColor, float ratio) {
        return Color.argb((int) (255 * ratio), Color.red(mEventColor), Color.green(mEventColor),
                Color.blue(mEventColor));
    }


    @Override
    public void onClick(View v) {

        // Each section's placeholder and filled view share one handler, so tapping either opens
        // the editor with the current value.
        switch (v.getId()) {
            case R.id.ll_add_topics_view:
            case R.id.topics_view:
                handleTopicsAction();
                break;
            case R.id.ll_add_desciption_view:
            case R.id.description_view:
                handleAddDescriptionAction();
                break;
            case R.id.ll_add_image_view:
            case R.id.iv_add_image:
                handleAddImagesAction();
                break;
            case R.id.ll_add_venue_view:
            case R.id.venue_view:
                handleGetVenueAction();
                break;
            case R.id.ll_add_schedule_and_tickets_view:
            case R.id.schedule_and_tickets_view:
                handleScheduleAndTickets();
                break;
            case R.id.ll_add_bank_view:
            case R.id.bank_details_view:
                handleAddBankDetailsAction();
                break;
            case R.id.btn_submit:
                handleCreateEventAction();
                break;
            default:
                break;
        }
    }

    private void handleAddBankDetailsAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_bank_details",
                GA_TAG_CATEGORY + "_bank_details");
        // Started without a result, so the section is refreshed by setupBankDetails in onResume.
        Intent intent = UserBankDetailActivity.createIntent(this);
        startActivity(intent);
    }

    private void handleScheduleAndTickets() {
        if (mScheduleList == null)
            mScheduleList = new ArrayList<>();
        // Hands the current shows to the editor. The edited list comes back under ADD_SHOWS and
        // replaces mScheduleList.
        Intent intent = ScheduleActivity.createIntent(this, mScheduleList);
        startActivityForResult(intent, ADD_SHOWS);
    }

    private void handleCreateEventAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_submit_button",
                GA_TAG_CATEGORY + "_submit_button");
        // Nothing is sent unless every check passes. If any show has tickets, the seat plan prompt
        // comes before the request; otherwise the request goes out at once.
        boolean isvalid = invalidateEvent();
        if (isvalid) {
            if (hasTicketList()) {
                askForAddingSeatingLayout();
            } else
                makeCreateEventActivityCall();
        }
    }

    /**
     * True as soon as one show has at least one ticket.
     */
    private boolean hasTicketList() {
        boolean result = false;
        for (int i = 0; i < mScheduleList.size(); ++i) {
            if (mScheduleList.get(i).getTicketslist().size() > 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when any ticket in any show has a price above 0. Tickets priced 0 require no bank
     * details.
     */
    private boolean hasPaidTicket() {
        boolean result = false;
        for (int i = 0; i < mScheduleList.size(); ++i) {
            for (int j = 0; j < mScheduleList.get(i).getTicketslist().size(); ++j) {
                TicketType ticketType = mScheduleList.get(i).getTicketslist().get(j);
                if (ticketType.getPrice() > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * "Add" opens the seat map screen, whose result reaches handleSeatMap, which posts the event.
     * "Ignore" posts at once and keeps any mSeatMap left from an earlier visit.
     */
    private void askForAddingSeatingLayout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("If there is reserved seating for this event," +
                "then please add a seating plan")
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSeatMapActivity();
                    }
                })
                .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeCreateEventActivityCall();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startSeatMapActivity() {
        // The seat map screen opens only when upload URLs are already known. Otherwise a message
        // asks the user to try again, and AppUtils.getUploadLinks() runs in both cases.
        if (CybevioApplication.mUploadUrls != null) {
            Intent intent = SeatMapActivity.createIntent(this, createTicketMap(), createScheduleMap(),
                    CybevioApplication.mUploadUrls.getSeatmapurl());
            // Any outcome other than RESULT_OK with data clears mSeatMap in onActivityResult and
            // posts nothing.
            startActivityForResult(intent, GET_SEAT_MAP);
        } else {
            AppUtils.showErrorMessage("Seating plan is not ready yet, please submit again");
        }
        AppUtils.getUploadLinks();
    }

    /**
     * One Schedule per show, in list order, matching the order createTicketMap walks.
     */
    private ArrayList<Schedule> createScheduleMap() {
        ArrayList<Schedule> scheduleArrayList = new ArrayList<>();
        for (int i = 0; i < mScheduleList.size(); ++i) {
            scheduleArrayList.add(mScheduleList.get(i).getSchedule());
        }
        return scheduleArrayList;
    }

    /**
     * Keys each show's tickets by its start time as a string. Two shows with the same start time
     * share one key, and the later show's list overwrites the earlier one.
     */
    private HashMap<String, ArrayList<TicketType>> createTicketMap() {
        HashMap<String, ArrayList<TicketType>> mapArrayList = new HashMap<>();
        for (int i = 0; i < mScheduleList.size(); ++i) {
            mapArrayList.put("" + mScheduleList.get(i).getSchedule().getStart_time(), mScheduleList.get(i).getTicketslist());
        }
        return mapArrayList;
    }

    /**
     * Sends each image as its getMap() form. A null list is replaced by an empty one, so the
     * images entry is never null.
     */
    private Object getImagesToBeUploaded() {
        if (mImageList == null) {
            Logger.log(TAG, "Uploaded image list is null");
            mImageList = new ArrayList<>();
        }
        ArrayList<HashMap> image_array = new ArrayList<>();
        for (int i = 0; i < mImageList.size(); ++i) {
            image_array.add(mImageList.get(i).getMap());
        }
        return image_array;
    }

    /**
     * Builds the request body. The same builder serves both postEvent and editEvent; only the
     * "euid" entry differs.
     */
    private HashMap createPostObject() {
        HashMap map = new HashMap();

        map.put("name", mEtTitle.getText().toString());
        map.put("description", mDescription);
        map.put("images", getImagesToBeUploaded());
        Logger.log(TAG, "Coverimage position " + mCoverImagePosition);
        // Same range check as in drafts, so an empty image list sends no cover_image.
        if (mImageList.size() > mCoverImagePosition)
            map.put("cover_image", mImageList.get(mCoverImagePosition).getMap());
        map.put("deviceId", AppUtils.getDeviceId());
        map.put("token", AppUtils.getToken());
        map.put("platform", "android");
        // The URL is sent URI-encoded, and only when it is non-empty.
        if (mEventUrl != null && mEventUrl.length() > 0)
            map.put("externalurl", Uri.encode(mEventUrl));

        CompoundButton free_event = (CompoundButton) findViewById(R.id.sw_isfree_event);
        map.put("free", free_event.isChecked() ? 1 : 0);

        map.put("tickets", createTicketMap());
        map.put("schedule", createScheduleMap());
        if (mSeatMap != null) {
            // Parses the seat map JSON into a map and posts only its "data" member.
            Map seatmap = new Gson().fromJson(mSeatMap, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            map.put("seatmap", seatmap.get("data"));
        }
        CompoundButton public_event = (CompoundButton) findViewById(R.id.sw_ispublicevent);
        // Same inversion as the draft: a checked public switch is posted as private 0.
        map.put("private", public_event.isChecked() ? 0 : 1);
        map.put("topics", getSelectedTopics());
        map.put("venueinfo", mLocation);
        // Raw offset in seconds as a string, without daylight saving. For example, an offset of
        // 19800000 ms is sent as "19800".
        map.put("timezone", "" + TimeZone.getDefault().getRawOffset() / 1000);
        if (mObject != null) {
            map.put("euid", mObject.getEuid());
        }
        return map;
    }

    /**
     * Posts only the ids (map keys) of the selected topics.
     */
    private ArrayList<String> getSelectedTopics() {
        ArrayList<String> topics = new ArrayList<>();
        if (mSelectedTopics != null) {
            for (Map.Entry<String, Topic> pair : mSelectedTopics.entrySet()) {
                topics.add(pair.getKey());
            }
        }
        return topics;
    }

    private void makeCreateEventActivityCall() {
        HashMap object = createPostObject();
        Gson gson = new Gson();
        // The whole body goes out as one JSON string under the single "data" parameter.
        String json = gson.toJson(object);
        // Log the request without the session token
        HashMap loggable = new HashMap(object);
        loggable.remove("token");
        Logger.log(TAG, gson.toJson(loggable));
        HashMap map = new HashMap();
        map.put("data", json);
        String method = "postEvent";
        // Only an mObject with an euid is edited; a fresh event or a restored draft without euid
        // is posted as new.
        if (mObject != null && mObject.getEuid() != null) {
            method = "editEvent";
        }
        // Disables the button so that a second tap cannot send the request twice. Both callbacks
        // enable it again.
        mBtnSubmit.setEnabled(false);
        ServiceTask task = new ServiceTask(method, map, PostNewObjectResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    @Override
                    public void error(String error, int requestcode) {
                        AppUtils.showErrorMessage(error);
                        mBtnSubmit.setEnabled(true);
                        mBtnSubmit.setText("Submit");
                        hideProgressDialog();
                    }

                    @Override
                    public void result(Object resultObj, int requestCode) {
                        hideProgressDialog();
                        mBtnSubmit.setEnabled(true);
                        mBtnSubmit.setText("Submit");
                        Logger.log(TAG, "Object Created " + resultObj);
                        PostNewObjectResult result = (PostNewObjectResult) resultObj;
                        // A result carrying an error shows that error and keeps the screen open
                        // for another try.
                        if (result != null && result.getError() != null)
                            AppUtils.showErrorMessage(result.getError());
                        else if (result != null) {
                            AppUtils.showErrorMessage(result.getData().getMessage());
                            // On success, it sets the application-wide invalidate flag, returns
                            // RESULT_OK and closes. The saved draft is cleared only when mObject
                            // was set.
                            CybevioApplication.SHOULD_INVALIDATE = true;
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            if (mObject != null)
                                AppUtils.saveValue("drafted_event", null, NewCreateEventActivity.this);
                            finish();
                        } else
                            AppUtils.showErrorMessage("Could not reach server");
                    }
                });
        task.execute();
        // Shown after the task starts. Both callbacks hide it again.
        showProgressDialog("Submitting...");
    }

    private void handleAddDescriptionAction() {
        // The description and URL come back under GET_DESCRIPTION.
        Intent intent = AddDescriptionActivity.createIntent(this, mDescription, mEventUrl);
        startActivityForResult(intent, GET_DESCRIPTION);
    }

    private void handleTopicsAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_add_topics",
                GA_TAG_CATEGORY + "_add_topics");
        // Passes the current selection. The new one replaces mSelectedTopics under GET_TOPICS.
        Intent intent = GetTopicsActivity.createIntent(this, mSelectedTopics);
        startActivityForResult(intent, GET_TOPICS);
    }

    private void handleGetVenueAction() {
        // Passes the current venue, which may be null. The chosen venue comes back under
        // GET_LOCATION.
        Intent intent = GetLocationActivity.createIntent(this, mLocation);
        startActivityForResult(intent, GET_LOCATION);
    }

    private void handleAddImagesAction() {
        Intent intent = new Intent(this, NewImageUploadActivity.class);
        // Marks every current image as selected before passing the list as JSON, together with the
        // cover index.
        for (int i = 0; i < mImageList.size(); ++i) {
            mImageList.get(i).setSelected(true);
        }
        intent.putExtra("image_array", new Gson().toJson(mImageList));
        intent.putExtra("cover_image", mCoverImagePosition);
        startActivityForResult(intent, UPLOAD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each section changes only on RESULT_OK with data, so a cancelled editor leaves the field
        // as it was. The seat map branch is the exception: any other outcome clears mSeatMap.
        if (requestCode == UPLOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            handleUploadedImages(data);
        } else if (requestCode == GET_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            handleLocation(data);
        } else if (requestCode == GET_TOPICS && resultCode == Activity.RESULT_OK && data != null) {
            handleTopics(data);
        } else if (requestCode == GET_DESCRIPTION && resultCode == Activity.RESULT_OK && data != null) {
            handleDescription(data);
        } else if (requestCode == ADD_SHOWS && resultCode == Activity.RESULT_OK && data != null) {
            handleShows(data);
        } else if (requestCode == GET_SEAT_MAP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSeatMap(data);
            } else {
                mSeatMap = null;
                Logger.log(TAG, "Error getting seat map");
            }
        }
    }

    private void handleSeatMap(Intent data) {
        // Posts the event as soon as the seat plan arrives, without running the validators again,
        // since they passed before the prompt.
        mSeatMap = data.getStringExtra("seat_map");
        makeCreateEventActivityCall();
    }

    private void handleShows(Intent data) {
        // Replaces the whole show list. The bank section is refreshed too, since paid tickets may
        // have been added or removed.
        mScheduleList = (ArrayList<ScheduleActivity.EventSchedule>) data.getSerializableExtra(ScheduleActivity.SCHEDULE_LIST);
        setupScheduleAndTickets();
        setupBankDetails();
    }

    private void handleDescription(Intent data) {
        // Both values are replaced, so clearing the URL in the editor removes it from the form as
        // well.
        mDescription = data.getStringExtra("addDescription");
        mEventUrl = data.getStringExtra("addURL");
        Logger.log(TAG, "description " + mDescription + " url " + mEventUrl);
        setupDescription();
    }

    private void handleTopics(Intent data) {
        mSelectedTopics = (HashMap) data.getSerializableExtra("SELECTED_CATS");
        setupTopics();
    }

    private void handleLocation(Intent data) {
        mLocation = (LocationType) data.getSerializableExtra("com.test.localapp.android.LOCATION");
        setupLocation();
    }

    /**
     * Replaces the image list from the returned JSON. The cover index defaults to 0 when the extra
     * is absent, and setupImages then rebinds the pager.
     */
    private void handleUploadedImages(Intent data) {
        Type listType = new TypeToken<ArrayList<ImageType>>() {
        }.getType();
        mImageList = new Gson().fromJson(data.getStringExtra("imagejson"), listType);
        mCoverImagePosition = data.getIntExtra("cover_image", 0);
        setupImages();
    }
}
