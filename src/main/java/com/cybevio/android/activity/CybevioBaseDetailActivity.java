/*
 * Base screen for a detail page that shows a header filled from a details request and, below it, a
 * paged list of engaged people in a RecyclerView. Subclasses supply getId, getType, the header
 * view through bindDataToHeader, parsing in handleJsonObject, and back handling. Details are
 * fetched on every resume and on swipe refresh. The list is fetched at setup, again from page 1 on
 * refresh, and one page at a time when scrolling nears the end. Paging state lives in mNext,
 * mLoading and mDropLoadMore, and result and error tell the three list request kinds apart by
 * request code.
 */
package com.cybevio.android.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.EngaggedUserListAdapter;
import com.cybevio.android.datatypes.EngagedParticipant;
import com.cybevio.android.datatypes.GetPeopleListResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CybevioBaseDetailActivity extends NotificationCompatActivity implements ServiceTask.ServiceResultListener {

    View mToolBar;
    View mStatusBarView;
    int mFollow;
    /**
     * Colour that handleScroll fades the toolbar and status bar toward; it is read from resources
     * in setUpVariables.
     */
    int mColor;

    private static final String TAG = CybevioBaseDetailActivity.class.getSimpleName();

    protected RecyclerView mRecyclerView;
    EngaggedUserListAdapter mAdapter;
    private boolean mLoading; // Boolean variable to hold the loading state of the api calls with respect to load more
    private int mNext; // Integer value to keep track of the record from where the api should return data
    /**
     * Set when a refresh starts while a load-more request is pending, so the stale response or
     * error is discarded once; while set, shouldLoadMore refuses to start another page.
     */
    private boolean mDropLoadMore;
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show
     * cleared or appended items.
     */
    ArrayList<EngagedParticipant> mEngagedUserList = new ArrayList<EngagedParticipant>();
    protected LinearLayoutManager mLayoutManager;
    View mFooter;
    View mNoResultLayout;
    TextView mTvTitle;

    /**
     * Request codes handed to ServiceTask and returned to result and error, separating the first
     * load, a pull-to-refresh and a next-page load.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    View mProgressLayout;
    /**
     * Must be assigned by the subclass in bindDataToHeader; setUpVariables and handleScroll use it
     * without a null check.
     */
    View mHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.cybevio_base_detail_activity);
    }

    /**
     * Uses its own listener, so its request code 0 never reaches this activity's result or error
     * even though it equals INITIAL. On success it ends the refresh spinner and hands the
     * response, fetched with no result class, to handleJsonObject.
     */
    protected void getTypeIdDetails() {
        HashMap<String, Object> postParam = AppUtils.getApiRequestMap();
        postParam.put("id", getId());
        postParam.put("type", getType());

        ServiceTask serviceTask = new ServiceTask("getTypeDetails", postParam, null, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object dataObject, int requestCode) {
                hideRefreshLayout();
                handleJsonObject(dataObject);
            }
        });
        serviceTask.execute();


    }

    protected abstract void handleJsonObject(Object dataObject);

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);

        mTvTitle = (TextView) findViewById(R.id.tv_tag_title);
        mToolBar = findViewById(R.id.action_bar);
        mStatusBarView = findViewById(R.id.status_bar_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the header details, but the
        // people list is not reloaded here.
        getTypeIdDetails();
    }

    protected abstract String getId();

    protected abstract String getType();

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
                // Either fetches the next page with the footer spinner shown or, once the server
                // has reported no more pages (mNext 0) and nothing is loading or refreshing, hides
                // a footer still left visible.
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mFooter.getVisibility() == View.VISIBLE) {
                    mFooter.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, " Dy " + dy);
                handleScroll(dy);
            }
        });
    }

    private void handleScroll(int dy) {
        Logger.log(TAG, "header top " + mHeaderView.getTop());
        // Offset is how far the header has scrolled up, clamped to 0..300*DPI. With DPI 2 and
        // header top -150, offset is 150 and alpha 150/600 = 0.25. A header still below the top
        // (positive top) gives offset 0 and alpha 0.
        int offset = -mHeaderView.getTop();
        if (offset < 0) {
            offset = 0;
        } else if (offset > (300 * DeviceConfiguration.DPI)) {
            offset = (300 * DeviceConfiguration.DPI);
        }
        float alpha = (offset * 1.0f) / (300 * DeviceConfiguration.DPI);
        Logger.log(TAG, "Dy " + (offset) + " ratio " + alpha);
        mStatusBarView.setBackgroundColor(AppUtils.getFilteredColor(mColor, alpha));
        mToolBar.setBackgroundColor(AppUtils.getFilteredColor(mColor, alpha));

    }

    @Override
    void setUpVariables() {
        bindDataToHeader();
        // Page marker starts at 1; each list response replaces it with the server's next value,
        // and 0 stops further paging.
        mNext = 1;
        mAdapter = new EngaggedUserListAdapter(this, mEngagedUserList);
        // Inflated without a parent; the adapter places it after the items and the header before
        // them.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mFooter);
        mAdapter.setHeader(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        loadData(INITIAL);
        mColor = ContextCompat.getColor(this, R.color.event_detail_backgroud);
    }

    protected abstract void bindDataToHeader();

    private void handleRefreshAction() {
        // The footer shows only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (mLoading && mFooter.getVisibility() == View.VISIBLE);
        // Swipe stays disabled until hideRefreshLayout runs, from either the list response or the
        // details result, whichever arrives first.
        mRefreshLayout.setEnabled(false);
        // A refresh reloads both the list from page 1 and the header details.
        loadData(REFRESH);
        getTypeIdDetails();
    }

    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount + "  firstvisibleitem " + firstVisibleItemPosition + " next " + mNext + " mloading " + mLoading);
        // Example: 8 children visible from position 12 of 25 items gives 20 >= 25 - 5, so the next
        // page is requested when within five items of the end.
        if (!mLoading && !mDropLoadMore && mNext != 0 && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5)) {
            return true;
        }
        return false;
    }


    private void loadData(int code) {

        HashMap<String, Object> postParam = AppUtils.getApiRequestMap();
        postParam.put("id", getId());
        postParam.put("type", getType());
        // REFRESH always asks for page 1; INITIAL and LOAD_MORE_DATA send the stored mNext.
        postParam.put("next", code == REFRESH ? 1 : mNext);
        ServiceTask serviceTask = new ServiceTask("getPeopleList", postParam, GetPeopleListResult.class, ServiceTask.ServiceReqeustType.GET, code, this);
        serviceTask.setApiResponseTimeListener(new ServiceTask.ApiResponseTimeListener() {
            @Override
            public void onResponseTimeCalculated(long time) {
                // Reports how long the people list call took, labelled with this screen's type=id
                // pair.
                GoogleAnalyticsCustom.apiLoaded(GA_TAG_CATEGORY, time, GA_TAG_CATEGORY + "_people_list_api", getType() + "=" + getId());
            }
        });
        serviceTask.execute();

        // Set for every code, so a scroll during a refresh cannot start a load-more until a
        // response or error clears it.
        mLoading = true;

        // Only the first load shows the progress layout; a refresh relies on the swipe spinner and
        // a load-more on the footer.
        if (code == INITIAL) {
            showProgressLayout();
        }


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

    protected abstract void handleBackAction();

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    protected void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    protected void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    protected void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView tvError = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);
        // The layout is shown with its error text view hidden.
        tvError.setVisibility(View.GONE);
    }

    protected void hideNoResultLayout() {
        mNoResultLayout.setVisibility(View.GONE);
    }

    protected void hideFooterLayout() {
        mFooter.setVisibility(View.GONE);
    }

    protected void showFooterLayout() {
        mFooter.setVisibility(View.VISIBLE);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void error(String error, int requestcode) {
        // A discarded load-more error only clears the flag; mLoading and the indicators are left
        // for the refresh response to settle.
        if (requestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // A failed first load, or a failed refresh with nothing listed, shows the no-result
        // layout; any other failure keeps the list and shows the error message instead.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else {
            if (requestcode == REFRESH && mEngagedUserList.size() == 0) {
                showNoResultLayout(error);
            } else {
                AppUtils.showErrorMessage(error);
                hideNoResultLayout();
            }
        }
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // The stale load-more page is dropped so it cannot append to the refreshed list; the flag
        // is cleared so paging can resume.
        if (requestCode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        mLoading = false;
        mLoading = false;
        // A null result hides the indicators but keeps the list and mNext as they were.
        if (resultObj == null) {
            hideProgressLayout();
            hideRefreshLayout();
            hideFooterView();
            return;
        }
        GetPeopleListResult dataObjet = (GetPeopleListResult) resultObj;
        // A payload error is shown as a toast; the empty-list check below still runs.
        if (dataObjet.getError() != null) {
            AppUtils.showToast(getApplicationContext(), dataObjet.getError());
        } else if (dataObjet.getData() != null) {
            mNext = dataObjet.getData().getNext();
            if (isInitialRequest(requestCode)) {
                // Initial and refresh replace the list, load-more appends: a refresh returning 10
                // people after 30 were listed leaves 10.
                mEngagedUserList.clear();
            }
            if (dataObjet.getData().getPeoplelist() != null) {
                mEngagedUserList.addAll(dataObjet.getData().getPeoplelist());
            }
        }
        // The no-result layout appears only when a first load or refresh ends empty; an empty
        // later page keeps what is listed.
        if (mEngagedUserList.size() == 0 && isInitialRequest(requestCode)) {
            showNoResultLayout("Sorry, No results");
        } else {
            hideNoResultLayout();
        }
        mAdapter.notifyDataSetChanged();
        hideProgressLayout();
        hideRefreshLayout();

        hideFooterView();
    }

    private boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }

}
