/*
 * Shows a paginated, pull-to-refresh feed of user activities from getLocalFeed and opens an
 * activity's target when it is tapped. onCreateView inflates the layout once and keeps it. init
 * then wires the list, refresh gesture, scroll listener and footer, and setupVariables attaches
 * the adapter and loads only if nothing is held yet. Every feed request goes through loadData with
 * a request code (INITIAL, REFRESH, LOAD_MORE_DATA) that comes back in result or error. mLoading
 * blocks overlapping requests, and mNext holds the server's next-page cursor, where 0 means no
 * more pages. A tapped item's data URL is resolved through getDataUrlInfo, which either starts
 * payment through the host activity or launches the built intent.
 */
package com.cybevio.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.PaymentCompatActivity;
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

public class SocialFragment extends Fragment implements ServiceTask.ServiceResultListener,
    View.OnClickListener {
  public static final String TAG = ChildBaseFragment.class.getSimpleName();

  View mView;
  RecyclerView mRecyclerView;

  View mProgressLayout;
  protected boolean mLoading;

  /**
   * This is the next cursor from the last successful response. 0 stops load-more, and a refresh
   * sends 1 regardless of its value.
   */
  protected int mNext;
  SwipeRefreshLayout mRefreshLayout;

  View mFooter;
  RecyclerView.OnScrollListener mScrollListener;

  Activity mActivity;
  protected LinearLayoutManager mLayoutManager;

  UserActivitiesLogAdapter mAdapter;

  /**
   * These codes travel with each ServiceTask as its request code and are handed back to error and
   * result, which decide on them how to update the list and views.
   */
  final int INITIAL = 0;
  final int REFRESH = 1;
  final int LOAD_MORE_DATA = 2;

  /**
   * This is true between init and onDetach; invalidate reloads only while it is set.
   */
  boolean mIsInitialized;

  /**
   * The list is shared with the adapter and created in the constructor, so it outlives view
   * recreation. Initial and refresh responses replace its contents, and load-more responses append
   * to them.
   */
  ArrayList<UserActivitiy> mUserActivities;

  public SocialFragment() {
    mUserActivities = new ArrayList<>();
  }

  public static SocialFragment getNewInstance() {
    SocialFragment fragment = new SocialFragment();
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.log(TAG, "onCreateView");
    // The view is reused across calls, but init runs every time, so the listeners and adapter are
    // rebuilt against the current activity.
    if (mView == null) {
      mView = inflater.inflate(R.layout.social_fragment_layout, null);
    }

    init(mView);

    return mView;
  }

  public void init(View view) {
    mIsInitialized = true;
    mActivity = getActivity();
    mView.findViewById(R.id.tv_retry).setOnClickListener(this);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
    mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    mProgressLayout = view.findViewById(R.id.progress_layout);

    mLayoutManager = new LinearLayoutManager(mActivity);
    mRecyclerView.setLayoutManager(mLayoutManager);

    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        handleRefreshAction();
      }
    });

    // The previous listener is removed first so that repeated init calls do not stack several
    // load-more triggers on the same list.
    if (mScrollListener != null) {
      mRecyclerView.removeOnScrollListener(mScrollListener);
    }
    mScrollListener = new RecyclerView.OnScrollListener() {
      // When scrolling changes state, the next page is requested if the end is near. If every page
      // is loaded and nothing is loading or refreshing, the footer is hidden instead.
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Logger.log(TAG, "onScrollStateChanged");
        if (shouldLoadMore()) {
          showLoadMoreView();
          loadData(LOAD_MORE_DATA);
        } else if ((!mLoading && mNext == 0) &&
            !mRefreshLayout.isRefreshing() &&
            mAdapter != null) {
          hideFooterView();
          mAdapter.notifyDataSetChanged();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Logger.log(TAG, "Dy " + dy);
        handleScroll(dy);
      }
    };
    mRecyclerView.addOnScrollListener(mScrollListener);

    // A new footer is inflated on each init and handed to the adapter. It stays hidden until a
    // load-more starts.
    mFooter = mActivity.getLayoutInflater().inflate(R.layout.list_footer, null);
    mFooter.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
    hideFooterView();

    setupVariables();
  }

  private void setupVariables() {
    mAdapter =
        new UserActivitiesLogAdapter((AppCompatActivity) mActivity, mUserActivities, new UserActivitiesLogAdapter.UserActivitiesLogAdapterListner() {
          @Override public void onTapped(UserActivitiy activitiy) {
                  handleActivityTap(activitiy);
          }
        });
    mAdapter.setFooter(mFooter);

    mRecyclerView.setAdapter(mAdapter);
    mAdapter.notifyDataSetChanged();

    // Returning to the fragment with data already in the list shows it without a new request.
    if (mUserActivities.size() == 0) { // load only if required.
      loadData(INITIAL);
    }
  }

  private void handleActivityTap(UserActivitiy activitiy) {
    // Items without a data URL, or marked expired with 1, do nothing when tapped.
    if (activitiy.getDataurl() == null || activitiy.getDataurl().isEmpty()
        || activitiy.getExpired() == 1) {
      return;
    }

    GoogleAnalyticsCustom.tapped("Social", "Social",
        "Social_activity",
        "Social_activity_dataurl" + "-" + activitiy.getDataurl());
    HashMap<String, Object> params = AppUtils.getApiRequestMap();
    params.put("dataurl", Uri.encode(activitiy.getDataurl()));

    ServiceTask task = new ServiceTask("getDataUrlInfo", params, GetDataUrlInfoResult.class,
        ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
      @Override public void error(String error, int requestcode) {
        AppUtils.showErrorMessage(error);
        hideProgressLayout();
      }

      // Casting a null result is allowed in Java, so the null check after the cast still catches
      // an empty response.
      @Override public void result(Object resultObj, int requestCode) {
        hideProgressLayout();
        GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
        if (resultObj == null) {
          AppUtils.showErrorMessage("Some error");
        } else if (result.getError() != null) {
          AppUtils.showErrorMessage(result.getError());
        } else if (result.getData() != null) {
          Intent intent = AppUtils.createDataurlIntent(result.getData(), mActivity);
          // The two payment datatypes go to the host activity, which must then be a
          // PaymentCompatActivity or the cast throws. In that case the intent built above is not
          // used.
          if (result.getData().getDatatype().equals("razorpay") || result.getData().getDatatype().equals("payu")) {
            ((PaymentCompatActivity) mActivity).handlePayNowAction(result.getData());
          } else {
            if (intent != null) {
              intent.putExtra("FROM_NOTIFICATION", false);
              intent.putExtra("title", activitiy.getLabel());
              startActivity(intent);
            }
          }
        }
      }
    });
    task.execute();
    showProgressLayout();
  }

  /**
   * The host activity must be a CybevioHomeScreen.
   */
  private void handleScroll(int dy) {
    ((CybevioHomeScreen) mActivity).handleScroll(dy);
  }

  protected void showLoadMoreView() {
    Logger.log(TAG, "Show Load more View");
    mFooter.setVisibility(View.VISIBLE);
  }

  /**
   * Returns true if More data needs to be loaded
   */
  private boolean shouldLoadMore() {
    // As a worked example, 10 visible rows starting at position 40 of 54 give 50, which reaches 54
    // − 5 = 49. The method therefore returns true if a cursor exists and nothing is loading.
    int visibleItemCount = mLayoutManager.getChildCount();
    int totalItemCount = mLayoutManager.getItemCount();

    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

    Logger.log(TAG,
        "should load more " + visibleItemCount
            + " total "
            + totalItemCount
            + "  firstvisibleitem "
            + firstVisibleItemPosition
            + " next "
            + mNext
            + " mloading "
            + mLoading);

    return !mLoading
        && mNext != 0
        && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    Logger.log(TAG, "onAttach");
  }

  /**
   * A pull is ignored while any request is running. Otherwise the gesture is disabled until
   * hideRefreshLayout re-enables it in result or error.
   */
  private void handleRefreshAction() {
    if (mLoading) {
      return;
    }

    mRefreshLayout.setEnabled(false);

    loadData(REFRESH);
  }

  protected void loadData(int code) {
    HashMap<String, Object> map = AppUtils.getApiRequestMap();
    // REFRESH always asks for page 1. INITIAL and LOAD_MORE_DATA send the current cursor, which is
    // 0 on the very first load and 1 after invalidate or retry.
    map.put("next", code == REFRESH ? 1 : mNext);

    ServiceTask task = new ServiceTask("getLocalFeed", map, GetLocalActivityResult.class,
        ServiceTask.ServiceReqeustType.GET, code, this);

    // The measured response time is reported to analytics for this feed.
    task.setApiResponseTimeListener(new ServiceTask.ApiResponseTimeListener() {
      @Override public void onResponseTimeCalculated(long time) {
        GoogleAnalyticsCustom.apiLoaded("Social", time,
            "Social_activity_api", "1=1");
      }
    });

    task.execute();
    // mLoading stays set until result or error clears it, which keeps shouldLoadMore and the
    // refresh and retry handlers from starting a second request.
    mLoading = true;

    // Only the initial load uses the full-screen progress view. A refresh shows the swipe spinner,
    // and load-more shows the footer.
    if (code == INITIAL) {
      showProgressLayout();
    }

    if (code == INITIAL) {
      GoogleAnalyticsCustom.tapped("Social", "Social",
          "Social_activity", "Social_activity_loaded");
    } else if (REFRESH == code) {
      GoogleAnalyticsCustom.tapped("Social", "Social",
          "Social_activity", "Social_activity_refresh");
    } else if (LOAD_MORE_DATA == code) {
      GoogleAnalyticsCustom.tapped("Social", "Social",
          "Social_activity",
          "Social_activity_load_more");
    }
  }

  /**
   * Clearing the flag makes invalidate do nothing until the next init.
   */
  @Override public void onDetach() {
    mIsInitialized = false;
    mActivity = null;
    super.onDetach();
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
   * A null or empty message shows the default no-connection text. Any other message hides that
   * text and shows the message in its place.
   */
  protected void showNoResultLayout(String msg) {
    mView.findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
    TextView no_internet = (TextView) mView.findViewById(R.id.tv_no_internet_connection);

    if (msg == null || msg.isEmpty()) {
      no_internet.setVisibility(View.VISIBLE);
    } else {
      no_internet.setVisibility(View.GONE);
      TextView value = (TextView) mView.findViewById(R.id.tv_message);
      value.setText(msg);
    }
  }

  protected void hideNoResultLayout() {
    mView.findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
  }

  protected void hideRefreshLayout() {
    mRefreshLayout.setRefreshing(false);
    mRefreshLayout.setEnabled(true);
  }

  protected boolean isInitialRequest(int requestCode) {
    return requestCode == INITIAL || requestCode == REFRESH;
  }

  /**
   * This resets the cursor and reloads as INITIAL, so a successful response replaces the whole
   * list.
   */
  public void invalidate() {
    if (mIsInitialized) {
      mNext = 1;
      loadData(INITIAL);
    }
  }

  /**
   * A failed initial load shows the no-connection layout, and a failed refresh with an empty list
   * shows the no-result message. Any other failure shows a toast and keeps the current list. Every
   * path resets the spinners, the footer and mLoading.
   */
  @Override public void error(String error, int requestcode) {
    if (requestcode == INITIAL) {
      showNoResultLayout(null);
    } else if (requestcode == REFRESH && mUserActivities.size() == 0) {
      showNoResultLayout("Sorry, No Result");
    } else {
      AppUtils.showErrorMessage(error);
      hideNoResultLayout();
    }
    hideProgressLayout();
    hideFooterView();
    hideRefreshLayout();
    mLoading = false;
  }

  /**
   * The loading state and all spinners are cleared first, so the fragment is ready for the next
   * request even when the response is null or carries an error.
   */
  @Override public void result(Object resultObj, int requestCode) {
    mLoading = false;
    mLoading = false;
    hideProgressLayout();
    hideRefreshLayout();
    hideFooterView();

    if (resultObj != null) {
      GetLocalActivityResult result = (GetLocalActivityResult) resultObj;
      if (result.getError() != null) {
        AppUtils.showErrorMessage(result.getError());
      } else if (result.getData() != null) {
        // The cursor is updated on every successful response, so a final page with next 0 stops
        // further load-more requests.
        mNext = result.getData().getNext();

        if (isInitialRequest(requestCode)) {
          mUserActivities.clear();
        }

        if (result.getData() != null && result.getData().getActivitylist() != null) {
          mUserActivities.addAll(result.getData().getActivitylist());
        }
      }
    }
    // The empty message appears only for initial or refresh requests, so an empty load-more page
    // leaves the existing list on screen.
    if (mUserActivities.size() == 0 && isInitialRequest(requestCode)) {
      showNoResultLayout("Sorry, No Result");
    } else {
      hideNoResultLayout();
    }
    mAdapter.notifyDataSetChanged();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_retry:
        handlRetryAction();
        break;
    }
  }

  /**
   * Retry is ignored while a request runs. Otherwise it restarts from page 1 as an INITIAL load
   * and disables the pull gesture until the response arrives.
   */
  private void handlRetryAction() {
    if (mLoading) {
      return;
    }

    mNext = 1;
    mRefreshLayout.setEnabled(false);

    loadData(INITIAL);
  }

}
