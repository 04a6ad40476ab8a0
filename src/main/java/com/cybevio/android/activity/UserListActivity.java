/*
 * Shows a paged, pull-to-refresh list of users for one id. Depending on the intent extras, it
 * loads followers, following or another user-type list from the server. getExtras fills mId, mType
 * and mObjectType, and setUpVariables wires the adapter with a footer and fires the first request.
 * Later requests come from swipe-to-refresh or from scrolling near the end. Each request carries
 * INITIAL, REFRESH or LOAD_MORE_DATA, and result or error uses that code to replace the list,
 * append to it or show the empty state; mLoading, mNext and mDropLoadMore stop overlapping
 * load-more requests and discard a load-more response that a refresh has overtaken.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserListAdapter;
import com.cybevio.android.datatypes.GetFollowersListResult;
import com.cybevio.android.datatypes.GetFollowingListResult;
import com.cybevio.android.datatypes.GetUserTypeListResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives server callbacks through result and error, where the int handed back is the request
 * code that loadData gave to ServiceTask.
 */
public class UserListActivity extends SuperActivity implements ServiceTask.ServiceResultListener {
    private static final String ID = "id";
    private static final String USER_LIST_TITLE = "title";
    private static final String TYPE = "type";
    @SuppressWarnings("unused")
    private static final String USER_INFO = "user_info";
    /**
     * Key under which createIntent stores object_type; getExtras reads it back as a string into
     * mObjectType, which followers and following requests send as their type parameter.
     */
    private static final String IS_OBJECT_TYPE = "isuser";
    private static final String TAG = UserListActivity.class.getSimpleName();

    UserListAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    SwipeRefreshLayout mRefreshLayout;
    View mFooter;
    View mProgressLayout;

    View mNoResultLayout;
    /**
     * Request codes passed to ServiceTask and returned in result or error; INITIAL and REFRESH
     * replace the list, while LOAD_MORE_DATA appends to it.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    TextView mTvTitle;
    String mTitle;
    private String mId;
    String mType;
    UserInfo mUserInfo;
    /**
     * Backing list handed to the adapter in setUpVariables; the handlers change it in place and
     * then call notifyDataSetChanged.
     */
    private ArrayList<UserInfo> mUserList;
    /**
     * Page cursor sent as the next parameter on load-more requests; it starts at 1, is overwritten
     * from each successful response, and 0 stops any further load-more.
     */
    private int mNext;
    /**
     * True from loadData until result or error clears it, and while true the scroll listener
     * starts no load-more.
     */
    private boolean mLoading;
    /**
     * Set when a refresh starts while a load-more is pending; the next LOAD_MORE_DATA result or
     * error is then discarded and clears it, and until then no new load-more starts.
     */
    private boolean mDropLoadMore;
    private boolean mIsUserType;
    /**
     * Comes from the boolean extra setup, which createIntent does not set; when true, tv_next is
     * shown and leads onward instead of closing.
     */
    private boolean mIsSetup;
    private String mObjectType;
    protected LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init so the screen and the request events logged from loadData use this
        // category.
        GA_TAG_CATEGORY = "Userlist";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_user_list);

    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void showProgressLayout() {
        ((View) findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);

    }

    private void hideProgressLayout() {
        ((View) findViewById(R.id.progress_layout)).setVisibility(View.GONE);
    }

    /**
     * An empty msg shows the layout without its error text.
     */
    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView error_text = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);
        if (msg.isEmpty()) {
            error_text.setVisibility(View.GONE);
        } else {
            error_text.setVisibility(View.VISIBLE);
            error_text.setText(msg);
        }
    }

    private void hideNoResultLayout() {
        mNoResultLayout.setVisibility(View.GONE);
    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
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
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing()) {
                    if (mFooter.getVisibility() == View.VISIBLE) {
                        mFooter.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mTvTitle.setText(mTitle);
        // tv_next stays visible only in setup mode, but its click listener is attached either way.
        if (!mIsSetup)
            findViewById(R.id.tv_next).setVisibility(View.GONE);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    private void handleRefreshAction() {
        // The footer shows only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (mLoading && mFooter.getVisibility() == View.VISIBLE);
        // Stays disabled until hideRefreshLayout runs from result or error, so a second swipe
        // cannot stack refreshes.
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
    }

    private boolean shouldLoadMore() {

        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItemPosition + " next " + mNext + " mloading " + mLoading);
        // Example: 8 children visible from position 40 with 52 items gives 48 >= 47, so a
        // load-more starts if nothing is loading, no stale load-more is pending and mNext is
        // non-zero; from position 38 the sum is 46 and nothing starts.
        return !mLoading && !mDropLoadMore && mNext != 0 && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5);
    }

    private void loadData(int code) {

        HashMap map = AppUtils.getApiRequestMap();
        map.put(ID, mId);
        // Every request carries id; a refresh always asks for page 1, while the other codes send
        // the current mNext.
        map.put("next", code == REFRESH ? 1 : mNext);
        String method = "";
        Type mResultType = null;
        // User-type lists go out as GET with type set to mType; followers and following go out as
        // POST with type set to mObjectType, and following also sends the id as userid.
        if (mIsUserType) {
            method = "getUserTypelist";
            map.put(TYPE, mType);
            mResultType = GetUserTypeListResult.class;

        } else {
            if (mType.equals("followers")) {
                method = "getFollowersList";
                map.put(ID, mId);
                map.put(TYPE, mObjectType);
                mResultType = GetFollowersListResult.class;
            } else if (mType.equals("following")) {
                map.put("userid", mId);
                method = "getFollowingList";
                map.put(TYPE, mObjectType);
                mResultType = GetFollowingListResult.class;
            }
        }
        ServiceTask task = new ServiceTask(method, map, mResultType, mIsUserType ? ServiceTask.ServiceReqeustType.GET : ServiceTask.ServiceReqeustType.POST, code, this);
        task.execute();
        // The full-screen progress shows only for INITIAL and the swipe spinner only for REFRESH;
        // load-more relies on the footer that the scroll listener has already made visible.
        if (code == INITIAL) {
            showProgressLayout();
        } else if (code == REFRESH) {
            showRefreshLayout();
        }
        if (code == INITIAL) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_user_list_loaded", GA_TAG_CATEGORY + "_user_list_loaded");
        } else if (REFRESH == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_user_list_refresh", GA_TAG_CATEGORY + "_user_list_refresh");
        } else if (LOAD_MORE_DATA == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_user_list_load_more", GA_TAG_CATEGORY + "_user_list_load_more");
        }
        // Set after the task starts; result and error clear it again.
        mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    void setUpVariables() {
        // Needs mRecyclerView from initializeComponents and the extras from getExtras, since
        // loadData reads mId and mType. Paging starts at page 1, and the footer is created once,
        // hidden and handed to the adapter before the first request.
        mNext = 1;
        mUserList = new ArrayList<>();
        mAdapter = new UserListAdapter(this, mUserList);
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        loadData(INITIAL);
    }

    /**
     * mType of followers or following selects those endpoints, and any other value is loaded as a
     * user-type list; the setup extra is not set here.
     */
    public static Intent createIntent(String mId, String mType, String title, String object_type, Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(ID, mId);
        intent.putExtra(TYPE, mType);
        intent.putExtra(USER_LIST_TITLE, title);
        intent.putExtra(IS_OBJECT_TYPE, object_type);
        return intent;
    }

    @Override
    void getExtras() {
        mType = getIntent().getStringExtra(TYPE);
        mTitle = getIntent().getStringExtra(USER_LIST_TITLE);
        mId = getIntent().getStringExtra(ID);
        mObjectType = getIntent().getStringExtra(IS_OBJECT_TYPE);
        // Any type other than followers/following is loaded as a user-type list
        if (!mType.equals("followers") && !mType.equals("following"))
            mIsUserType = true;
        mIsSetup = getIntent().getBooleanExtra("setup", false);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
                handleBackAction();
                break;
            case R.id.tv_next:
                handleSkipAction();
        }
    }

    private void handleSkipAction() {
        // In setup mode, saves the value ok under recommended with AppUtils.saveValue and then
        // hands off to SplashScreen.startAppropriateScreen; otherwise tv_next just closes the
        // screen like back.
        if (mIsSetup) {
            AppUtils.saveValue("recommended", "ok", this);
            SplashScreen.startAppropriateScreen(this);
        } else {
            finish();
        }

    }

    private void handleBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back button through handleBackAction, so both back paths only finish
        // the activity.
        handleBackAction();
    }

    @Override
    public void error(String error, int requestcode) {
        // A load-more response overtaken by a refresh is dropped before any view or mLoading is
        // touched.
        if (requestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // A failed refresh shows the empty state only when the list is empty; otherwise the old
        // list stays and the error appears as a message. An initial failure always shows the empty
        // state with the error text, and a failed load-more only shows the message.
        if (requestcode == REFRESH) {
            if (mUserList.size() == 0) {
                showNoResultLayout(error);
            } else {
                AppUtils.showErrorMessage(error);
                hideNoResultLayout();
            }
        } else if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();

        }
        // All indicators are reset and mLoading cleared, so the user can refresh or scroll again
        // after any failure.
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
    }

    private void hideFooterLayout() {
        mFooter.setVisibility(View.GONE);
    }

    private void showFooterLayout() {
        mFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // Same stale load-more check as in error; it returns before mLoading is cleared.
        if (requestCode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        mLoading = false;
        // Dispatch follows mType: followers and following have their own handlers, and
        // mIsUserType, true for every other type, takes the rest.
        if (mType.equals("followers"))
            handleGetFollwersResult(resultObj, requestCode);
        else if (mType.equals("following"))
            handleGetFollowingResult(resultObj, requestCode);
        else if (mIsUserType)
            handleUserTypeResult(resultObj, requestCode);
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
    }

    private void handleGetFollowingResult(Object resultObj, int requestCode) {
        // A null result changes nothing here, though result still hides the indicators. A server
        // error keeps the current list and shows a toast. INITIAL and REFRESH clear the list
        // before adding the page, load-more appends, and mNext comes from the response.
        if (resultObj != null) {
            GetFollowingListResult result = (GetFollowingListResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(getApplicationContext(), result.getError());
            } else {
                if (result.getData() != null) {
                    mNext = result.getData().getNext();
                    if (isInitialRequest(requestCode))
                        mUserList.clear();
                    mUserList.addAll(result.getData().getFollowinglist());
                }
            }
            // The empty state applies only to INITIAL and REFRESH; an empty load-more page leaves
            // the list as it is.
            if (mUserList.size() == 0 && isInitialRequest(requestCode)) {
                showNoResultLayout("Sorry, No results");
            } else hideNoResultLayout();
            mAdapter.notifyDataSetChanged();

        }
    }

    private void handleGetFollwersResult(Object resultObj, int requestCode) {
        if (resultObj != null) {
            // Follows the same steps as handleGetFollowingResult, reading getFollowerlist instead
            // of getFollowinglist.
            GetFollowersListResult result = (GetFollowersListResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(getApplicationContext(), result.getError());
            } else {
                if (result.getData() != null) {
                    mNext = result.getData().getNext();
                    if (isInitialRequest(requestCode))
                        mUserList.clear();
                    mUserList.addAll(result.getData().getFollowerlist());
                }
            }
            if (mUserList.size() == 0 && isInitialRequest(requestCode)) {
                showNoResultLayout("Sorry, No results");
            } else hideNoResultLayout();
            mAdapter.notifyDataSetChanged();

        }
    }

    private void handleUserTypeResult(Object resultObj, int requestCode) {
        // REFRESH also goes to the initial handler, which replaces the list.
        if (isInitialRequest(requestCode)) {
            handleInitialUserTypeResult(resultObj, requestCode);
        } else {
            handleLoadMoreUserTypeResult(resultObj, requestCode);
        }
    }

    private void handleLoadMoreUserTypeResult(Object resultObj, int requestCode) {
        // Appends the next page; for recommended, the page is added only when non-null, and a type
        // matching no branch adds nothing, though mNext is still updated.
        hideFooterView();
        GetUserTypeListResult result = (GetUserTypeListResult) resultObj;

        if (result != null) {
            if (result.getError() != null) {
                AppUtils.showToast(getApplicationContext(), result.getError());
            } else {
                if (result.getData() != null) {
                    mNext = result.getData().getNext();
                    if (mType.equals("following")) {
                        mUserList.addAll(result.getData().getFollowing());
                    } else if (mType.equals("followers"))
                        mUserList.addAll(result.getData().getFollowers());
                    else if (mType.equals("recommended") && result.getData().getRecommended() != null)
                        mUserList.addAll(result.getData().getRecommended());
                    mAdapter.notifyDataSetChanged();
                }
            }
            Logger.log(TAG, "User list count " + mUserList.size());
        }

    }

    private void handleInitialUserTypeResult(Object resultObj, int requestCode) {
        GetUserTypeListResult result = (GetUserTypeListResult) resultObj;
        // A null result shows a generic empty state. A server error is shown only for INITIAL, so
        // a failed refresh keeps the current list without any message.
        if (result == null)
            showNoResultLayout("Some Error");

        else {
            if (result.getError() != null) {
                if (requestCode == INITIAL) {
                    showNoResultLayout(result.getError());
                }
            } else {
                if (result.getData() != null) {
                    mNext = result.getData().getNext();
                    // The list is cleared before the matching page is added, so a type with no
                    // matching data ends up empty and shows the no-results text.
                    mUserList.clear();
                    if (mType.equals("following") && result.getData().getFollowing() != null) {
                        mUserList.addAll(result.getData().getFollowing());
                    } else if (mType.equals("followers") && result.getData().getFollowers() != null)
                        mUserList.addAll(result.getData().getFollowers());
                    else if (mType.equals("recommended") && result.getData().getRecommended() != null) {
                        mUserList.addAll(result.getData().getRecommended());

                    }
                    if (mUserList.size() == 0)
                        showNoResultLayout("Sorry, No results");
                    else
                        hideNoResultLayout();
                    mAdapter.notifyDataSetChanged();
                }

            }
            Logger.log(TAG, "User list count " + mUserList.size());
        }
    }

    private boolean isInitialRequest(int requestCode) {
        // REFRESH counts as initial because it reloads page 1, whose items must replace the list
        // rather than be appended.
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }
}
