/*
 * Shows a paged list of engaged participants for one id and type, seeded from a JSON list passed
 * in the launching intent. setUpVariables starts the first request. After that, a swipe refreshes
 * the list and scrolling near its end loads the next page. Every request goes through loadData,
 * which tags a ServiceTask with INITIAL, REFRESH or LOAD_MORE_DATA. The result and error callbacks
 * read that tag to decide whether to replace or append to the list the adapter shares. mNext,
 * mLoading and mDropLoadMore carry the paging state between scroll events, requests and callbacks.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.adapter.EngaggedUserListAdapter;
import com.cybevio.android.datatypes.EngagedParticipant;
import com.cybevio.android.datatypes.GetPeopleListResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class EngagedUserActivity extends SuperActivity implements
        ServiceTask.ServiceResultListener {

    private static final String TAG = EngagedUserActivity.class.getSimpleName();

    /**
     * Intent extra keys: createIntent writes them and getExtras reads them back, so both must use
     * the same constants.
     */
    public static final String ID = "ID";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String LIST = "list";

    /**
     * Request codes travel through ServiceTask and come back in result and error; INITIAL and
     * REFRESH both replace the list, while LOAD_MORE_DATA appends to it.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;

    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    SwipeRefreshLayout mRefreshLayout;
    View mProgressLayout;
    View mNoResultLayout;
    View mFooter;

    /**
     * This same instance is handed to the adapter, so result must change it in place with clear
     * and addAll rather than assign a new list.
     */
    ArrayList<EngagedParticipant> mEngagedUserList;
    EngaggedUserListAdapter mAdapter;
    TextView mTvTitle;

    private String mId;
    String mType;
    String mTitle;

    private String mObjectType;
    /**
     * Page number sent with the next load-more request; it starts at 1, each successful response
     * overwrites it, and 0 stops further load-more requests.
     */
    private int mNext;
    private boolean mLoading;
    /**
     * Set when a refresh overtakes a pending load-more; the next LOAD_MORE_DATA callback clears it
     * and is ignored.
     */
    private boolean mDropLoadMore;
    private boolean mIsUserType;
    UserInfo mUserInfo;

    @Override
    void getExtras() {
        this.mId = getIntent().getStringExtra(ID);
        this.mType = getIntent().getStringExtra(TYPE);
        this.mTitle = getIntent().getStringExtra(TITLE);

        if (getIntent().getStringExtra(LIST) != null) {
            // The list arrives as a JSON string and is parsed back with a TypeToken so that Gson
            // keeps the element type; without the extra, an empty list is used.
            this.mEngagedUserList = (ArrayList<EngagedParticipant>) AppUtils.createFromJson(getIntent().getStringExtra(LIST),
                    new TypeToken<ArrayList<EngagedParticipant>>() {
                    }.getType());

        } else {
            this.mEngagedUserList = new ArrayList<>();
        }
    }

    public static Intent createIntent(Context context, String id, String type, String title, ArrayList<EngagedParticipant> list) {
        Intent intent = new Intent(context, EngagedUserActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(TYPE, type);
        intent.putExtra(TITLE, title);
        // The list is carried as JSON text because the intent only stores it as a string extra.
        intent.putExtra(LIST, AppUtils.convertToJson(list));
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_engagged_user);
    }

    @Override
    void initializeComponents() {
        this.mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        this.mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        this.mProgressLayout = findViewById(R.id.progress_layout);
        this.mNoResultLayout = findViewById(R.id.no_result_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        this.mLayoutManager = new LinearLayoutManager(this);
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
                // Shows the footer before asking for the next page; hideFooterView or
                // hideFooterLayout hides it when the callback arrives.
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing()) {
                    // no further pages: drop the loading footer
                    if (mFooter.getVisibility() == View.VISIBLE) {
                        mFooter.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        mTvTitle.setText(mTitle);
    }

    @Override
    void setUpVariables() {
        this.mNext = 1;
        this.mAdapter = new EngaggedUserListAdapter(this, this.mEngagedUserList);
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // next lines set a full-width size and hand the view to the adapter as its footer.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Any list passed in the intent is shown at once, then replaced when this first response
        // arrives.
        loadData(INITIAL);
    }

    private void handleRefreshAction() {
        // The footer is visible only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (mLoading && mFooter.getVisibility() == View.VISIBLE);
        // Blocks a second swipe until hideRefreshLayout enables it again in a callback.
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);

    }

    private boolean shouldLoadMore() {
        int visibleItemCount = this.mLayoutManager.getChildCount();
        int totalItemCount = this.mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItem + " next " + mNext + " mloading " + mLoading);
        // Loads only when idle, not discarding a load-more, more pages exist and the view is
        // within five items of the end: 10 visible from position 36 of 50 gives 46 >= 45, so it
        // loads.
        return !mLoading && !mDropLoadMore && mNext != 0 && (visibleItemCount + firstVisibleItem) >= (totalItemCount - 5);
    }


    private void loadData(int code) {
        HashMap input = AppUtils.getApiRequestMap();
        input.put("id", this.mId);
        input.put("type", this.mType);
        // A refresh always asks for page 1; INITIAL and LOAD_MORE_DATA send the stored mNext.
        input.put("next", code == REFRESH ? 1 : this.mNext);

        ServiceTask task = new ServiceTask("getPeopleList", input, GetPeopleListResult.class, ServiceTask.ServiceReqeustType.GET, code, this);
        task.execute();
        this.mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
        }
    }

    private void handleBackAction() {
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

    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView error_text = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);
        // An empty message hides the text view and leaves only the no-result layout.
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

    @Override
    public void error(String error, int requestcode) {
        // A discarded load-more returns before resetting any state, because the refresh that
        // superseded it is still pending and owns mLoading and the spinner.
        if (requestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // With nothing to show, the error goes into the no-result layout; otherwise the current
        // list stays and the error is shown by AppUtils instead.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && this.mEngagedUserList.size() == 0) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;

    }

    @Override
    public void result(Object resultObj, int requestCode) {
        if (requestCode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // Clearing the flag before parsing lets the next scroll event ask for more even if this
        // response carries an error.
        mLoading = false;
        mLoading = false;
        // With a null result, only mLoading changes; the list and the progress, refresh and footer
        // views keep their state.
        if (resultObj != null) {
            GetPeopleListResult result = (GetPeopleListResult) resultObj;
            // A server error leaves mNext and the list untouched, but the views below are still
            // updated.
            if (result.getError() != null) {
                AppUtils.showToast(getApplicationContext(), result.getError());
            } else if (result.getData() != null) {

                // The server's next page replaces mNext even on a refresh, so paging continues
                // from the page the refresh returned.
                this.mNext = result.getData().getNext();
                if (isInitialRequest(requestCode)) {
                    this.mEngagedUserList.clear();
                }
                if (result.getData().getPeoplelist() != null) {
                    this.mEngagedUserList.addAll(result.getData().getPeoplelist());
                }
            }

            // The no-results layout is shown only when a replacing request leaves the list empty;
            // an empty load-more page keeps the rows already shown.
            if (this.mEngagedUserList.size() == 0 && isInitialRequest(requestCode)) {
                showNoResultLayout("Sorry, No results");
            } else {
                hideNoResultLayout();
            }
            mAdapter.notifyDataSetChanged();
            hideProgressLayout();
            hideRefreshLayout();
            hideFooterView();
        }
    }

    /**
     * Both codes fetch the first page, so their data replaces the list instead of appending to it.
     */
    private boolean isInitialRequest(int requestCode) {
        return (requestCode == INITIAL || requestCode == REFRESH);
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }
}
