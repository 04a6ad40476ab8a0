/*
 * Shows the people the signed-in user has referred, in a paged RecyclerView whose header shows the
 * user's referral code and a share button. Pages come from the "getReferrals" POST sent through
 * ServiceTask, and result or error routes each response by its request code: 0 to 19 is the first
 * load, 20 is a swipe refresh, and 30 or more is a load-more page. The scroll listener, the
 * refresh handler and both callbacks share mNext, loading and mDropLoadMore to decide when another
 * page may be requested and which responses to discard. setUpVariables needs the adapter that
 * setUpComponents creates.
 */
package com.cybevio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserListAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.GetReferralsResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppConstants;
import com.cybevio.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferredPeopleActivity extends SuperActivity implements ServiceTask.ServiceResultListener {
    private static final String TAG = ReferredPeopleActivity.class.getSimpleName();
    /**
     * Page cursor sent as "next". It starts at 1, and a refresh sends 1 instead. After each
     * successful response it takes the server's value, and 0 stops further load-more requests.
     */
    int mNext;

    /**
     * Request codes passed to ServiceTask and handed back to result and error. The is...Request
     * helpers classify them by range, so INITIAL stands for any code from 0 to 19, REFRESH only
     * for 20 and LOAD_MORE_DATA for any code of 30 or more.
     */
    final int INITIAL = 0;
    final int REFRESH = 20;
    final int LOAD_MORE_DATA = 30;

    LinearLayoutManager mLayoutManager;
    /**
     * The same list instance backs mAdapter. A first load or a refresh replaces its contents and a
     * load-more page appends to it, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<UserInfo> mUserList;
    UserListAdapter mAdapter;
    LinearLayout mToolBar;

    /**
     * The footer is visible only while a load-more request is pending, and handleRefreshAction
     * reads that visibility to detect such a request.
     */
    View mFooter;
    View mHeaderView;

    RecyclerView mRecyclerView;
    /**
     * Set by loadData and cleared when a response is handled. A dropped load-more response leaves
     * it unchanged.
     */
    boolean loading;
    /**
     * Set when a refresh starts while a load-more request is pending. The next LOAD_MORE_DATA
     * result or error is discarded and clears the flag, and until then the scroll listener starts
     * no new page.
     */
    private boolean mDropLoadMore;
    View mProgressLayout;
    View mNoResultLayout;
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(R.layout.activity_referred_people);
    }

    @Override
    protected void initializeComponents() {
        mToolBar = (LinearLayout) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    }

    @Override
    void setUpComponents() {
        mLayoutManager = new LinearLayoutManager(this);
        mUserList = new ArrayList<>();
        mAdapter = new UserListAdapter(this, mUserList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setLayoutManager(mLayoutManager);
        findViewById(R.id.iv_back_icon).setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });
    }

    private void handleRefreshAction() {
        // The footer shows only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (loading && mFooter.getVisibility() == View.VISIBLE);
        // Swiping stays disabled until hideRefreshLayout runs in result or error, so a second pull
        // cannot start another refresh meanwhile.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setRefreshing(true);
        loadData(REFRESH);
    }

    @Override
    void setUpVariables() {
        mNext = 1;
        // Inflated without a parent, so the view has no layout params until they are set here; the
        // header below is handled the same way.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        mHeaderView = getLayoutInflater().inflate(R.layout.share_app_layout, null);
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeaderView.findViewById(R.id.share_app).setOnClickListener(this);
        TextView tvShareApp = (TextView) mHeaderView.findViewById(R.id.tv_share_app);
        tvShareApp.setText(getReferralCode());
        mAdapter.setHeader(mHeaderView);
        mAdapter.setFooter(mFooter);
        mAdapter.notifyDataSetChanged();
        // The footer stays hidden until the first load-more request starts.
        hideFooterView();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager mLayoutManager = ReferredPeopleActivity.this.mLayoutManager;
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // A page is requested only when no request is in flight, no stale load-more
                // response is awaited, and the server has not ended paging with mNext 0.
                if (!loading && !mDropLoadMore && mNext != 0) {
                    // The request fires within five items of the end. For example, with 4 children
                    // visible from position 12, 16 >= 20 - 5 holds, so loading starts.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 5) {
                        loading = true;
                        loadData(LOAD_MORE_DATA);
                        mFooter.setVisibility(View.VISIBLE);
                        Log.v("...", "Last Item Wow !");
                        //Do pagination.. i.e. fetch new data
                    }
                } else {
                    if (!loading && mNext == 0 && mFooter.getVisibility() == View.GONE) {
                        mFooter.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Sends the first page request with the starting cursor 1 and shows the full-screen
        // progress layout.
        loadData(INITIAL);
    }

    private String getReferralCode() {
        return AppUtils.getUserInfo().getReferralcode();
    }

    private void loadData(int requestCode) {
        HashMap dataMap = AppUtils.getApiRequestMap();
        // A refresh always asks for page 1, and any other request sends the current cursor. For
        // example, after the server has returned next 3, a load-more sends 3 and a refresh still
        // sends 1.
        dataMap.put("next", requestCode == REFRESH ? 1 : mNext);
        ServiceTask task = new ServiceTask("getReferrals", dataMap, GetReferralsResult.class, ServiceTask.ServiceReqeustType.POST, requestCode, this);
        task.execute();
        if (isInitialRequest(requestCode)) {
            showProgressLayout();
        } else if (isLoadingRequest(requestCode)) {
            showFooterView();
        }
        // Set for every kind of request, so the scroll listener starts no page while a first load
        // or a refresh is in flight.
        loading = true;
    }

    private void showFooterView() {
        mFooter.setVisibility(View.VISIBLE);
    }

    @Override
    void getExtras() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.share_app:
                handleShareAction();
                break;
        }
    }

    private void handleShareAction() {
        String link = AppConstants.Cybevio_Url;
        // When mUploadUrls is null the tap only calls AppUtils.getUploadLinks and opens no share
        // sheet. Sharing happens on a later tap once mUploadUrls is set.
        if (CybevioApplication.mUploadUrls == null) {
            AppUtils.getUploadLinks();
        } else {
            link = CybevioApplication.mUploadUrls.getSharelink();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // When the task is reset, the chosen share target is cleared from this task instead of
            // staying on top of it.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            String shareBody = "Hey, never tried Cybevio? Click on " + link + " and use my code " + getReferralCode() + " to install the app.";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Cybevio app");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(sharingIntent);
        }
    }

    private void handleBackAction() {
        finish();
    }

    private void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }

    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView error_text = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);
        // An empty message hides the text view and leaves only the no-result layout visible.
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
    public synchronized void error(String error, int rquestcode) {
        // A stale load-more response is consumed without touching the loading state or the
        // indicators, because the refresh owns them now.
        if (rquestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        loading = false;
        hideFooterView();
        hideProgressLayout();
        hideRefreshLayout();
        // A failed load-more page leaves the list and the cursor as they were, so the next scroll
        // near the end asks for the same page again.
        if (isInitialRequest(rquestcode) || isRefreshRequest(rquestcode)) {
            showNoResultLayout(error);
        }
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(false);
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public synchronized void result(Object obj, int rquestcode) {
        // The stale response is dropped here too, so its page is never appended on top of the
        // refreshed list.
        if (rquestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        if (isInitialRequest(rquestcode) || isRefreshRequest(rquestcode)) {
            handleInitialResult(obj, rquestcode);
        } else if (isLoadingRequest(rquestcode)) {
            handleLoadMoreResult(obj, rquestcode);
        }
        // The footer, the refresh spinner and the progress layout are hidden for every code that
        // gets past the drop check.
        hideFooterView();
        hideRefreshLayout();
        hideProgressLayout();
    }

    /**
     * A null result returns silently, so the list and mNext are unchanged. An error string shows
     * the no-result layout above the list that is already shown.
     */
    private void handleLoadMoreResult(Object obj, int rquestcode) {
        hideFooterView();
        GetReferralsResult result = (GetReferralsResult) obj;
        loading = false;
        if (result == null) {
            return;
        }
        if (result.getError() != null) {
            showNoResultLayout(result.getError());
        } else if (result.getData() != null) {
            // The server's cursor replaces mNext. A value of 0 stops the scroll listener from
            // asking for more.
            mNext = result.getData().getNext();
            if (result.getData().getReferrals() != null) {
                mUserList.addAll(result.getData().getReferrals());
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showNoResultLayout("Sorry, No result");
        }
    }

    /**
     * Handles both the first load and a refresh. A null result shows "Some Error", and an error
     * string from the server is shown as it is.
     */
    private void handleInitialResult(Object obj, int rquestcode) {
        hideProgressLayout();
        loading = false;
        GetReferralsResult result = (GetReferralsResult) obj;
        if (result == null) {
            showNoResultLayout("Some Error");
        } else if (result.getError() != null) {
            showNoResultLayout(result.getError());
        } else if (result.getData() != null) {
            mNext = result.getData().getNext();
            // The list is replaced only when the referrals are non-null, so a response without
            // them keeps the earlier entries. The empty check below then decides whether the
            // no-result layout shows.
            if (result.getData().getReferrals() != null) {
                mUserList.clear();
                mUserList.addAll(result.getData().getReferrals());
            }
            if (mUserList.size() == 0) {
                showNoResultLayout("Sorry, No result");
            } else {
                hideNoResultLayout();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, a code of 5 counts as initial, 20 only as refresh, and 25 belongs to no group,
     * so its response only hides the indicators.
     */
    private boolean isInitialRequest(int code) {
        return code >= INITIAL && code < REFRESH;
    }

    private boolean isRefreshRequest(int code) {
        return code == REFRESH;
    }

    private boolean isLoadingRequest(int code) {
        return code >= LOAD_MORE_DATA;
    }
}
