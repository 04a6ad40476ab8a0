/*
 * Shows a paged, pull-to-refresh list of bookings: the signed-in user's own, or those of one event
 * when an ObjectType arrives as JSON in the intent. loadData builds the request and runs a
 * ServiceTask tagged INITIAL, REFRESH or LOAD_MORE_DATA, and the task reports back through result
 * or error with that tag. mLoading keeps requests from overlapping, mNext carries the paging
 * cursor from one response to the next, and mBookingList is the list the adapter draws. Scrolling
 * near the end loads the next page, and a swipe or the retry view reloads page 1. The QR-code
 * button checks camera permission before opening the scanner, and an OK result from the scanner
 * triggers a refresh.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.BookingListAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.GetEventBookingResult;
import com.cybevio.android.datatypes.GetUserBookingsResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.UserPhoneNumberDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives ServiceTask callbacks through result and error, and clicks on the popup menu built in
 * updateMenu.
 */
public class BookingListActivity extends SuperActivity implements ServiceTask.ServiceResultListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Intent extra key for the event as JSON. When it is absent, mObject stays null and the screen
     * lists the user's own bookings.
     */
    private static final String OBJECT_INFO = "object_info";
    public static final String TAG = BookingListActivity.class.getSimpleName();
    /**
     * Set by loadData and cleared by result or error. handleRefreshAction and shouldLoadMore check
     * it, so a second request is not started while one is pending.
     */
    private boolean mLoading;

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    Toolbar mToolbar;
    View mProgressLayout;
    ArrayList<BookingType> mBookingList = new ArrayList<>();
    BookingListAdapter mAdapter;
    View mFooter;
    /**
     * Request codes that travel through ServiceTask and come back to result and error. INITIAL and
     * REFRESH both count as initial and replace the list, while LOAD_MORE_DATA appends to it.
     */
    final int INITIAL = 0, REFRESH = 1, LOAD_MORE_DATA = 2;
    PopupMenu mMoreOption;
    /**
     * Used both as the popup menu item id and as the request code for the scanner activity.
     */
    private static final int SCAN_QR_CODE = 1;
    ObjectType mObject;
    /**
     * Paging cursor sent as "next". It starts at 1, a refresh sends 1 instead, and it is taken
     * from each response; 0 means there are no more pages.
     */
    private int mNext;

    /**
     * Opens the screen in event mode by storing the event as JSON under OBJECT_INFO.
     */
    public static Intent createIntent(Context context, ObjectType object) {
        Intent intent = new Intent(context, BookingListActivity.class);
        intent.putExtra(OBJECT_INFO, AppUtils.convertToJson(object));
        return intent;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BookingListActivity.class);
        return intent;
    }

    @Override
    void getExtras() {
        // Parses the extra only when it is present, so mObject is non-null exactly in event mode.
        if (getIntent().getStringExtra(OBJECT_INFO) != null) {
            mObject = (ObjectType) AppUtils.createFromJson(getIntent().getStringExtra(OBJECT_INFO), ObjectType.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the analytics category for the two modes; every later analytics call reads
        // GA_TAG_CATEGORY. This check only sees event mode if getExtras has already filled
        // mObject.
        if (mObject != null)
            GA_TAG_CATEGORY = "Eventbookings";
        else
            GA_TAG_CATEGORY = "Mybookings";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_booking_list);
        initToolBar();
        updateToolBar();
    }

    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_dark);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });
    }

    /**
     * Rebuilds the popup menu in event mode and hides the QR button in user mode. result also
     * calls this method, so the menu is rebuilt after every response.
     */
    private void updateToolBar() {
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        if (mObject != null) {
            mToolbar.setTitle("Bookings of " + mObject.getName());
            updateMenu();
        } else {
            mToolbar.setTitle("My Bookings");
            findViewById(R.id.tv_apply_qrcode).setVisibility(View.GONE);
        }
    }


    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = (View) findViewById(R.id.progress_layout);
    }

    @Override
    void setUpComponents() {
        // A retry tap reaches onClick and becomes a refresh, the same as a swipe.
        findViewById(R.id.tv_retry).setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });
        AppUtils.setSwipeToRefreshColor(mRefreshLayout);
        // Runs on scroll state changes, not on every scrolled pixel. Near the end with more pages,
        // it shows the footer and fetches the next page. When paging is over (mNext is 0), nothing
        // is loading and the footer is still showing, it hides the footer.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mFooter.getVisibility() == View.VISIBLE) {
                    mFooter.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.tv_apply_qrcode).setOnClickListener(this);

    }

    /**
     * The popup is anchored to the QR button. Only the event owner, matched by comparing user ids,
     * gets the "Apply QRcode" item; anyone else gets an empty menu.
     */
    private void updateMenu() {
        mMoreOption = new PopupMenu(this, findViewById(R.id.tv_apply_qrcode), Gravity.RIGHT);
        if (AppUtils.getUserInfo().getUserid().equals(mObject.getOwner_userinfo().getUserid()))
            mMoreOption.getMenu().add(0, SCAN_QR_CODE, 0, "Apply QRcode");
        mMoreOption.setOnMenuItemClickListener(this);
    }

    @Override
    void setUpVariables() {
        // Page cursor starts at 1, so the first request asks for the first page.
        mNext = 1;
        // The three-argument adapter constructor, passed true, is used only in user mode.
        if (mObject == null)
            mAdapter = new BookingListAdapter(this, mBookingList,true);
        else
            mAdapter = new BookingListAdapter(this, mBookingList);

        // The footer is inflated without a parent, so its layout params are set by hand. It stays
        // hidden until a load-more starts.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Starts the first load, then prompts for a phone number if the stored one is null or
        // empty.
        loadData(INITIAL);
        if (AppUtils.getUserInfo().getPhone() == null || AppUtils.getUserInfo().getPhone().isEmpty())
            askForPhoneNumber();
    }

    private void askForPhoneNumber() {
        // The submit callback does nothing here. Pressing Back while the dialog is up dismisses
        // the dialog and finishes this activity as well.
        final UserPhoneNumberDialog userPhoneNumberDialog = new UserPhoneNumberDialog(this, new UserPhoneNumberDialog.UserPhoneSubmitListener() {
            @Override
            public void onPhoneSubmit() {
            }
        });
        userPhoneNumberDialog.show();
        userPhoneNumberDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Ignored while a request is pending. Disabling the swipe stops a second pull from starting
     * another refresh; hideRefreshLayout turns it back on when result or error arrives.
     */
    private void handleRefreshAction() {
        if (!mLoading) {
            mRefreshLayout.setEnabled(false);
            loadData(REFRESH);
        }
    }

    /**
     * More is loaded when the visible rows reach within five of the total and the server has more
     * pages. Example: 10 visible from position 34 out of 50 gives 44, which is below 45, so
     * nothing loads; from position 35 it gives 45, and the next page loads.
     */
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItem + " next " + mNext + " mloading " + mLoading);
        return !mLoading && mNext != 0 && (visibleItemCount + firstVisibleItem >= totalItemCount - 5);
    }

    /**
     * Event mode adds "euid" and calls getEventBookings, parsed as GetEventBookingResult; user
     * mode calls getUserBookings, parsed as GetUserBookingsResult.
     */
    private void loadData(int requestCode) {
        HashMap params = AppUtils.getApiRequestMap();
        if (mObject != null)
            params.put("euid", mObject.getEuid());
        // A refresh always asks for page 1, whatever mNext holds, so the list restarts from the
        // top.
        params.put("next", requestCode == REFRESH ? 1 : mNext);
        ServiceTask task = new ServiceTask(mObject != null ? "getEventBookings" : "getUserBookings", params, mObject != null ? GetEventBookingResult.class : GetUserBookingsResult.class, ServiceTask.ServiceReqeustType.GET, requestCode, this);
        task.execute();
        mLoading = true;
        // The progress layout shows for every request kind, including refresh and load-more.
        showProgressLayout();

        // Sends one analytics event per request kind: loaded, refresh or load_more.
        if (requestCode == INITIAL) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_bookingslist_loaded", GA_TAG_CATEGORY + "_bookingslist_loaded");
        } else if (REFRESH == requestCode) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_bookingslist_refresh", GA_TAG_CATEGORY + "_bookingslist_refresh");
        } else if (LOAD_MORE_DATA == requestCode) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_bookingslist_load_more", GA_TAG_CATEGORY + "_bookingslist_load_more");
        }
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_qrcode:
                handleMoreoption();
                break;
            case R.id.tv_retry:
                handleRefreshAction();
                break;
        }
    }

    /**
     * The QR button goes straight to scanQRcode. The owner-only popup item reaches the same method
     * through onMenuItemClick.
     */
    private void handleMoreoption() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_scan_qr_code", GA_TAG_CATEGORY + "_scan_qr_code");
        scanQRcode();
    }

    private void handleBackAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
        finish();
    }



    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    /**
     * A null or empty message shows the no-internet text and clears the message view; any other
     * message hides that text and shows the message instead.
     */
    private void showNoResultLayout(String msg) {
        findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
        TextView no_internet = (TextView) findViewById(R.id.tv_no_internet_connection);
        if (msg == null || msg.isEmpty()) {
            no_internet.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_message)).setText("");
        } else {
            no_internet.setVisibility(View.GONE);
            TextView value = (TextView) findViewById(R.id.tv_message);
            value.setText(msg);
        }

    }

    private void hideNoResultLayout() {
        findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    private void hideFooterLayout() {
        mFooter.setVisibility(View.GONE);
    }

    private void showFooterLayout() {
        mFooter.setVisibility(View.VISIBLE);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }


    /**
     * Shows the full-screen message when the first load fails, or when a refresh fails with the
     * list still empty; otherwise it shows a short error and keeps the current rows. mNext is left
     * unchanged, so a failed page is requested again on the next qualifying scroll.
     */
    @Override
    public void error(String error, int requestcode) {
        if (requestcode == INITIAL)
            showNoResultLayout(error);
        else if (requestcode == REFRESH && mBookingList.size() == 0)
            showNoResultLayout(error);
        else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        // Resets all loading indicators and clears mLoading, so later refreshes and scroll loads
        // can start again.
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // Clears the flag first so paging can resume whatever the response holds.
        mLoading = false;
        updateToolBar();
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        // A null response shows the no-internet text only for initial or refresh requests; a
        // failed load-more just leaves the list as it was.
        if (resultObj == null) {
            if (isInitialRequest(requestCode))
                showNoResultLayout(null);
        } else {
            if (mObject == null) {
                GetUserBookingsResult result = (GetUserBookingsResult) resultObj;
                // A server error shows a toast and leaves both the list and mNext untouched.
                if (result.getError() != null)
                    AppUtils.showToast(getApplicationContext(), result.getError());
                else {
                    if (result.getData() != null) {
                        // The server's cursor replaces mNext, and 0 stops further paging. Initial
                        // and refresh clear the list before adding rows, while load-more appends.
                        // Example: a refresh returning 20 rows leaves 20, and a following page of
                        // 20 makes 40.
                        mNext = result.getData().getNext();
                        if (isInitialRequest(requestCode))
                            mBookingList.clear();
                        if (result.getData().getBookinglist() != null) {
                            mBookingList.addAll(result.getData().getBookinglist());
                            // Only user-mode bookings carry event info, and each one is pushed
                            // into the application-wide store through updateEventMap.
                            updateEventMap(result.getData().getBookinglist());
                        }
                    }
                }
            } else {
                GetEventBookingResult result = (GetEventBookingResult) resultObj;
                if (result.getError() != null)
                    AppUtils.showToast(getApplicationContext(), result.getError());
                else {
                    if (result.getData() != null) {
                        mNext = result.getData().getNext();
                        if (isInitialRequest(requestCode))
                            mBookingList.clear();
                        if (result.getData().getBookinglist() != null) {
                            mBookingList.addAll(result.getData().getBookinglist());
                        }
                    }
                }
            }

            // "Sorry, No results" shows only when an initial or refresh load ends with an empty
            // list; an empty load-more page just keeps the layout hidden.
            if (mBookingList.size() == 0 && isInitialRequest(requestCode))
                showNoResultLayout("Sorry, No results");
            else
                hideNoResultLayout();
        }
        // Runs on every path, including null and error responses, so the adapter redraws once the
        // footer is hidden.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the page in order and hands each booking's event info to
     * CybevioApplication.updateObject.
     */
    private void updateEventMap(ArrayList<GetUserBookingsResult.UserBookingType> data) {
        for (int i = 0; i < data.size(); i++) {
            CybevioApplication.updateObject(data.get(i).getEuidinfo());
        }
    }

    /**
     * Refresh counts as initial because it also reloads from page 1 and replaces the list.
     */
    private boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case SCAN_QR_CODE:
                scanQRcode();
                break;
        }
        // Returns false even when the scan item was handled.
        return false;
    }

    /**
     * Without camera permission, opens PermissionActivity with the permission as a JSON array and
     * an explanation string. With permission, it opens the scanner for a result.
     */
    private void scanQRcode() {
        if (!PermissionActivity.hasPermission(this, Manifest.permission.CAMERA)) {
            // Already asked, with no rationale to show, is Android's state after the user chose
            // not to be asked again, so the second message text (camera_permission2) is used.
            if (PermissionActivity.isAlreadyAsked(Manifest.permission.CAMERA, this) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.CAMERA}));
                intent.putExtra("permission_msg",getResources().getString(R.string.camera_permission2));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.CAMERA}));
                intent.putExtra("permission_msg",getResources().getString(R.string.camera_permission));
                startActivity(intent);
            }
        } else {
            Intent intent = QRCodeActivity.createIntent(this, mObject);
            startActivityForResult(intent, SCAN_QR_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the scanner returns OK with data, reloading the list from page 1.
        if (requestCode == SCAN_QR_CODE && (data != null) & (resultCode == Activity.RESULT_OK)) {
            handleRefreshAction();
        }
    }
}
