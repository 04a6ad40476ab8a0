/*
 * Shared base for paged list fragments hosted inside a parent BaseFragment. It reads a data URL
 * and label from the arguments and builds the recycler view, swipe-to-refresh and footer in init.
 * It then sends list requests through ServiceTask with a request code of INITIAL, REFRESH or
 * LOAD_MORE_DATA. mNext is the paging cursor sent with every request, and a value of 0 means no
 * further page, which switches the footer from the load-more spinner to the recommended topics.
 * mLoading keeps scrolling or refresh from starting a second request while one is running.
 * Subclasses supply setupVariables, the result type, the data type key, and the result and error
 * callbacks.
 */
package com.cybevio.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybevio.android.R;
import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.adapter.RecyclerViewHeaderFooterAdapter;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.HashMap;

public abstract class ChildBaseFragment extends Fragment implements ServiceTask.ServiceResultListener, View.OnClickListener {


    public static final String TAG = ChildBaseFragment.class.getSimpleName();
    public static final String DATA_URL = "data_url";
    public static final String LABEL = "label";
    /**
     * Request codes passed with each ServiceTask, which the result and error callbacks compare
     * against. isInitialRequest treats INITIAL and REFRESH alike.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    protected String mDataUrl;
    protected String mLabel;
    /**
     * Paging cursor sent as "next". handleRefreshAction and update reset it to 1, subclasses store
     * the value the server returns, and 0 stops further load-more requests.
     */
    protected int mNext;
    protected LinearLayoutManager mLayoutManager;
    protected boolean mHasInitialList;
    /**
     * Set as soon as a request is sent and cleared by the result or error callback. The scroll,
     * refresh and load-more checks all skip while it is true.
     */
    protected boolean mLoading;
    protected BaseFragment mParentFragment;
    View mProgressLayout;
    RecyclerViewHeaderFooterAdapter mAdapter;
    View mLoadMoreView, mNoResultLayout;
    View mView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mRefreshLayout;
    Activity mActivity;
    View mFooter;
    RecyclerView.OnScrollListener mScrollListener;

    RecommendedTopicsView mRecommendedTopics;
    /**
     * Set by init and cleared by onDetach, so update only starts a load once the views and
     * activity are in place.
     */
    boolean mIsInitialized;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        if (getArguments() != null) {
            mDataUrl = getArguments().getString(DATA_URL);
            mLabel = getArguments().getString(LABEL);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume");
        // mAdapter is not assigned in this class, so a subclass must have set it before the
        // fragment resumes.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // The inflated view is kept and reused when the fragment's view is recreated, so init runs
        // again on the same views.
        if (null == mView) {
            mView = inflater.inflate(R.layout.new_event_feed_fragment_layout, container, false);
        }
        init(mView);
        return mView;
    }

    public void init(View view) {

        mIsInitialized = true;

        mActivity = getActivity();
        // The parent must be a BaseFragment or absent (giving null), otherwise the cast throws.
        mParentFragment = (BaseFragment) getParentFragment();


        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = view.findViewById(R.id.progress_layout);


        mView.findViewById(R.id.tv_retry).setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });
        // init can run several times on the same RecyclerView, so the old listener is removed
        // first. Without this, each call would add another listener and trigger duplicate page
        // loads.
        if (mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");

                // Either fetch the next page, or, when nothing is loading or refreshing and mNext
                // is 0 because the last page is in, show the recommended topics in the footer.
                if (shouldLoadMore()) {
                    showLoadMoreView();
                    loadData(LOAD_MORE_DATA);

                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mAdapter != null) {
                    showRecommendedView();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, "Dy " + dy);

                handleScroll(dy);
            }


        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Inflated with no parent, so the layout params are set by hand to fill the width and wrap
        // the height.
        mNoResultLayout = mActivity.getLayoutInflater().inflate(R.layout.no_result_layout, null);
        mNoResultLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter = mActivity.getLayoutInflater().inflate(R.layout.footer_layout, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreView = (LinearLayout) mFooter.findViewById(R.id.ll_load_more_view);
        mRecommendedTopics = (RecommendedTopicsView) mFooter.findViewById(R.id.recommended_topics);
        // Called only after mLoadMoreView and mRecommendedTopics have been found, so subclasses
        // can use the footer views.
        setupVariables();
        mRecommendedTopics.registerForUpdate(mActivity, mRecommendedTopics);
        mRecommendedTopics.setBackgroundColor(0xFFFFF000);
        ImageView imageView = (ImageView) mView.findViewById(R.id.iv_background);
        AppUtils.setRandomImage(imageView, mActivity);


    }

    private void handleScroll(int dy) {

        // Passes the vertical scroll distance on when the host is the home screen; any other host
        // gets nothing.
        if (mActivity instanceof CybevioHomeScreen) {
            ((CybevioHomeScreen) mActivity).handleScroll(dy);
        }
    }

    protected void showLoadMoreView() {
        Logger.log(TAG, "Show Load more View");
        mLoadMoreView.setVisibility(View.VISIBLE);
        mRecommendedTopics.setVisibility(View.GONE);

    }

    protected void showRecommendedView() {
        Logger.log(TAG, "Show Recommended View");

        // Does nothing if topics are already visible, which avoids repeated adapter refreshes on
        // each scroll event. The footer shown becomes the one that receives the topics.
        if (mRecommendedTopics.getVisibility() != View.VISIBLE && mAdapter != null) {
            mRecommendedTopics.registerForUpdate(mActivity, mRecommendedTopics);
            mRecommendedTopics.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mLoadMoreView.setVisibility(View.GONE);
        }

    }


    /**
     * Loads more when idle, a next page exists, and the last visible row is within five of the
     * end. For example, 6 rows visible from position 10 in a list of 20 gives 16 >= 15, so it
     * loads; from position 5 it gives 11, so it waits.
     */
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstvisibleitem = mLayoutManager.findFirstVisibleItemPosition();


        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount
                + "  firstvisibleitem " + firstvisibleitem + " next " + mNext + " mloading " + mLoading);
        if (!mLoading && mNext != 0 && (visibleItemCount + firstvisibleitem) >= totalItemCount - 5) {
            return true;
        }
        return false;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(TAG, "onAttach");
    }


    /**
     * Ignored while a request is running. Paging restarts at page 1, and the swipe gesture is
     * disabled so a second pull cannot start another refresh until hideRefreshLayout enables it
     * again.
     */
    private void handleRefreshAction() {
        if (!mLoading) {
            mNext = 1;
            mRefreshLayout.setRefreshing(true);
            mRefreshLayout.setEnabled(false);
            loadData(REFRESH);

        }
    }


    protected String getListType() {
        return "mainlist";
    }


    protected void loadData(final int code) {
        // Builds the shared request parameters: list layout, data type from the subclass, the data
        // URL and the page cursor.
        HashMap map = AppUtils.getApiRequestMap();
        map.put("datalayout", getListType());
        map.put("datatype", getType());
        map.put("1", "1&" + mDataUrl);
        map.put("next", mNext);

        ServiceTask task = new ServiceTask("getInformation", map,
                                           getResultType(), ServiceTask.ServiceReqeustType.GET, code, this);
        // Reports how long the request took, under a category picked by getType. Types other than
        // the four listed are not reported.
        task.setApiResponseTimeListener(new ServiceTask.ApiResponseTimeListener() {
            @Override
            public void onResponseTimeCalculated(long timeTaken) {
                if (getType().equals("euid")) {

                    GoogleAnalyticsCustom.apiLoaded("Events_list", timeTaken,
                                                    "Events_list_api", mDataUrl);
                } else if (getType().equals("tpid")) {
                    GoogleAnalyticsCustom.apiLoaded("Topics_list", timeTaken,
                                                    "Topics_list_api", mDataUrl);
                } else if (getType().equals("nvid")) {

                    GoogleAnalyticsCustom.apiLoaded("Places_list", timeTaken,
                                                    "Places_list_api", mDataUrl);

                } else if (getType().equals("lmid")) {
                    GoogleAnalyticsCustom.apiLoaded("Artists_list", timeTaken,
                                                    "Artists_list_api", mDataUrl);
                }
            }
        });
        task.execute();
        // Marked as loading right after dispatch, so the scroll and refresh handlers won't start
        // another request until a callback clears the flag.
        mLoading = true;

        // A first load shows the full-screen progress, asks RecommendedTopicsView to refresh its
        // topics and hides the topics footer. The footer comes back through showRecommendedView
        // once mNext reaches 0.
        if (code == INITIAL) {
            showProgressLayout();
            RecommendedTopicsView.refreshRecommendedTopics();
            mRecommendedTopics.setVisibility(View.GONE);
        }

        // Sends one analytics event naming the kind of load, suffixed with the label.
        if (code == INITIAL) {
            sendInitGaReport();
        } else if (REFRESH == code) {
            sendRefreshGaReport();
        } else if (LOAD_MORE_DATA == code) {
            sendLoadMoreGaReport();

        }

    }

    /**
     * Each report method maps getType to a list name the same way. An unrecognised type sends
     * nothing, and getType must not return null.
     */
    private void sendInitGaReport() {

        if (getType().equals("euid")) {
            GoogleAnalyticsCustom.tapped("Events_list", "Events_list",
                                         "Events_list_loaded_" + mLabel,
                                         "Events_list_loaded_" + mLabel);
        } else if (getType().equals("nvid")) {

            GoogleAnalyticsCustom.tapped("Places_list", "Places_list",
                                         "Places_list_loaded_" + mLabel,
                                         "Places_list_loaded_" + mLabel);
        } else if (getType().equals("lmid")) {
            GoogleAnalyticsCustom.tapped("Artists_list", "Artists_list",
                                         "Artists_list_loaded_" + mLabel,
                                         "Artists_list_loaded_" + mLabel);
        } else if (getType().equals("tpid")) {
            GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list",
                                         "Topics_list_loaded_" + mLabel,
                                         "Topics_list_loaded_" + mLabel);
        }
    }

    private void sendLoadMoreGaReport() {

        if (getType().equals("euid")) {
            GoogleAnalyticsCustom.tapped("Events_list", "Events_list",
                                         "Events_list_load_more_" + mLabel,
                                         "Events_list_load_more_" + mLabel);
        } else if (getType().equals("nvid")) {
            GoogleAnalyticsCustom.tapped("Places_list", "Places_list",
                                         "Places_list_load_more_" + mLabel,
                                         "Places_list_load_more_" + mLabel);
        } else if (getType().equals("lmid")) {
            GoogleAnalyticsCustom.tapped("Artists_list", "Artists_list",
                                         "Artists_list_load_more_" + mLabel,
                                         "Artists_list_load_more_" + mLabel);
        } else if (getType().equals("tpid")) {
            GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list",
                                         "Topics_list_load_more_" + mLabel,
                                         "Topics_list_load_more_" + mLabel);
        }
    }

    private void sendRefreshGaReport() {

        if (getType().equals("euid")) {
            GoogleAnalyticsCustom.tapped("Events_list", "Events_list",
                                         "Events_list_refresh_" + mLabel,
                                         "Events_list_refresh_" + mLabel);
        } else if (getType().equals("nvid")) {
            GoogleAnalyticsCustom.tapped("Places_list", "Places_list",
                                         "Places_list_refresh_" + mLabel,
                                         "Places_list_refresh_" + mLabel);
        } else if (getType().equals("lmid")) {
            GoogleAnalyticsCustom.tapped("Artists_list", "Artists_list",
                                         "Artists_list_refresh_" + mLabel,
                                         "Artists_list_refresh_" + mLabel);
        } else if (getType().equals("tpid")) {
            GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list",
                                         "Topics_list_refresh_" + mLabel,
                                         "Topics_list_refresh_" + mLabel);
        }
    }

    protected abstract void setupVariables();


    @Override
    public void onDetach() {
        // Clearing the flag makes update ignore load requests while detached; init sets it again
        // when the view is next created.
        mIsInitialized = false;
        mActivity = null;
        Logger.log(TAG, "On Deattach");
        super.onDetach();

    }

    protected abstract Type getResultType();

    protected void showProgressLayout() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    protected abstract String getType();

    protected void hideProgressLayout() {
        mProgressLayout.setVisibility(View.GONE);
    }


    /**
     * Swaps the footer to the recommended topics rather than hiding it. showRecommendedView also
     * hides the load-more spinner and does nothing when the topics are already visible.
     */
    protected void hideFooterView() {
        showRecommendedView();
    }

    protected void showNoResultLayout(String msg) {
        mView.findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
    }

    protected void hideNoResultLayout() {
        mView.findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spinner and re-enables the swipe gesture that handleRefreshAction
     * disabled.
     */
    protected void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * Both INITIAL and REFRESH mean the response replaces the list, so subclasses clear it first
     * for these codes; LOAD_MORE_DATA appends.
     */
    protected boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    /**
     * Public entry point for a fresh load from page 1. Before init has run, or after onDetach, it
     * only logs.
     */
    public void update() {
        if (mIsInitialized) {
            mNext = 1;
            loadData(INITIAL);
        } else {
            Logger.log(TAG, "dataurl " + mDataUrl + " not loading coz it is not initialized");

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry: {
                // Retry behaves like a pull to refresh and hides the error panel. If a request is
                // already running, the refresh is skipped but the panel still hides.
                handleRefreshAction();
                hideNoResultLayout();
                break;
            }
        }
    }
}
