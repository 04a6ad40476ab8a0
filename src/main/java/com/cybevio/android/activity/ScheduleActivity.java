/*
 * Runs the screen where a user edits a list of time slots, each holding a start and end time in
 * epoch seconds (0 meaning unset) and a list of ticket types, and returns the edited list to the
 * caller. The list arrives as a serializable extra, and a JSON-rebuilt snapshot of it is kept so
 * that back navigation can detect edits. An empty trailing slot is always kept at the end of
 * mScheduleList, and each slot has a view at the same index in mTicketsMainContainer. Clicks, the
 * shared date-time pickers and the ticket editor's results all find their slot through the
 * EventSchedule stored as a view tag. The done action strips the trailing slot, checks the times
 * and ticket counts, and returns the list under SCHEDULE_LIST; back strips it the same way and
 * asks before discarding changes.
 */
package com.cybevio.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.datatypes.TicketType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Index i of mScheduleList and child i of mTicketsMainContainer describe the same slot; every
 * method that adds, hides or removes slots keeps the two in step, and the last entry is the empty
 * temporary slot.
 */
public class ScheduleActivity extends SuperActivity {

    public static final String TAG = ScheduleActivity.class.getSimpleName();
    /**
     * Request code for the ticket editor; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int ADD_TICKET = 1;
    /**
     * These four formatters produce the pieces that getTimeString joins; being built from a
     * pattern alone, they use the device's default locale and time zone.
     */
    static SimpleDateFormat formatDayOfMonth = new SimpleDateFormat("d");
    static SimpleDateFormat formatMonth = new SimpleDateFormat("MMM");
    static SimpleDateFormat formatTimeOfDay = new SimpleDateFormat("h:mm a");
    static SimpleDateFormat formatDay = new SimpleDateFormat("EEE");
    /**
     * Extra key used both for the incoming list in createIntent/getExtras and for the result list
     * set in handleAddShowsAction.
     */
    public static String SCHEDULE_LIST = "schedule_list";
    /**
     * One start picker and one end picker serve every slot; which slot is being edited is carried
     * by mLastStartDateClicked or mLastEndDateClicked, set just before the picker is shown.
     */
    SlideDateTimePicker mStartDateTimePicker;
    SlideDateTimePicker mEndDateTimePicker;
    /**
     * These views are remembered when a picker or the ticket editor is opened, so that the later
     * callback can read the EventSchedule tag on the view and update the correct slot.
     */
    View mLastStartDateClicked;
    View mLastEndDateClicked;
    View mLastAddButtonClicked;
    /**
     * Set when a slot passes checkIfOverlappingTimeSlot, and cleared when that slot is removed.
     */
    EventSchedule mLastModified;
    /**
     * Holds the slots being edited, with times in epoch seconds; the final element is the empty
     * temporary slot added in setUpVariables.
     */
    ArrayList<EventSchedule> mScheduleList;
    ArrayList<EventSchedule> mTempList; //used to keep the previous state of the user actions

    /**
     * Ticket list of the most recent earlier slot that had tickets; it is kept as a field, so a
     * later search that finds nothing reuses the previous value.
     */
    ArrayList<TicketType> mDefaultTicketList;
    private SimpleDateFormat mFormatter = new SimpleDateFormat(
            "EEE, d MMM @ h:mm aa");

    /**
     * Stores the picked start time on the slot tagged on the clicked TextView and redraws that
     * text; validation only starts once the slot also has an end time.
     */
    private SlideDateTimeListener mStartDateSelectedListener = new
            SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            long mStartTime = date.getTime();
            TextView last_start_time = (TextView) mLastStartDateClicked;
            EventSchedule show = (EventSchedule) last_start_time.getTag();
            // The picker gives milliseconds, while schedules hold seconds.
            show.getSchedule().setStart_time(mStartTime / 1000);
            last_start_time.setText(getTimeString(show.getSchedule().getStart_time()));
            // An end time of 0 means the user has not picked one yet, so validation and new-slot
            // creation wait for it.
            if (show.getSchedule().getEnd_time() != 0)
                handleCreateScheudleAction(show);
        }
    };

    /**
     * Mirror of the start listener for end times: it saves the value in seconds and validates only
     * when a start time already exists.
     */
    private SlideDateTimeListener mEndDateSelectedListener = new
            SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            long mEndTime = date.getTime();
            TextView last_end_time = (TextView) mLastEndDateClicked;
            EventSchedule show = (EventSchedule) last_end_time.getTag();
            show.getSchedule().setEnd_time(mEndTime / 1000);
            last_end_time.setText(getTimeString(show.getSchedule().getEnd_time()));
            if (show.getSchedule().getStart_time() != 0)
                handleCreateScheudleAction(show);
        }
    };
    LinearLayout mTicketsMainContainer;

    /**
     * The list goes in as a Serializable extra, which is why EventSchedule and its contents must
     * be serializable.
     */
    public static Intent createIntent(Context context, ArrayList<EventSchedule> scheudleList) {
        Intent i = new Intent(context, ScheduleActivity.class);
        i.putExtra(SCHEDULE_LIST, scheudleList);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is handed to the parent's init; the component and variable hooks below rely
        // on getExtras having filled mScheduleList before setUpVariables runs.
        init(R.layout.activity_schedule);
        GA_TAG_CATEGORY = "AddSchedules";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return true;
    }

    /**
     * Up navigation goes through the same discard check as the back key, and the done item submits
     * the list; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                handleBackAction();
                break;
            case R.id.action_done:
                handleAddShowsAction();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the container that holds one inflated view per slot, and sets the toolbar up with an
     * up arrow.
     */
    @Override
    void initializeComponents() {
        mTicketsMainContainer = (LinearLayout) findViewById(R.id.ticket_type_container);
        initToolBar();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The add-new-slot row is routed to onClick, and the repeat switch listener is installed.
     */
    @Override
    void setUpComponents() {
        findViewById(R.id.ll_add_new_slot).setOnClickListener(this);
        setupRepeatEventView();
    }

    /**
     * Installs the repeat switch listener; because updateRepeatCompoundButton calls setChecked,
     * the listener also runs when the code, not only the user, changes the state.
     */
    private void setupRepeatEventView() {
        final CompoundButton repeat_event = (CompoundButton) findViewById(R.id.sw_isrepeatevent);
        repeat_event.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With one entry or none there is no real slot beside the temporary one, so the
                // switch is forced back off and no animation runs.
                if (mScheduleList.size() <= 1) {
                    repeat_event.setChecked(false);
                } else {
                    animate(isChecked);
                }
            }
        });
    }

    /**
     * Shows or hides the add-new-slot row with a 300 ms vertical slide whose distance is the row's
     * current height.
     */
    private void animate(Boolean isChecked) {
        final View add_slot = (View) findViewById(R.id.ll_add_new_slot);
        // slide_up starts one row height below the final position and ends in place; slide_down
        // moves from in place to one height below.
        TranslateAnimation slide_up = new TranslateAnimation(0, 0, add_slot.getHeight(), 0);
        slide_up.setDuration(300);

        TranslateAnimation slide_down = new TranslateAnimation(0, 0, 0, add_slot.getHeight());
        slide_down.setDuration(300);

        if (isChecked) {
            add_slot.setVisibility(View.VISIBLE);
            add_slot.startAnimation(slide_up);
        } else {
            add_slot.setVisibility(View.GONE);
            add_slot.startAnimation(slide_down);
        }
    }

    /**
     * Appends the empty temporary slot, builds the views, then sets the switch and the remove icon
     * to match the list size.
     */
    @Override
    void setUpVariables() {
        //add an empty temporary schedule at the end of the list
        EventSchedule schedule = initEventSchedule(0, 0);
        // The temporary slot has start and end set to 0, so its view shows the hint texts and no
        // remove or ticket controls.
        mScheduleList.add(schedule);

        //create and add all the  schedule view
        for (int i = 0; i < mScheduleList.size(); i++) {
            // Views are added in list order, which sets up the rule that the container index
            // equals the list index.
            mTicketsMainContainer.addView(createScheduleView(mScheduleList.get(i)));
        }
        //create all the time and date picker view
        createDateTimePicker();

        //update the state of repeat button
        updateRepeatCompoundButton();
        // Runs after updateRepeatCompoundButton, which may have hidden that same last view.
        updateCrossIconForTempSchedule();
    }

    /**
     * Called once a slot has both times; when the check passes, the slot's controls are shown, and
     * if it was the temporary slot a new hidden temporary slot is appended.
     */
    private void handleCreateScheudleAction(EventSchedule show) {
        mLastModified = show;
        if (!checkIfOverlappingTimeSlot(show)) {
            // The list index doubles as the child index in mTicketsMainContainer.
            int pos = mScheduleList.indexOf(show);
            View slot_view = mTicketsMainContainer.getChildAt(pos);
            // The ticket controls appear only when LocationActivity reports that location is
            // active, which matches the hidden ticket container in createScheduleView.
            if (!LocationActivity.isLocationNotActive(this))
                ((View) slot_view.findViewById(R.id.add_or_remove_ticket_view)).setVisibility(View.VISIBLE);
            (slot_view.findViewById(R.id.iv_remove_timeslot)).setVisibility(View.VISIBLE);

            // An existing slot was given new times, so its tickets lose their ids; only the last
            // slot leads to appending a new one.
            if (pos < mScheduleList.size() - 1) {
                clearTicketsId(show);
            } else {
                //add new schedule show in the list if the current is not empty
                EventSchedule item = initEventSchedule(0, 0);
                // The former temporary slot is now a real one. For example, [A, T] becomes [A, T,
                // T2] with size 3, so updateRepeatCompoundButton turns the switch on, shows the
                // add-new-slot row and hides T2's view.
                mScheduleList.add(item);

                View schedule_view = createScheduleView(item);
                mTicketsMainContainer.addView(schedule_view);
                schedule_view.setVisibility(View.GONE);
                updateRepeatCompoundButton();
                updateCrossIconForTempSchedule();

            }
        }
    }

    /**
     * Sets every ticket id of the slot to null while keeping the other ticket fields.
     */
    private void clearTicketsId(EventSchedule show) {
        Logger.log(TAG, "Clearing ticket ids");
        for (int i = 0; i < show.getTicketslist().size(); i++) {
            show.getTicketslist().get(i).setTicketid(null);
        }
    }

    /**
     * The last container child (the temporary slot) gets a visible remove icon only when at least
     * one real slot exists, that is, when the list size is two or more.
     */
    private void updateCrossIconForTempSchedule() {
        //updating the visibility of last schedule slot cross icon
        if (mScheduleList.size() >= 2)
            mTicketsMainContainer.getChildAt(mTicketsMainContainer.getChildCount() - 1).findViewById
                    (R.id.iv_remove_timeslot).setVisibility(View.VISIBLE);
        else
            mTicketsMainContainer.getChildAt(mTicketsMainContainer.getChildCount() - 1).findViewById
                    (R.id.iv_remove_timeslot).setVisibility(View.GONE);
    }

    /**
     * At size 2 (one real slot plus the temporary one), the repeat row shows with the switch off
     * and no add row. Above 2 the switch is on and the add row shows. Below 2 the repeat row and
     * the add row are both hidden. In the first two cases the temporary slot's view is hidden.
     */
    private void updateRepeatCompoundButton() {
        final CompoundButton repeat_event = (CompoundButton) findViewById(R.id.sw_isrepeatevent);
        final View repeat_event_view = findViewById(R.id.view_isrepeatevent);
        if (mScheduleList.size() == 2) {
            repeat_event_view.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_add_new_slot).setVisibility(View.GONE);
            repeat_event.setChecked(false);
            mTicketsMainContainer.getChildAt(mTicketsMainContainer.getChildCount() - 1)
                    .setVisibility(View.GONE);
        } else if (mScheduleList.size() > 2) {
            repeat_event_view.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_add_new_slot).setVisibility(View.VISIBLE);
            repeat_event.setChecked(true);
            mTicketsMainContainer.getChildAt(mTicketsMainContainer.getChildCount() - 1)
                    .setVisibility(View.GONE);
        } else {
            repeat_event_view.setVisibility(View.GONE);
            findViewById(R.id.ll_add_new_slot).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true, after showing a toast, when the start is not in the future, when start exceeds
     * end, or when another slot starts in the same minute; only start minutes are compared, not
     * the overlap of ranges.
     */
    private boolean checkIfOverlappingTimeSlot(EventSchedule show) {
        long mStartTime = show.getSchedule().getStart_time();
        long mEndTime = show.getSchedule().getEnd_time();

        Logger.log(TAG, "Start time " + mStartTime + " End time " + mEndTime + " current " + System.currentTimeMillis());

        // Both sides are in seconds. An end equal to the start is accepted, and an end of 0 fails
        // because the start must then exceed it.
        if (mStartTime > System.currentTimeMillis() / 1000
                && (mStartTime <= mEndTime)) {
            Logger.log(TAG, "Schedule list size " + mScheduleList.size());
            // The bound skips the last list entry, the temporary slot. The comparison uses integer
            // minutes, so starts at 600 s and 659 s both give 10 and count as overlapping, while
            // 660 s gives 11 and does not.
            for (int i = 0; i < mScheduleList.size() - 1; i++) {
                Schedule schedule = mScheduleList.get(i).getSchedule();
                //compare only the hour and minutes and ignore seconds
                if (mScheduleList.get(i) != show && schedule.getStart_time() / 60 == mStartTime / 60) {
                    AppUtils.showToast(this, "Schedule is overlapping");
                    return true;
                }
            }
        } else {
            AppUtils.showToast(this, "Invalid schedule start & end time");
            return true;
        }
        return false;
    }

    /**
     * Takes milliseconds and stores seconds on a new Schedule, with an empty ticket list; calling
     * it with 0, 0 yields the "unset" slot used as the temporary entry.
     */
    public static EventSchedule initEventSchedule(long mStartTime, long mEndTime) {
        Schedule schedule = new Schedule();
        schedule.setStart_time(mStartTime / 1000);
        schedule.setEnd_time(mEndTime / 1000);
        EventSchedule item = new EventSchedule();
        item.setSchedule(schedule);
        item.setTicketslist(new ArrayList<TicketType>());
        return item;
    }

    /**
     * Both pickers open one hour from now, will not go earlier than the current moment, and step
     * minutes in multiples of 15.
     */
    private void createDateTimePicker() {
        // One hour in milliseconds, used both as the offset of the initial date and to derive the
        // minimum date back from it.
        long interval = 1 * 60 * 60 * 1000;
        long intialDate = AppUtils.getCurrentTimeInMilliSeconds() + interval;
        Logger.log(TAG, "initial date " + intialDate);
        mStartDateTimePicker = new SlideDateTimePicker.Builder(
                getSupportFragmentManager())
                .setListener(mStartDateSelectedListener)
                .setMinDate(new Date(intialDate - interval))
                .setInitialDate(new Date(intialDate))
                .setMinuteMultiple(15)
                .build();
        mEndDateTimePicker = new SlideDateTimePicker.Builder(
                getSupportFragmentManager())
                .setListener(mEndDateSelectedListener)
                .setMinDate(new Date(intialDate - interval))
                .setInitialDate(new Date(intialDate))
                .setMinuteMultiple(15)
                .build();

    }

    @Override
    void getExtras() {
        // The incoming list is cast from the serializable extra, and mTempList is rebuilt from its
        // JSON form so that hasModified can compare against the state at opening.
        mScheduleList = (ArrayList<EventSchedule>) getIntent().getSerializableExtra(SCHEDULE_LIST);

        mTempList = AppUtils.createFromJson(AppUtils.convertToJson(mScheduleList),
                new TypeToken<ArrayList<EventSchedule>>() {
                }.getType());
    }

    /**
     * Inflates one slot view tagged with its EventSchedule, fills the time texts or hints, shows
     * the remove and ticket controls only when both times are set, wires the clickable parts to
     * onClick, and fills the ticket rows.
     */
    private View createScheduleView(EventSchedule item) {
        ArrayList<TicketType> list = item.getTicketslist();
        //inflate new schedule view
        LinearLayout ticket_item = (LinearLayout)
                LayoutInflater.from(this).inflate(R.layout.schedule_ticket_layout, mTicketsMainContainer, false);
        // This tag on the slot root is what handleTicketEditAction and handleRemoveTicketAction
        // reach by walking up the parent chain.
        ticket_item.setTag(item);

        //setting the start time at the schedule views
        TextView show_start_time = (TextView) ticket_item.findViewById(R.id.tv_start_time);
        // A start time of 0 marks it as unset, so a styled hint is shown instead of a date.
        if (item.getSchedule().getStart_time() == 0) {
            show_start_time.setText(formatTimeInfo("Select Start\nDate & Time"));
        } else {
            show_start_time.setText(getTimeString(item.getSchedule().getStart_time()));
        }

        //setting the end time at the schedule views
        TextView show_end_time = (TextView) ticket_item.findViewById(R.id.tv_end_time);
        if (item.getSchedule().getEnd_time() == 0) {
            show_end_time.setText(formatTimeInfo("Select End\nDate & Time"));
        } else {
            show_end_time.setText(getTimeString(item.getSchedule().getEnd_time()));
        }

        //showing or hiding add_remove ticket buttons
        View add_or_remove_ticket_view = ticket_item.findViewById(R.id.add_or_remove_ticket_view);
        // Only a slot with both times set can be removed or given tickets; the temporary slot
        // starts with neither.
        if (item.getSchedule().getStart_time() != 0 && item.getSchedule().getEnd_time() != 0) {
            ticket_item.findViewById(R.id.iv_remove_timeslot).setVisibility(View.VISIBLE);
            add_or_remove_ticket_view.setVisibility(View.VISIBLE);
        } else {
            ticket_item.findViewById(R.id.iv_remove_timeslot).setVisibility(View.GONE);
            add_or_remove_ticket_view.setVisibility(View.GONE);
        }

        //creating the button listeners and tags
        View iv_clear = (View) ticket_item.findViewById(R.id.iv_remove_timeslot);
        View add_ticket = (View) ticket_item.findViewById(R.id.tv_add_ticket);
        // Every clickable child carries the same EventSchedule tag, so onClick can find the slot
        // from whichever view was tapped.
        iv_clear.setOnClickListener(this);
        iv_clear.setTag(item);
        add_ticket.setOnClickListener(this);
        add_ticket.setTag(item);
        show_start_time.setTag(item);
        show_end_time.setTag(item);
        show_start_time.setOnClickListener(this);
        show_end_time.setOnClickListener(this);

        LinearLayout tickets_container = (LinearLayout)
                ticket_item.findViewById(R.id.ticket_type_container);

        // With location inactive, the ticket area is hidden and the time part is centred in a
        // wrap-content, match-parent layout.
        if (LocationActivity.isLocationNotActive(this)) {

            tickets_container.setVisibility(View.GONE);
            LinearLayout.LayoutParams sechule_view_params = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            sechule_view_params.gravity = Gravity.CENTER_HORIZONTAL;

            ticket_item.findViewById(R.id.schedule_view).setLayoutParams(sechule_view_params);
        } else
            tickets_container.setVisibility(View.VISIBLE);

        //update the tickets list in the view
        updateTicketsContainer(list, tickets_container);
        //return view
        return ticket_item;
    }

    /**
     * Converts seconds to milliseconds and builds day of month, month, a line break, time, then
     * weekday; for instance, a Monday, 5 January at 15:30 becomes "5 JAN", a new line, then "3:30
     * PM MON".
     */
    private CharSequence getTimeString(long start_time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(1000 * start_time);
        return formatTime(formatDayOfMonth.format(calendar.getTime()) + " ",
                formatMonth.format(calendar.getTime()) + "\n",
                formatTimeOfDay.format(calendar.getTime()) + " ",
                formatDay.format(calendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data are ignored, which leaves the slot's tickets unchanged.
        if (requestCode == ADD_TICKET && resultCode == RESULT_OK) {
            if (data != null) {
                handleTickets(data);
            }
        }
    }

    /**
     * Reads the ticket list as a JSON string from the editor's result, redraws it in the slot that
     * holds mLastAddButtonClicked, and puts it on that slot's EventSchedule.
     */
    private void handleTickets(Intent data) {
        String tickets = data.getStringExtra("tickets_array");
        ArrayList<TicketType> mTicketsList = null;

        // The list is parsed only when the string is present and non-empty; otherwise mTicketsList
        // stays null.
        if (tickets != null && !tickets.isEmpty()) {
            Type listType = new TypeToken<ArrayList<TicketType>>() {
            }.getType();
            mTicketsList = AppUtils.createFromJson(tickets, listType);
        }

        //add tickets in the container and create view for each of it
        updateTicketsContainer(mTicketsList, (LinearLayout) ((LinearLayout) mLastAddButtonClicked.getParent().getParent())
                .findViewById(R.id.ticket_type_container));

        // The view remembered when the editor was opened carries the slot's EventSchedule, whose
        // ticket list is replaced by the parsed one.
        EventSchedule item = (EventSchedule) mLastAddButtonClicked.getTag();
        item.setTicketslist(mTicketsList);
    }

    /**
     * Inflates a ticket row into the given layout without attaching it; the caller adds it at the
     * right index.
     */
    public static View createTicketView(TicketType ticketType, LinearLayout layout, Context context) {
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tickets_list_item, layout, false);
        updateTicketView(view, ticketType);
        return view;
    }

    /**
     * Fills a ticket row with its quantity, type and formatted price; the help icon appears only
     * when the ticket has a non-empty comment.
     */
    public static void updateTicketView(View v, TicketType ticket) {
        TextView type = (TextView) v
                .findViewById(R.id.tv_ticket_type);

        TextView price = (TextView) v
                .findViewById(R.id.tv_ticket_price);

        ImageView help = (ImageView) v
                .findViewById(R.id.iv_help_ticket);

        TextView count = (TextView) v
                .findViewById(R.id.tv_ticket_count);
        count.setText(ticket.getQuantity() + " Tickets");

        type.setText(ticket.getType());
        price.setText(AppUtils.getPriceString(ticket.getPrice()));

        if (ticket.getComment() == null || ticket.getComment().isEmpty())
            help.setVisibility(View.GONE);
        else
            help.setVisibility(View.VISIBLE);
    }

    /**
     * Brings a ticket container in line with the list: existing rows are reused where possible,
     * new rows are inserted at position i, and every child from the list size onward is removed,
     * so the container ends with one row per ticket.
     */
    private void updateTicketsContainer(ArrayList<TicketType> mTicketsList, LinearLayout layout) {

        View view;
        int i;
        for (i = 0; i < mTicketsList.size(); i++) {
            // Only children before the last one are reused. With 3 children and 2 tickets, indices
            // 0 and 1 are updated and removeViews(2, 1) drops the third child.
            if (i < layout.getChildCount() - 1) {
                view = layout.getChildAt(i);
                updateTicketView(view, mTicketsList.get(i));
            } else {
                view = createTicketView(mTicketsList.get(i), layout, this);
                // When the reuse test fails, a new row is inserted at index i, and an older row at
                // that index moves one place down and is later removed by the trimming step.
                layout.addView(view, i);
            }
            view.setOnClickListener(this);
            view.setTag(mTicketsList.get(i));

            View delete_ticket = (View) view.findViewById(R.id.tv_clear_ticket);
            delete_ticket.setTag(mTicketsList.get(i));
            delete_ticket.setOnClickListener(this);
        }
        //removing other older views
        Logger.log(TAG, "Child count " + layout.getChildCount() + " i is " + i);
        // i equals the list size here, so this removes every child past the last ticket row.
        layout.removeViews(i, layout.getChildCount() - i);
        // An empty list hides the whole ticket container.
        if (mTicketsList.size() == 0)
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
    }

    /**
     * Routes every click by view id; most branches log a tap under GA_TAG_CATEGORY before calling
     * their handler.
     */
    @Override
    public void onClick(View v) {
        // Any exception from a handler is logged and swallowed, so a failed click leaves the
        // screen open.
        try {
            switch (v.getId()) {
                case R.id.iv_back_icon:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
                    handleBackAction();
                    break;
                case R.id.tv_add_ticket:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_add_ticket", GA_TAG_CATEGORY + "_add_ticket");
                    handleAddTicketAction(v);
                    break;
                case R.id.ll_add_new_slot:
                    handleAddNewSlotAction();
                    break;
                case R.id.iv_remove_timeslot:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_remove_slot", GA_TAG_CATEGORY + "_remove_slot");
                    handleClearScheduleAction(v);
                    break;
                case R.id.tv_start_time:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_start_time", GA_TAG_CATEGORY + "_start_time");
                    handleStartDateAction(v);
                    break;
                case R.id.tv_end_time:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_end_time", GA_TAG_CATEGORY + "_end_time");
                    handleEndDateAction(v);
                    break;
                case R.id.ticket_item_view:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_edit_ticket", GA_TAG_CATEGORY + "_edit_ticket");
                    handleTicketEditAction(v);
                    break;
                case R.id.tv_clear_ticket:
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_remove_ticket", GA_TAG_CATEGORY + "_remove_ticket");
                    handleRemoveTicketAction(v);
                    break;
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }

    }

    /**
     * Does nothing until one real slot exists. If the temporary slot is still hidden, it is
     * revealed, pre-filled with copies of the nearest earlier slot's tickets, and scrolled into
     * view; if it is already visible, the screen only scrolls.
     */
    private void handleAddNewSlotAction() {
        //checking if last schedule is temporary
        if (mScheduleList.size() >= 2) {
            // The last child belongs to the temporary slot; its visibility tells whether it has
            // already been revealed.
            LinearLayout schedule_view = (LinearLayout) mTicketsMainContainer
                    .getChildAt(mTicketsMainContainer.getChildCount() - 1);

            //add new slot if the current last is temporary
            if (schedule_view.getVisibility() != View.VISIBLE) {
                schedule_view.setVisibility(View.VISIBLE);

                //copy the ticket list of the last schedule that has tickets
                EventSchedule item = (EventSchedule) schedule_view.getTag();
                // Searches backwards from the slot just before the temporary one and stops at the
                // first slot that has at least one ticket.
                for (int i = mScheduleList.size() - 2; i >= 0; i--) {
                    if (mScheduleList.get(i).getTicketslist().size() > 0) {
                        Logger.log(TAG, "Default list is found at " + i + " location");
                        mDefaultTicketList = mScheduleList.get(i).getTicketslist();
                        // The temporary slot's own list is cleared only when a source was found,
                        // so the copy below does not append to stale entries in that case.
                        item.getTicketslist().clear();
                        break;
                    }
                }

                // Copies type, comment, quantity and price into new TicketType objects, but not
                // the ticket id. If no slot had tickets this time, a list remembered from an
                // earlier call is used.
                for (int j = 0; mDefaultTicketList != null && j < mDefaultTicketList.size(); j++) {
                    TicketType default_ticket = mDefaultTicketList.get(j);
                    TicketType ticketType = new TicketType();
                    ticketType.setType(default_ticket.getType());
                    ticketType.setComment(default_ticket.getComment());
                    ticketType.setQuantity(default_ticket.getQuantity());
                    ticketType.setPrice(default_ticket.getPrice());

                    item.getTicketslist().add(ticketType);
                }

                LinearLayout tickets_container = (LinearLayout)
                        schedule_view.findViewById(R.id.ticket_type_container);
                //update the tickets list in the view
                updateTicketsContainer(item.getTicketslist(), tickets_container);
                // The scroll is posted, so it runs after the slot that was just made visible has
                // been laid out.
                scrollToBottom();
            } else {
                scrollToBottom();
            }
        }

    }

    /**
     * Queues the scroll on the main looper instead of running it at once, so ScrollView measures
     * the new content before fullScroll jumps to the bottom.
     */
    private void scrollToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScrollView mainScrollView = (ScrollView)
                        findViewById(R.id.scroll_view);
                mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Drops the temporary slot before comparing, because mTempList never contained one; if the
     * user stays on the screen, it is appended again.
     */
    private void handleBackAction() {
        final EventSchedule temp_show = mScheduleList.remove(mScheduleList.size() - 1);
        // With no changes the screen closes without asking.
        if (hasModified()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Discard your changes ?")
                    .setPositiveButton("DISCARD", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel restores the removed temporary slot, so the list again ends
                            // with it and keeps matching the container.
                            mScheduleList.add(temp_show);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog by back or by an outside tap also restores the
                            // temporary slot; the Cancel button dismisses the dialog without
                            // triggering this path.
                            mScheduleList.add(temp_show);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Reports a change when the sizes differ, when any slot's start or end differs, or when any
     * ticket's type or quantity differs at the same index; price and comment are not compared.
     */
    private boolean hasModified() {
        //compare the current schedules with the copy taken when the screen was opened
        try {
            // The comparison is by position, so reordering slots with identical contents still
            // counts as a change.
            if (mScheduleList.size() == mTempList.size()) {

                for (int i = 0; i < mScheduleList.size(); i++) {
                    EventSchedule newschedule = mScheduleList.get(i);
                    EventSchedule oldschedule = mTempList.get(i);
                    if (newschedule.getSchedule().getStart_time() != oldschedule.getSchedule()
                            .getStart_time() || newschedule.getSchedule().getEnd_time()
                            != oldschedule.getSchedule().getEnd_time())
                        return true;

                    if (newschedule.getTicketslist().size() != oldschedule.getTicketslist().size())
                        return true;

                    for (int j = 0; j < newschedule.getTicketslist().size(); j++) {
                        // Type is compared with equals on the current ticket, so a null type
                        // throws and falls through to the catch.
                        if (!newschedule.getTicketslist().get(j).getType().equals(
                                oldschedule.getTicketslist().get(j).getType()) ||
                                newschedule.getTicketslist().get(j).getQuantity() !=
                                        oldschedule.getTicketslist().get(j).getQuantity())
                            return true;
                    }
                }
                return false;
            } else
                return true;
        } catch (Exception e) {
            // Any failure during comparison is treated as a change, so the discard prompt is shown
            // rather than data being lost silently.
            Logger.writeException(e);
            return true;
        }
    }

    /**
     * Opens the ticket editor for an existing ticket row and sets mLastAddButtonClicked to that
     * slot's add button, so that handleTickets updates the same slot.
     */
    private void handleTicketEditAction(View v) {
        TicketType ticketType = (TicketType) v.getTag();
        // The row's grandparent is assumed to be the slot root tagged with its EventSchedule; this
        // depends on the nesting in the layouts.
        LinearLayout parent = (LinearLayout) v.getParent().getParent();
        EventSchedule item = (EventSchedule) parent.getTag();

        Intent intent = NewAddTicketActivity.createIntent(this, item.getTicketslist(), ticketType);
        startActivityForResult(intent, ADD_TICKET);
        mLastAddButtonClicked = parent.findViewById(R.id.tv_add_ticket);

    }

    /**
     * Removes the ticket from the slot's list and removes the row at the same index from the
     * ticket container.
     */
    private void handleRemoveTicketAction(View v) {
        TicketType ticketType = (TicketType) v.getTag();

        // Walks up five parents from the delete button to the slot root; a change in the row or
        // slot layout nesting would break this cast.
        LinearLayout show_layout = (LinearLayout) v.getParent().getParent().getParent().getParent().getParent();
        EventSchedule schedule = (EventSchedule) show_layout.getTag();
        // The index is read before removal and used as the child index, which relies on rows being
        // in list order.
        int position = schedule.getTicketslist().indexOf(ticketType);
        Logger.log(TAG, "position " + position);
        schedule.getTicketslist().remove(ticketType);

        LinearLayout tickets_container = (LinearLayout) show_layout.findViewById
                (R.id.ticket_type_container);

        tickets_container.removeViewAt(position);
    }

    /**
     * Handles the remove icon: the temporary slot is only hidden, while a real slot is collapsed,
     * removed from the list, and the switch and remove icon are recomputed.
     */
    private void handleClearScheduleAction(View view) {
        EventSchedule item = (EventSchedule) view.getTag();
        // The removed slot must not remain as the last modified one.
        if (item == mLastModified)
            mLastModified = null;
        // The list index equals the container index of the slot's view.
        int position = mScheduleList.indexOf(item);

        //making temp schedule invisible rather than removing it
        if (position == mScheduleList.size() - 1 && mScheduleList.size() > 1)
            mTicketsMainContainer.getChildAt(position).setVisibility(View.GONE);
        else {
            // With exactly one real slot and the temporary one, removing the real slot makes the
            // temporary slot at child 1 visible so that a slot stays on screen.
            if (mTicketsMainContainer.getChildCount() == 2)
                mTicketsMainContainer.getChildAt(1).setVisibility(View.VISIBLE);
            // The view leaves the container only after the collapse animation ends; the list entry
            // is removed at once, so the update calls below already see the smaller size.
            if (mScheduleList.size() > 1) {
                //removing the schedule from the main view and also from list
                collapse(mTicketsMainContainer.getChildAt(position), position);
                mScheduleList.remove(item);
            }
            // At this point the container still holds the collapsing view, but its last child is
            // still the temporary slot, which is what these two calls touch.
            updateRepeatCompoundButton();
            updateCrossIconForTempSchedule();
        }

    }

    /**
     * Shrinks the view's layout height from its measured height to 0 over 300 ms, then removes the
     * child at the given container position.
     */
    public void collapse(final View v, final int position) {
        // The starting height is captured once, so each frame computes its height from the same
        // base.
        final int initialHeight = v.getMeasuredHeight();

        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height is fixed at exactly 0 rather than computed, so no
                // rounding leaves a sliver.
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = 0;
                } else {
                    // For example, a view 200 px tall at interpolated time 0.25 is set to 200 - 50
                    // = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The position was captured when the collapse started and is used as given.
                removeViewFromMainContainer(position);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        collapseAnimation.setDuration(300);
        v.startAnimation(collapseAnimation);
    }

    /**
     * The removal is posted, so the container is not changed from inside the animation callback.
     */
    private void removeViewFromMainContainer(final int position) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mTicketsMainContainer.removeViewAt(position);
            }
        });
    }

    /**
     * Opens the ticket editor with the slot's current tickets and no ticket selected, and
     * remembers the tapped button for handleTickets.
     */
    private void handleAddTicketAction(View view) {
        EventSchedule item = (EventSchedule) view.getTag();
        Intent intent = NewAddTicketActivity.createIntent(this, item.getTicketslist(), null);
        startActivityForResult(intent, ADD_TICKET);
        mLastAddButtonClicked = view;
    }

    /**
     * Submits the list: the temporary slot is dropped, every slot is validated, and the result is
     * returned only when all checks pass.
     */
    private void handleAddShowsAction() {

        //remove the empty last schedule from the list
        EventSchedule temp_show = mScheduleList.remove(mScheduleList.size() - 1);
        // The logged JSON reflects the list without the temporary slot.
        Logger.log(TAG, "Sending json " + AppUtils.convertToJson(mScheduleList));
        //check for any incorrect time or ticket
        if (!hasIncorrectData() && !isInvalidList()) {
            // The result uses the same SCHEDULE_LIST key as the incoming extra.
            Intent intent = new Intent();
            intent.putExtra(SCHEDULE_LIST, mScheduleList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            //add the temp schedule again and keep the user on activity
            mScheduleList.add(temp_show);
        }

    }

    /**
     * Rejects the list when any slot starts at or before now, or starts after its end, or shares a
     * start minute with another slot; an unset start or end (0) fails the first test.
     */
    private boolean hasIncorrectData() {

        for (int i = 0; i < mScheduleList.size(); i++) {

            EventSchedule show = mScheduleList.get(i);
            // Times are in seconds, so the clock is divided by 1000 before comparing.
            if (show.getSchedule().getStart_time() <= System.currentTimeMillis() / 1000 ||
                    show.getSchedule().getStart_time() > show.getSchedule().getEnd_time()) {
                Logger.log(TAG, "show start time " + show.getSchedule().getStart_time());
                AppUtils.showToast(this, "Invalid schedule start & end time");
                return true;
            }
            // Unlike checkIfOverlappingTimeSlot, this pairwise loop covers every slot, because the
            // temporary one has already been removed.
            for (int j = 0; j < mScheduleList.size(); j++) {
                Schedule schedule = mScheduleList.get(j).getSchedule();
                if (i != j && schedule.getStart_time() / 60 == show.getSchedule().getStart_time() / 60) {
                    AppUtils.showToast(this, "Schedule is overlapping");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the smallest and largest ticket count across slots; the list is invalid only when some
     * slots have tickets and some have none.
     */
    private boolean isInvalidList() {
        int max = 0;
        int min = Integer.MAX_VALUE;

        for (int i = 0; i <= mScheduleList.size() - 1; i++) {
            EventSchedule schedule = mScheduleList.get(i);

            if (min > schedule.getTicketslist().size())
                min = schedule.getTicketslist().size();
            if (max < schedule.getTicketslist().size())
                max = schedule.getTicketslist().size();


        }

        // Counts [2, 0, 3] give min 0 and max 3, so the list is rejected; [0, 0] gives min equal
        // to max and is accepted, and an empty list leaves min at Integer.MAX_VALUE, so it is
        // accepted too.
        if (max != min && min == 0) {
            AppUtils.showToast(this, "Please add tickets for all the slots");
            return true;
        }

        return false;
    }

    /**
     * Upper-cases each piece and styles date, month and time with their own text appearances; the
     * weekday uses the same style as the time.
     */
    private CharSequence formatTime(String date, String month, String time, String day) {
        TextAppearanceSpan span_date = new TextAppearanceSpan(this, R.style.show_day_style);
        TextAppearanceSpan span_month = new TextAppearanceSpan(this, R.style.show_month_style);
        TextAppearanceSpan span_time = new TextAppearanceSpan(this, R.style.show_time_style);
        SpannableString sDate = new SpannableString(date.toUpperCase());
        sDate.setSpan(span_date, 0, sDate.length(), 0);

        SpannableString sMonth = new SpannableString(month.toUpperCase());
        sMonth.setSpan(span_month, 0, sMonth.length(), 0);

        SpannableString sTime = new SpannableString(time.toUpperCase());
        sTime.setSpan(span_time, 0, sTime.length(), 0);

        SpannableString sDay = new SpannableString(day.toUpperCase());
        sDay.setSpan(span_time, 0, sDay.length(), 0);

        // concat keeps each piece's span, so the parts stay separately styled in one CharSequence.
        return TextUtils.concat(sDate, sMonth, sTime, sDay);
    }

    /**
     * Styles only the second word of the first line. "Select Start\nDate & Time" becomes "Select
     * ", a styled "Start", then "\nDate & Time"; the input needs a line break and at least two
     * words before it.
     */
    private CharSequence formatTimeInfo(String info) {

        String[] line = info.split("\n");
        String[] word_1 = line[0].split(" ");

        SpannableString sDate = new SpannableString(word_1[1]);
        TextAppearanceSpan info_span = new TextAppearanceSpan(this, R.style.show_time_hint_style);
        sDate.setSpan(info_span, 0, sDate.length(), 0);

        return TextUtils.concat(word_1[0] + " ", sDate, "\n" + line[1]);
    }

    /**
     * Opens the shared end picker. It starts at the slot's end time, or one hour after its start
     * when there is no end; with neither set, it keeps whatever initial date it already had.
     */
    private void handleEndDateAction(View view) {
        final EventSchedule schedule = (EventSchedule) view.getTag();
        long mEndTime = schedule.getSchedule().getEnd_time();
        long mStartTime = schedule.getSchedule().getStart_time();

        if (mEndTime != 0) {
            mEndDateTimePicker.setInitialDate(new Date(mEndTime * 1000));
        } else if (mStartTime != 0) {
            // Seconds are turned into milliseconds, and one hour (3,600,000 ms) is added to the
            // start.
            mEndDateTimePicker.setInitialDate(new Date(mStartTime * 1000 + 1 * 60 * 60 * 1000));
        }

        // This must be set before the picker reports back, since the end listener reads its tag to
        // find the slot.
        mLastEndDateClicked = view;
        mEndDateTimePicker.show();
    }

    /**
     * Opens the shared start picker at the slot's start time, or at its existing initial date when
     * the start is unset, and records the clicked view for the listener.
     */
    private void handleStartDateAction(View view) {
        final EventSchedule schedule = (EventSchedule) view.getTag();
        long mStartTime = schedule.getSchedule().getStart_time();

        if (mStartTime != 0) {
            mStartDateTimePicker.setInitialDate(new Date(mStartTime * 1000));
        }

        mLastStartDateClicked = view;
        mStartDateTimePicker.show();

    }

    /**
     * Pairs one Schedule with its ticket list; it is Serializable so that lists of it can travel
     * as intent extras, which requires the Schedule and TicketType values to be serializable too.
     */
    public static class EventSchedule implements Serializable {

        Schedule schedule;

        ArrayList<TicketType> ticketslist;

        public Schedule getSchedule() {
            return schedule;
        }

        public void setSchedule(Schedule schedule) {
            this.schedule = schedule;
        }

        public ArrayList<TicketType> getTicketslist() {
            return ticketslist;
        }

        public void setTicketslist(ArrayList<TicketType> ticketslist) {
            this.ticketslist = ticketslist;
        }
    }
}
