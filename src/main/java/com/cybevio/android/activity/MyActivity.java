/*
 * Shows the user's activity log as a paged list with pull-to-refresh, load-more on scroll and
 * tap-through to each entry's data URL. loadData sends a "getUserActivity" request tagged with
 * INITIAL, REFRESH or LOAD_MORE_DATA, and this activity receives the reply in result() or error(),
 * which branch on that tag. Three fields carry state between these calls: mNext is the page
 * cursor, mLoading blocks overlapping loads, and mDropLoadMore discards a load-more reply that a
 * refresh has made stale. setUpVariables needs the views found in initializeComponents and the
 * footer built in setUpComponents, so it must run after both.
 */
package com.cybevio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserActivitiesLogAdapter;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetLocalActivityResult;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MyActivity extends PaymentCompatActivity implements
        ServiceTask.ServiceResultListener {
    private static final String TAG = MyActivity.class.getSimpleName();
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    UserActivitiesLogAdapter mAdapter;
    /**
     * Passed to the adapter in setUpVariables; result() clears and refills this same list in place
     * rather than replacing it.
     */
    ArrayList<UserActivitiy> mUserActivities = new ArrayList<>();
    protected LinearLayoutManager mLayoutManager;
    //what data to be loaded in place of response
    final int INITIAL = 0;
    /**
     * INITIAL and REFRESH both fetch page 1 and replace the list (see isInitialRequest), while
     * LOAD_MORE_DATA appends. Each code goes to ServiceTask and comes back as the request code in
     * result() or error().
     */
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    /**
     * Sent as "next" and replaced by the server's value after each successful page. A value of 0
     * means no further page, so shouldLoadMore returns false. setUpVariables sets it to 1 before
     * the first load.
     */
    protected int mNext = 0;
    View mProgressLayout;
    View mView;
    SwipeRefreshLayout mRefreshLayout;
    /**
     * True from loadData until result() or error() runs; while it is set, scrolling starts no
     * further page.
     */
    protected boolean mLoading;
    /**
     * Set by a refresh that starts while a load-more is pending. The next LOAD_MORE_DATA reply or
     * error is then ignored, and the flag is cleared.
     */
    private boolean mDropLoadMore;
    /**
     * Progress row handed to the adapter; it is visible only while a load-more request is pending.
     */
    View mFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setScreen and before any listener is created, because every analytics event
        // on this screen uses it.
        GA_TAG_CATEGORY = "Myactivity";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_my);
        initToolBar();
    }

    /**
     * Left empty; this screen shows progress with mProgressLayout, the swipe spinner and the
     * footer instead.
     */
    @Override
    public void showProgressDialog(String message) {
    }

    @Override
    public void hideProgressDialog() {
    }

    @Override
    public void onPaymentCompleted() {

    }

    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_dark);
        // Logs the back tap, then closes the screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_back_button", GA_TAG_CATEGORY+"_back_button");
                finish();
            }
        });
    }

    @Override
    void getExtras() {

    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
    }

    @Override
    void setUpComponents() {
        // The retry view goes through onClick, which runs the same path as a pull-to-refresh.
        findViewById(R.id.tv_retry).setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");
                // Checked on every scroll state change, not on each scrolled pixel.
                if (shouldLoadMore()) {
                    showLoadMoreView();
                    // result() appends this page instead of replacing the list.
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mAdapter != null) {
                    hideFooterView();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, "Dy " + dy);
            }
        });
        // Inflated with no parent, so its layout params are set explicitly; it stays hidden until
        // a load-more starts.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hideFooterView();

    }

    @Override
    void setUpVariables() {
        mAdapter = new UserActivitiesLogAdapter(this, mUserActivities, new UserActivitiesLogAdapter.UserActivitiesLogAdapterListner() {
            @Override
            public void onTapped(com.cybevio.android.datatypes.UserActivitiy activitiy) {
                handleActivityTap(activitiy);
            }
        });
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Page 1 is requested first, and load-more stays possible until a reply sets mNext to 0.
        mNext = 1;
        // Loads only when the list is empty.
        if (mUserActivities.size() == 0)
            loadData(INITIAL);
    }

    private void handleActivityTap(com.cybevio.android.datatypes.UserActivitiy activitiy) {
        // Taps on entries with no data URL, or with expired equal to 1, do nothing.
        if (activitiy.getDataurl() == null || activitiy.getDataurl().isEmpty() || activitiy.getExpired()==1)
            return;
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_activity", GA_TAG_CATEGORY+"_activity_dataurl-" + activitiy.getDataurl());
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        // The data URL is URI-encoded before it goes into the "getDataUrlInfo" request.
        map.put("dataurl", Uri.encode(activitiy.getDataurl()));
        ServiceTask task = new ServiceTask("getDataUrlInfo", map, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressLayout();
                GetDataUrlInfoResult result = ((GetDataUrlInfoResult) resultObj);
                if (resultObj == null) {
                    AppUtils.showErrorMessage("Some error");
                    return;
                }
                if (result.getError() != null) {
                    AppUtils.showErrorMessage(result.getError());
                } else if (result.getData() != null) {
                    Intent intent = AppUtils.createDataurlIntent(result.getData(), MyActivity.this);
                    // For these two data types, handlePayNowAction from the base class receives
                    // the data and the intent is not started.
                    if (result.getData().getDatatype().equals("razorpay") || result.getData().getDatatype().equals("payu")) {
                        handlePayNowAction(result.getData());
                        return;
                    }
                    if (intent != null) {
                        // Extras read by whichever screen the intent opens; the entry's label
                        // becomes its title.
                        intent.putExtra("FROM_NOTIFICATION", false);
                        intent.putExtra("title", activitiy.getLabel());
                        startActivity(intent);
                    }
                }
            }
        });
        task.execute();
        // Hidden again in both the error and the result callback.
        showProgressLayout();
    }

    /**
     * Show LoadMore progress wheel
     */
    protected void showLoadMoreView() {
        Logger.log(TAG, "Show Load more View");
        mFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for another page when the last visible row is within five rows of the end. Example: 6
     * visible, first at 10, 20 in total: 16 >= 15 is true; with 22 in total, 16 >= 17 is false.
     */
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItemPosition + " next " + mNext + " mloading " + mLoading);
        // Never while a request is pending, while a stale load-more is being dropped, or after the
        // last page.
        if (!mLoading && !mDropLoadMore && mNext != 0) {
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 5) {
                return true;
            } else return false;
        } else {
            return false;
        }
    }

    private void handleRefreshAction() {
        // The footer shows only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (mLoading && mFooter.getVisibility() == View.VISIBLE);
        // Turned off so a second pull can't start while this refresh is pending; hideRefreshLayout
        // turns it back on in result() or error().
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
    }

    protected void loadData(int code) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        // A refresh always restarts at page 1; other codes send the current cursor.
        map.put("next", code == REFRESH ? 1 : mNext);
        ServiceTask task = new ServiceTask("getUserActivity", map, GetLocalActivityResult.class, ServiceTask.ServiceReqeustType.GET, code, this);
        task.execute();
        mLoading = true;
        // Only the first load covers the screen; refresh uses the swipe spinner and load-more uses
        // the footer.
        if (code == INITIAL) showProgressLayout();
        if (code == INITIAL)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_activity_loaded", GA_TAG_CATEGORY+"_activity_loaded");
        else if (REFRESH == code)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_activity_refresh", GA_TAG_CATEGORY+"_activity_refresh");
        else if (LOAD_MORE_DATA == code)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_activity_load_more", GA_TAG_CATEGORY+"_activity_load_more");

    }

    protected void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    protected void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }


    protected void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }

    /**
     * With a null or empty message it shows the error icon and the no-connection text. With a
     * message it shows only that text.
     */
    protected void showNoResultLayout(String msg) {
        findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
        TextView no_internet = (TextView) findViewById(R.id.tv_no_internet_connection);
        if (msg == null || msg.isEmpty()) {
            findViewById(R.id.iv_error_icon).setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_message)).setText("");
        } else {
            no_internet.setVisibility(View.GONE);
            TextView value = (TextView) findViewById(R.id.tv_message);
            value.setText(msg);
            findViewById(R.id.iv_error_icon).setVisibility(View.GONE);
        }
    }

    protected void hideNoResultLayout() {
        findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    protected void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * True for the codes whose reply replaces the whole list.
     */
    protected boolean isInitialRequest(int requestCode) {
        return (requestCode == INITIAL || requestCode == REFRESH);
    }

    @Override
    public void error(String error, int requestcode) {
        // A stale load-more failure clears the flag and leaves the UI and mLoading as they are.
        if (requestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // The full-screen error appears only when there is no list to show. Otherwise the message
        // is shown and the list stays.
        if (requestcode == INITIAL)
            showNoResultLayout(null);
        else if (requestcode == REFRESH && mUserActivities.size() == 0)
            showNoResultLayout(null);
        else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // A stale load-more reply is dropped the same way as in error().
        if (requestCode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        mLoading = false;
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        if (resultObj != null) {
            GetLocalActivityResult result = ((GetLocalActivityResult) resultObj);
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else if (result.getData() != null) {
                // The cursor updates before the list changes; a returned 0 stops further
                // load-more.
                mNext = result.getData().getNext();
                if (isInitialRequest(requestCode)) {
                    mUserActivities.clear();
                }
                if (result.getData() != null && result.getData().getActivitylist() != null)
                    mUserActivities.addAll(result.getData().getActivitylist());
                // Once a page loads, null is stored under the badge-count key.
                AppUtils.saveValue("key_badge_count", null, this);
            }
        }
        // Only an empty first page or refresh shows the "no activities" message; an empty
        // load-more page keeps the list.
        if (mUserActivities.size() == 0 && isInitialRequest(requestCode))
            showNoResultLayout("Sorry, No Activities so far");
        else hideNoResultLayout();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the retry view is handled; it logs a tap and refreshes.
        switch (v.getId()) {
            case R.id.tv_retry:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY+"_retry", GA_TAG_CATEGORY+"_retry");
                handleRefreshAction();
                break;

        }
    }
}
