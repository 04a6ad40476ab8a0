/*
 * Lists the events posted by one user, passed in as JSON UserInfo, in a RecyclerView whose footer
 * holds either a load-more spinner or a recommended-topics view. The signed-in user's own events
 * come from getMyPosts, another user's from getUserPosts with their id. Paging goes through mNext:
 * page 1 at setup and on refresh, then the stored next value when scrolling nears the end.
 * Responses return to result or error by request code. An empty first page puts a no-result view
 * in as the adapter header, while a failed first load shows no_internet_layout, whose retry goes
 * through handleRefreshAction like the swipe.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.NewEventFeedAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventListResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyEventActivity extends SuperActivity implements ServiceTask.ServiceResultListener {

    /**
     * Request codes sent with each ServiceTask and returned to result and error to tell first
     * load, refresh and next page apart.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;

    /**
     * Whose events are listed; parsed in getExtras. updateToolBar reads it without a null check,
     * so the intent must carry the user_info extra.
     */
    UserInfo mUserInfo;

    private static final String TAG = UserListActivity.class.getSimpleName();
    private String mTitle;
    private String mDataUrl;
    private static final String TITLE = "TITLE";
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String USER_LIST_TITLE = "title";
    private static final String DATAURL = "DATAURL";
    private static final String USER_INFO = "user_info";
    private static final String IS_OBJECT_TYPE = "isuser";
    private ArrayList<ObjectType> mObjectList; // ArrayList to hold the user/object list
    protected RecyclerView mRecyclerView;
    RecommendedTopicsView mRecommendedTopics;
    NewEventFeedAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mRefreshLayout;

    private boolean mLoading; // Boolean variable to hold the loading state of the api calls with respect to load more
    private int mNext; // Integer value to keep track of the record from where the api should return data
    View mNoResultLayout; // View to show no result layout
    View mLoadMoreView; // View to show the loading process of list
    /**
     * Holds both mLoadMoreView and mRecommendedTopics; showLoadMoreView and showRecommendedView
     * keep just one of them visible.
     */
    View mFooter;
    View mProgressLayout;
    Toolbar mToolbar;
    TextView mTvTitle;

    /**
     * Serializes the user to JSON under user_info, the key getExtras reads back.
     */
    public static Intent createIntent(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, MyEventActivity.class);
        intent.putExtra(USER_INFO, AppUtils.convertToJson(userInfo));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category is set before anything else, as every analytics call in this activity
        // builds its labels from it.
        GA_TAG_CATEGORY = "Myevents";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_my_events);
        // The toolbar must exist before updateToolBar sets its title.
        initToolBar();
        updateToolBar();
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.event_page_color));
    }

    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });
    }

    private void updateToolBar() {
        // Compares user ids, so the title reads "My Events" only when the listed user is the
        // signed-in one.
        if (mUserInfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            mToolbar.setTitle("My Events");
        } else {
            mToolbar.setTitle("Events posted by " + mUserInfo.getLabel());
        }
    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        // Reapplies the title each time a load finishes, not only at creation.
        updateToolBar();
    }

    private void showNoResultLayout(String msg) {
        // A failure screen separate from mNoResultLayout, which goes into the adapter header only
        // when a load returns no events.
        findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
    }

    private void hideNoResultLayout() {
        findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    /**
     * Both the swipe gesture and the retry button end up here. The call is ignored while a request
     * is in flight. Otherwise page 1 is asked for again and swipe stays disabled until
     * hideRefreshLayout().
     */
    private void handleRefreshAction() {
        // Logged as a retry tap even for the swipe gesture and even when the call is then ignored.
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_retry_button", GA_TAG_CATEGORY + "_retry_button");
        if (!mLoading) {
            mRefreshLayout.setEnabled(false);
            loadData(REFRESH);
        }
    }

    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItemPosition + " next " + mNext + " mloading " + mLoading);
        // Same threshold as the other list screens: 8 visible from position 12 of 25 items gives
        // 20 >= 20, so a page loads. mLoading also blocks paging while a refresh is pending.
        if (!mLoading && mNext != 0 && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5)) {
            return true;
        }
        return false;
    }

    @Override
    void setUpComponents() {
        // The retry view shares handleRefreshAction with the swipe gesture.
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
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");
                // Near the end, the footer switches to its spinner and the next page is requested.
                if (shouldLoadMore()) {
                    showLoadMoreView();
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mFooter.getVisibility() == View.VISIBLE) {
                    showRecommendedView();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Inflated without a parent and kept for result, which installs it as the adapter header
        // when a first page is empty.
        mNoResultLayout = getLayoutInflater().inflate(R.layout.no_result_layout, null);
        mNoResultLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView imageview = (ImageView) findViewById(R.id.iv_background);
        // Fills iv_background through AppUtils.setRandomImage.
        AppUtils.setRandomImage(imageview, this);

    }

    private void loadData(int code) {
        HashMap<String, Object> postParam = AppUtils.getApiRequestMap();
        String apimethod = "getMyPosts";
        // Example: when the listed user's id differs from the signed-in user's, the request
        // becomes getUserPosts with that userid; with no user info or the same id it stays
        // getMyPosts.
        if (mUserInfo != null && !mUserInfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            apimethod = "getUserPosts";
            postParam.put("userid", mUserInfo.getUserid());
        }

        // Refresh restarts at page 1; other codes continue from mNext.
        postParam.put("next", code == REFRESH ? 1 : mNext);
        ServiceTask serviceTask = new ServiceTask(apimethod, postParam, EventListResult.class, ServiceTask.ServiceReqeustType.GET, code, this);
        serviceTask.execute();
        // Only the first load shows the progress layout and only a refresh shows the swipe
        // spinner; load-more uses the footer.
        if (code == INITIAL) {
            showProgressLayout();
        } else if (code == REFRESH) {
            showRefreshLayout();
        }
        if (code == INITIAL) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_events_list_loaded", GA_TAG_CATEGORY + "_events_list_loaded");
        } else if (REFRESH == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_events_list_refresh", GA_TAG_CATEGORY + "_events_list_refresh");
        } else if (LOAD_MORE_DATA == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_events_list_load_more", GA_TAG_CATEGORY + "_events_list_load_more");
        }

        // Set after execute, and only cleared by result or error.
        mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    void setUpVariables() {
        // Paging starts at page 1; 0 from the server later stops load-more.
        mNext = 1;
        mObjectList = new ArrayList<ObjectType>();
        mAdapter = new NewEventFeedAdapter(this, mObjectList);
        mFooter = getLayoutInflater().inflate(R.layout.footer_layout, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Both footer parts are looked up once here for the footer toggling methods.
        mLoadMoreView = (LinearLayout) mFooter.findViewById(R.id.ll_load_more_view);
        mRecommendedTopics = (RecommendedTopicsView) mFooter.findViewById(R.id.recommended_topics);
        mRecommendedTopics.registerForUpdate(this, mRecommendedTopics);
        mRecommendedTopics.setBackgroundColor(0xFFFFF000);
        RecommendedTopicsView.refreshRecommendedTopics();
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only a footer is set here; result adds or removes the no-result header.
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        loadData(INITIAL);
    }

    protected void showLoadMoreView() {
        Logger.log(TAG, "Show Load more View");
        mLoadMoreView.setVisibility(View.VISIBLE);
        mRecommendedTopics.setVisibility(View.GONE);
    }

    protected void showRecommendedView() {
        Logger.log(TAG, "Show Recommended View");
        // Acts only when topics are hidden, so repeated calls from the response handlers do not
        // swap views or notify the adapter again.
        if (mRecommendedTopics.getVisibility() != View.VISIBLE && mAdapter != null) {
            mRecommendedTopics.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    void getExtras() {
        String str = getIntent().getStringExtra(USER_INFO);
        mUserInfo = (UserInfo) AppUtils.createFromJson(str, UserInfo.class);
        mTitle = getIntent().getStringExtra(TITLE);
        mDataUrl = getIntent().getStringExtra(DATAURL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                handleRefreshAction();
                break;
        }
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    private void hideFooterLayout() {
        // The footer itself stays; its content just switches from the spinner to recommended
        // topics.
        showRecommendedView();
    }

    private void handleBackAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
        finish();
    }

    @Override
    public void error(String error, int requestcode) {
        // A failed first load, or a failed refresh with no events listed, shows
        // no_internet_layout; otherwise the list stays and the error message is shown.
        if (requestcode == INITIAL) {
            showNoResultLayout(null);
        } else {
            if (requestcode == REFRESH && mObjectList.size() == 0) {
                showNoResultLayout(null);
            } else {
                AppUtils.showErrorMessage(error);
                hideNoResultLayout();
            }
        }
        // Every failure ends all indicators and clears mLoading so paging or retry can start
        // again.
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
    }


    private boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // Indicators are reset and mLoading cleared before the result is inspected, so even a null
        // or error payload unblocks paging.
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterLayout();
        mLoading = false;
        if (resultObj == null) {
            // A null first load or refresh shows the no-result header; a null next page changes
            // nothing.
            if (isInitialRequest(requestCode)) {
                mAdapter.setHeader(mNoResultLayout);
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        EventListResult dataObj = (EventListResult) resultObj;
        if (dataObj.getError() != null) {
            // A payload error is shown as a toast, leaving the list and mNext unchanged.
            AppUtils.showToast(getApplicationContext(), dataObj.getError());
        } else if (dataObj.getData() != null) {
            mNext = dataObj.getData().getNext();
            if (isInitialRequest(requestCode)) {
                mObjectList.clear();
            }
            // Posts are passed to CybevioApplication.updateObjectMap with this activity's TAG
            // before being listed.
            CybevioApplication.updateObjectMap(dataObj.getData().getPostlist(), TAG);
            mObjectList.addAll(dataObj.getData().getPostlist());

        }
        // Example: a refresh that returns no posts clears the list, so the no-result header is
        // shown; an empty next page keeps what is listed and removes the header.
        if (mObjectList.size() == 0 && isInitialRequest(requestCode)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
            mAdapter.setHeader(mNoResultLayout);
        } else {
            mAdapter.setHeader(null);
            mNoResultLayout.setVisibility(View.GONE);
        }
        // Any non-null response also hides no_internet_layout left by an earlier failure.
        hideNoResultLayout();
        mAdapter.notifyDataSetChanged();
    }
}
