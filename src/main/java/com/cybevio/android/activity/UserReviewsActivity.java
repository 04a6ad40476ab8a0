/*
 * Shows a paged list of reviews for the item named by the id and type extras, loaded through the
 * "getReviews" service call. loadData sends the current page cursor mNext and tags each request
 * with INITIAL, REFRESH or LOAD_MORE_DATA, and result and error use that code to replace the list,
 * append to it, or show the empty layout. The scroll listener, the swipe refresh and both
 * callbacks share mLoading, mLoadingMore and mLoadMoreStale, so only one page request starts at a
 * time and a page that arrives after a refresh has begun is dropped. Submitting a review from the
 * dialog starts a refresh.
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

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserReviewsAdapter;
import com.cybevio.android.datatypes.GetReviewsResult;
import com.cybevio.android.datatypes.ReviewType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.MakeReviewDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class UserReviewsActivity extends SuperActivity implements ServiceTask.ServiceResultListener {
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    View mNoResultLayout;
    View mProgressLayout;
    String mId;
    String mType;
    private boolean mNotification;
    private int mReviewCount;
    UserReviewsAdapter mAdapter;
    ArrayList<ReviewType> mObjectList;
    /**
     * Page cursor sent as "next". It starts at 1, is reset to 1 by a refresh and is then taken
     * from each response; 0 means there are no more pages, which stops load-more.
     */
    int mNext;
    View mFooter;
    View mHeader;
    boolean mLoading;
    boolean mLoadingMore;
    /**
     * Set when a refresh starts while a load-more request is still pending. The next
     * LOAD_MORE_DATA result or error is then discarded and clears the flag, and while it is set no
     * new load-more can start.
     */
    boolean mLoadMoreStale;
    /**
     * Request codes given to ServiceTask and passed back to result and error, which pick their
     * handling by them.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    boolean mIsGuest;
    private static final String REVIEW_COUNT = "review_count";

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a sign-in made in another screen applies when the user
        // comes back.
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(R.layout.activity_user_reviews);

        GA_TAG_CATEGORY = "User_reviews";

        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);
    }

    private void showProgressLayout() {
        ((View) findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        ((View) findViewById(R.id.progress_layout)).setVisibility(View.GONE);
    }

    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView error_text = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);
        // An empty message hides the text line and leaves only the empty-state layout showing.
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
        findViewById(R.id.tv_no_reviews_yet).setOnClickListener(this);
        findViewById(R.id.tv_submit_review).setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                handleRefreshAction();
            }
        });
        AppUtils.setSwipeToRefreshColor(mRefreshLayout);

        // Checks only when the scroll state changes, not on every scrolled pixel.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load more if we have reached the end to the recyclerView
                if (shouldLoadMore()) {
                    // The footer is made visible here, because loadData shows no spinner of its
                    // own for LOAD_MORE_DATA.
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mFooter.getVisibility() == View.VISIBLE) {
                    // Once the last page is in (mNext 0) and nothing is loading or refreshing, a
                    // footer that is still showing is hidden.
                    mFooter.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title);
        // Needs getExtras to have set mReviewCount first. For example 0 gives "Reviews", 1 gives
        // "1 Review" and 7 gives "7 Reviews".
        if (mReviewCount == 0) {
            title.setText("Reviews");
        } else if (mReviewCount == 1) {
            title.setText(mReviewCount + " Review");
        } else {
            title.setText(mReviewCount + " Reviews");
        }

    }


    private void handleRefreshAction() {
        // A pending load-more (mLoading with mLoadingMore) is marked stale, and the OR keeps an
        // earlier stale mark whose response has not come back yet. Paging restarts at page 1, and
        // the pull gesture is disabled until a callback re-enables it.
        mLoadMoreStale = mLoadMoreStale || (mLoading && mLoadingMore);
        mNext = 1;
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
    }

    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

        // Starts a load within five items of the end. For example, 10 visible rows from position
        // 36 out of 50 gives 46 >= 45, so it loads.
        return !mLoading && !mLoadMoreStale && mNext != 0 &&
                visibleItemCount + firstVisibleItemPosition >= (totalItemCount - 5);
    }

    private void loadData(int code) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("id", mId);
        map.put("type", mType);
        map.put("next", mNext);

        ServiceTask task = new ServiceTask("getReviews", map, GetReviewsResult.class, ServiceTask.ServiceReqeustType.POST, code, this);
        task.execute();
        // INITIAL shows the full-screen progress layout and REFRESH the swipe spinner.
        // LOAD_MORE_DATA relies on the footer.
        if (code == INITIAL) {
            showProgressLayout();
        } else if (code == REFRESH) {
            showRefreshLayout();
        }
        // Records what kind of request is pending so that handleRefreshAction can tell whether a
        // load-more is being overtaken.
        mLoadingMore = code == LOAD_MORE_DATA;
        mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    void setUpVariables() {
        mNext = 1;

        mObjectList = new ArrayList<>();
        mAdapter = new UserReviewsAdapter(this, mObjectList);
        // The footer is inflated hidden and handed to the adapter, which owns where it appears.
        // The scroll listener and the callbacks only toggle its visibility.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Fetches the first page with the full-screen progress layout.
        loadData(INITIAL);

    }

    /**
     * The extras are read back by getExtras under the same keys.
     */
    public static Intent createIntent(String id, String type, Context context, int reviewCount) {
        Intent intent = new Intent(context, UserReviewsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra(REVIEW_COUNT, reviewCount);
        return intent;
    }

    @Override
    void getExtras() {
        mId = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");
        // A missing count defaults to 0, which gives the plain "Reviews" title.
        mReviewCount = getIntent().getIntExtra(REVIEW_COUNT, 0);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    private void hideFooterLayout() {
        mFooter.setVisibility(View.GONE);
    }

    private void showFooterLayout() {
        mFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;

            case R.id.tv_no_reviews_yet:
            case R.id.tv_submit_review:
            // All three views lead to the review dialog. Guests are sent to sign in instead.
            case R.id.review_view_holder:
                if (!mIsGuest) {
                    handlePostReviewAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;

        }
    }

    public void handlePostReviewAction() {

        MakeReviewDialog dialog = new MakeReviewDialog(this, mId, mType);
        dialog.setOnReviewSubmittedListener(new MakeReviewDialog.OnReviewSubmittedListener() {
            @Override
            public void onReviewSubmitted() {
                handleRefreshAction();
            }
        });

        // Relies on the user's own review being first in the list. If it is, the dialog is
        // prefilled with its rating and comment and the tap is logged as an edit; otherwise it is
        // logged as an add.
        if (mObjectList.size() > 0 && mObjectList.get(0).getUserinfo().getUserid().equals(AppUtils.getUserId())) {
            dialog.setInfo(mObjectList.get(0).getRating(), mObjectList.get(0).getComment());
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY +"_edit_review", GA_TAG_CATEGORY + "_edit_review_" + mType + "-" + mId);
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY +"_add_review", GA_TAG_CATEGORY + "_add_review_" + mType + "-" + mId);
        }
        dialog.show();
    }


    private void handleBackAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY +"_back_button", GA_TAG_CATEGORY +"_back_button");
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    public void error(String error, int requestcode) {
        // A stale load-more error is dropped without touching the UI or mLoading, because the
        // refresh that made it stale is still pending.
        if (requestcode == LOAD_MORE_DATA && mLoadMoreStale) {
            mLoadMoreStale = false;
            return;
        }
        // Errors on the first load, or on a refresh while the list is empty, go into the empty
        // layout. Any other error shows a message and keeps the current list.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && mObjectList.size() == 0) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        // The submit and "no reviews yet" views are shown after any error, whatever the list
        // holds.
        showSubmitReview();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // A stale load-more page is discarded so that it is not appended to the list that the
        // pending refresh will replace.
        if (requestCode == LOAD_MORE_DATA && mLoadMoreStale) {
            mLoadMoreStale = false;
            return;
        }
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
        // A null result shows a generic message and leaves the list and mNext unchanged.
        if (resultObj == null) {
            AppUtils.showErrorMessage("Some error");
        } else {
            GetReviewsResult result = (GetReviewsResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else if (requestCode == INITIAL || requestCode == REFRESH) {
                // INITIAL and REFRESH replace the list. mNext changes only when a review list
                // comes back, so a refresh without data leaves it at 1.
                hideNoResultLayout();
                mObjectList.clear();
                if (result.getData() != null && result.getData().getReviewlist() != null) {
                    mObjectList.addAll(result.getData().getReviewlist());
                    updateUserMap(result.getData().getReviewlist());
                    mNext = result.getData().getNext();
                }
                // If the first review is the user's own, both submit views are hidden. Other
                // reviews alone show only "submit review". An empty list shows both.
                if (mObjectList.size() > 0 && mObjectList.get(0).getUserinfo().getUserid().equals(AppUtils.getUserId())) {
                    hideSubmitReview();
                } else if (mObjectList.size() > 0) {
                    findViewById(R.id.tv_submit_review).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_no_reviews_yet).setVisibility(View.GONE);
                } else {
                    showSubmitReview();
                }
            } else if (requestCode == LOAD_MORE_DATA) {
                // LOAD_MORE_DATA appends the page and advances the cursor. A response without a
                // list changes neither.
                if (result.getData() != null && result.getData().getReviewlist() != null) {
                    mObjectList.addAll(result.getData().getReviewlist());
                    mNext = result.getData().getNext();
                }
            }
            // Runs after every non-null response, including one that carries an error.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void hideSubmitReview() {
        ((View) findViewById(R.id.tv_no_reviews_yet)).setVisibility(View.GONE);
        ((View) findViewById(R.id.tv_submit_review)).setVisibility(View.GONE);
    }

    private void showSubmitReview() {
        ((View) findViewById(R.id.tv_no_reviews_yet)).setVisibility(View.VISIBLE);
        ((View) findViewById(R.id.tv_submit_review)).setVisibility(View.VISIBLE);
    }

    private void updateUserMap(ArrayList<ReviewType> activitylist) {
        for (int i = 0; i < activitylist.size(); i++) {
            if (activitylist.get(i).getUserinfo() != null) {
            }
        }
    }
}
