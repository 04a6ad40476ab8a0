/*
 * Shows a pull-to-refresh, paged list of shared events and lets the user redeem a share code.
 * loadData sends getSharedEvents with a request code (INITIAL, REFRESH or LOAD_MORE_DATA), and
 * that code comes back to result or error. Those two methods use it to decide whether the page
 * replaces or extends mUserActivities and which indicators to clear. mNext holds the server's
 * paging cursor, where 0 means no further pages, and mLoading stops a second list request from
 * starting while one is pending. Tapping a row resolves its data URL through getDataUrlInfo and
 * opens the returned screen, and a successful share code reloads the list from the first page.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserActivitiesLogAdapter;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetLocalActivityResult;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareEventActivity extends SuperActivity implements ServiceTask.ServiceResultListener {
    private static final String TAG = ShareEventActivity.class.getSimpleName();
    /**
     * Request codes handed to ServiceTask and returned unchanged to result and error, so each
     * reply can be matched to the kind of load that sent it.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    ArrayList<UserActivitiy> mUserActivities = new ArrayList<>();
    UserActivitiesLogAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Set when a list request starts and cleared in result or error; while it is set, neither
     * scrolling nor pull-to-refresh starts a new request.
     */
    protected boolean mLoading;
    /**
     * Paging cursor taken from each successful reply; 0 means the server has no more pages.
     */
    protected int mNext;
    View mProgressLayout;
    View mFooter;

    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    TextView mTvSubmit;
    SwipeRefreshLayout mRefreshLayout;
    View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every analytics event sent from this screen is tagged with this category.
        GA_TAG_CATEGORY = "SharedEvents";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_share_event);
        // Runs after init, which is given the layout that holds the toolbar.
        initToolBar();
    }

    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_dark);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    void getExtras() {

    }

    @Override
    void initializeComponents() {
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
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
                // Checked whenever scrolling starts or stops: near the end with pages left, the
                // footer spinner is shown and the next page is requested.
                if (shouldLoadMore()) {
                    showLoadMoreView();
                    loadData(LOAD_MORE_DATA);
                } else {
                    // Once paging is over (mNext is 0) and nothing is loading or refreshing, the
                    // footer is hidden so no spinner stays under the last row.
                    if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mAdapter != null
                            ) {
                        showRecommendedView();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, "Dy " + dy);
                handleScroll(dy);
            }
        });
        // Inflated with no parent, so the root size from the layout XML is lost; the params below
        // give it full width and content height, and it stays hidden until a page load starts.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter.setVisibility(View.GONE);
    }

    @Override
    void setUpComponents() {
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    void setUpVariables() {
        // Needs initializeComponents to have run, since the adapter takes mFooter and is attached
        // to mRecyclerView; taps on rows go to handleActivityTap.
        mAdapter = new UserActivitiesLogAdapter(this, mUserActivities, new UserActivitiesLogAdapter.UserActivitiesLogAdapterListner() {
            @Override
            public void onTapped(UserActivitiy activitiy) {
                handleActivityTap(activitiy);
            }
        });
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        // The starting cursor is 1, the value of REFRESH. A swipe refresh sends the same value.
        mNext = REFRESH;
        // The list is fetched here only while it is still empty.
        if (mUserActivities.size() == 0) {
            loadData(INITIAL);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_submit:
                handleShareCodeSubmitAction();
                break;
        }
    }

    private void handleShareCodeSubmitAction() {
        EditText code = (EditText) findViewById(R.id.et_share_code);
        // An empty code shows a message and sends nothing.
        if (code.getText().length() == 0) {
            AppUtils.showErrorMessage("Please enter code");
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_submit_share_code", GA_TAG_CATEGORY + "_submit_share_code-" + code.getText().toString());
            // The button label doubles as the busy indicator and is set back to Submit in both
            // result and error.
            mTvSubmit.setText("Submitting...");
            HashMap map = AppUtils.getApiRequestMap();
            map.put("sharecode", code.getText().toString());
            ServiceTask task = new ServiceTask("submitShareCode", map, ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void result(Object resultObj, int requestCode) {
                    mTvSubmit.setText("Submit");
                    // A null reply only restores the label; the list is left as it is.
                    if (resultObj != null) {
                        ApiStatus result = (ApiStatus) resultObj;
                        if (result.getError() != null) {
                            AppUtils.showErrorMessage(result.getError());
                        } else {
                            AppUtils.showErrorMessage("Submitted");
                            // INITIAL shows the progress overlay, and the result replaces the
                            // list instead of appending to it.
                            mNext = REFRESH;
                            loadData(INITIAL);
                        }
                    }

                }

                @Override
                public void error(String error, int requestcode) {
                    mTvSubmit.setText("Submit");
                    AppUtils.showErrorMessage(error);
                }
            });
            task.execute();
        }
    }


    private void handleActivityTap(final UserActivitiy activitiy) {
        // Rows with no data URL, or whose expired flag is 1, do nothing when tapped.
        if (activitiy.getDataurl() != null && !activitiy.getDataurl().isEmpty()) {
            if (activitiy.getExpired() != 1) {
                HashMap map = AppUtils.getApiRequestMap();
                // The data URL is percent-encoded with Uri.encode before it goes into the request
                // map.
                map.put("dataurl", Uri.encode(activitiy.getDataurl()));
                ServiceTask task = new ServiceTask("getDataUrlInfo", map, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                    @Override
                    public void result(Object resultObj, int requestCode) {
                        hideProgressLayout();
                        GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                        // Both callbacks hide the progress overlay shown below; a null reply shows
                        // a generic message, and a null intent from createDataurlIntent means
                        // nothing opens.
                        if (resultObj == null) {
                            AppUtils.showErrorMessage("Some error");
                        } else if (result.getError() != null) {
                            AppUtils.showErrorMessage(result.getError());
                        } else if (result.getData() != null) {
                            Intent intent = AppUtils.createDataurlIntent(result.getData(), ShareEventActivity.this);
                            if (intent != null) {
                                intent.putExtra("FROM_NOTIFICATION", false);
                                intent.putExtra("title", activitiy.getLabel());
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void error(String error, int requestcode) {
                        AppUtils.showErrorMessage(error);
                        hideProgressLayout();
                    }
                });
                task.execute();
                showProgressLayout();
            }
        }
    }


    private void handleScroll(int dy) {

    }

    protected void showLoadMoreView() {
        Logger.log(TAG, "Show Load more View");
        mFooter.setVisibility(View.VISIBLE);
    }

    protected void showRecommendedView() {
        mFooter.setVisibility(View.GONE);
    }

    // True when more pages exist and the list is scrolled to within 5 items of its end
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItemPosition + " next " + mNext + " mloading " + mLoading);
        // Example: with 6 rows visible starting at position 10 and 20 rows in all, 16 >= 15 so a
        // page is fetched; with 25 rows in all, 16 >= 20 fails and nothing is fetched.
        return !mLoading && mNext != 0 && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5;
    }

    private void handleRefreshAction() {
        if (!mLoading) {
            // Disabling the layout blocks another pull until hideRefreshLayout re-enables it after
            // the reply. If a load is already running, nothing is sent and the spinner stays until
            // that load's reply clears it.
            mRefreshLayout.setEnabled(false);
            loadData(REFRESH);
        }
    }

    protected void loadData(int code) {
        HashMap map = AppUtils.getApiRequestMap();
        // A refresh asks for page 1. Otherwise the current cursor is sent: 1 for the first load,
        // and for load-more the value the server last returned.
        map.put("next", code == REFRESH ? 1 : mNext);

        // The reply arrives in this activity's result or error, with code as the request code.
        ServiceTask task = new ServiceTask("getSharedEvents", map, GetLocalActivityResult.class, ServiceTask.ServiceReqeustType.GET, code, this);
        task.execute();
        // Cleared again in result or error, whichever the task calls.
        mLoading = true;
        // Only the first load covers the screen with the progress overlay; refresh uses the swipe
        // spinner and load-more uses the footer.
        if (code == INITIAL) {
            showProgressLayout();
        }
        if (code == INITIAL)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_activity_loaded", GA_TAG_CATEGORY + "_activity_loaded");
        else if (REFRESH == code)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_activity_refresh", GA_TAG_CATEGORY + "_activity_refresh");
        else if (LOAD_MORE_DATA == code)
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_activity_load_more", GA_TAG_CATEGORY + "_activity_load_more");
    }

    protected void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    protected void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }


    protected void hideFooterView() {
        showRecommendedView();
    }

    protected void showNoResultLayout(String msg) {
        TextView value;
        findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
        TextView no_internet = (TextView) findViewById(R.id.tv_no_internet_connection);
        // A non-empty message replaces the no-connection text and hides the retry button and icon;
        // null or empty shows the no-connection text with retry and icon.
        if (msg != null && !msg.isEmpty()) {
            no_internet.setVisibility(View.GONE);
            value = (TextView) findViewById(R.id.tv_message);
            value.setText(msg);
            findViewById(R.id.tv_retry).setVisibility(View.GONE);
            findViewById(R.id.iv_error_icon).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_retry).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_error_icon).setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.VISIBLE);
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
     * Both codes ask for page 1, so their replies replace the list instead of appending to it.
     */
    protected boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    @Override
    public void error(String error, int requestcode) {
        // A failed first load, or a failed refresh with nothing to show, fills the screen with the
        // error; otherwise the loaded rows stay and the error only appears as a message.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && mUserActivities.size() == 0) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        // Every indicator is cleared and loading is allowed again, whichever branch ran.
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        mLoading = false;
        mLoading = false;
        // Spinners are cleared first so that a null or error reply still leaves the screen usable.
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        if (resultObj != null) {
            GetLocalActivityResult result = (GetLocalActivityResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else if (result.getData() != null) {
                // The cursor is replaced even on load-more, so a reply with next 0 ends paging.
                mNext = result.getData().getNext();
                // Example: a refresh returning 5 rows while 8 are shown leaves those 5; a
                // load-more returning 5 makes it 13.
                if (isInitialRequest(requestCode))
                    mUserActivities.clear();
                if (result.getData() != null && result.getData().getActivitylist() != null) {
                    mUserActivities.addAll(result.getData().getActivitylist());
                }
            }
        }
        // An error reply leaves the list as it was; an empty list after a first load or refresh
        // shows the empty-state message.
        if (mUserActivities.size() == 0 && isInitialRequest(requestCode)) {
            showNoResultLayout("No Activities so far");
        } else {
            hideNoResultLayout();
        }
        // Called in every case so the adapter matches mUserActivities.
        mAdapter.notifyDataSetChanged();
    }
}
