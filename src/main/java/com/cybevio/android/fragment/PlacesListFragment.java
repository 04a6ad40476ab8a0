/*
 * Fetches a set of place categories from the backend and builds a tabbed pager of child list
 * fragments from them. The factory methods store either a data URL or a user id in the arguments,
 * and onCreate reads both back. loadData then picks the request from whichever is set: a GET to
 * getInformation for a data URL, or a POST to getFollowingList for a user id. Its listener passes
 * a successful payload to one of two handlers. Each handler creates one tab per returned category,
 * or a single untabbed "ALL" page seeded with the already fetched results when no categories come
 * back.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybevio.android.adapter.PagesAdapter;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.datatypes.GetPlacesResult;
import com.cybevio.android.datatypes.TopListItem;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlacesListFragment extends BaseFragment {
  private static final String TAG = EventListFragment.class.getSimpleName();

  private static final String DATAURL = "dataurl";
  private static final String USERID = "USERID";

  /**
   * Only one of these is set, depending on which factory created the fragment; both stay null if
   * the fragment has no arguments.
   */
  String mDataurl;
  String mUserId;

  /**
   * No USERID entry is stored, so mUserId stays null and loadData takes the getInformation branch.
   */
  public static PlacesListFragment getNewInstance(String type, int color, String dataurl) {
    Bundle bundle = new Bundle();
    bundle.putString(DATAURL, dataurl);
    bundle.putInt("color", color);
    bundle.putString("type", type);
    PlacesListFragment fragment = new PlacesListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * No DATAURL entry is stored, so mDataurl stays null and loadData takes the getFollowingList
   * branch.
   */
  public static PlacesListFragment getUserEventListNewInstance(String type, int color, String userid) {
    Bundle bundle = new Bundle();
    bundle.putString(USERID, userid);
    bundle.putInt("color", color);
    bundle.putString("type", type);
    PlacesListFragment fragment = new PlacesListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mDataurl = getArguments().getString(DATAURL);
      mUserId = getArguments().getString(USERID);
    }
  }

  /**
   * The request map starts from the shared defaults in AppUtils, and next is fixed at 1 so this
   * always fetches the first page.
   */
  @Override protected void loadData() {
    HashMap<String, Object> map = AppUtils.getApiRequestMap();

    Class classType;
    String method;
    ServiceTask.ServiceReqeustType requestType;
    map.put("next", 1);
    if (mDataurl != null) {
      classType = GetPlacesResult.class;
      map.put("datalayout", "toplist");
      map.put("datatype", "nvid");
      // The data URL travels under the key "1" with "1&" in front of it, so a data URL "x=5" is
      // sent as "1&x=5".
      map.put("1", "1&" + mDataurl);
      method = "getInformation";
      requestType = ServiceTask.ServiceReqeustType.GET;
    } else {
      classType = GetFollowingEventListResult.class;
      map.put("type", "nvid");
      map.put("userid", mUserId);
      requestType = ServiceTask.ServiceReqeustType.POST;
      method = "getFollowingList";
    }

    // Request code 0 is not inspected by the listener, which only distinguishes the two modes
    // through the fields.
    ServiceTask task = new ServiceTask(method, map, classType, requestType, 0,
        new ServiceTask.ServiceResultListener() {
          @Override public void error(String error, int requestcode) {
            AppUtils.showErrorMessage(error);
            hideProgressLayout();
            showNoResultLayout(null);
          }

          @Override public void result(Object resultObj, int requestCode) {
            hideProgressLayout();
            if (resultObj == null) {
              showNoResultLayout("Sorry, No Results");
            } else {
              hideNoResultLayout();

              ApiStatus result = (ApiStatus) resultObj;
              if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
              } else {
                // mUserId is checked before mDataurl here, while loadData checks them the other
                // way round. If both are null, the progress view is hidden and no handler runs.
                if (mUserId != null) {
                  handleFollowedPlacesResult(resultObj);
                } else if (mDataurl != null) {
                  handlePlacesResult(resultObj);
                }
              }
            }
          }
        });
    task.execute();
    // The progress view is shown after execute; the listener's error and result paths both hide it
    // again.
    showProgressLayout();
  }

  private void handlePlacesResult(Object resultObj) {
    GetPlacesResult result = (GetPlacesResult) resultObj;

    // The list starts empty so that missing data or a missing category list falls into the single
    // "ALL" page branch below.
    ArrayList<TopListItem> listtop = new ArrayList<>();
    if (result.getData() != null && result.getData().getListtop() != null) {
      listtop = result.getData().getListtop();
    }

    final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

    // A tab is added only when mType is "nvid". Each child URL joins the parent and category data
    // URLs, so "a=1" and "b=2" become "a=1&b=2".
    for (int i = 0; i < listtop.size(); i++) {
      TopListItem category = listtop.get(i);
      if (mType.equals("nvid")) {
        Logger.log(TAG, "Eventlist fragment dataurl " + mDataurl);
        adapter.addFragment(
            ChildPlaceBaseFragment.getNewInstance(mDataurl + "&" + category.getDataurl(),
                category.getLabel()), category.getLabel().toUpperCase());
      }
    }

    mTabLayout.setTabMode(TabLayout.MODE_FIXED);

    // With no categories the tab strip is hidden. One child gets "1=1" appended to the data URL
    // and starts from the already fetched result list and its next cursor.
    if (listtop.size() == 0) {
      mTabLayout.setVisibility(View.GONE);
      ChildPlaceBaseFragment fragment =
          ChildPlaceBaseFragment.getNewInstance(mDataurl + "&" + "1=1", "ALL");
      if (result.getData() != null && result.getData().getResult() != null) {
        fragment.setInitList(result.getData().getResult());
        fragment.mNext = result.getData().getNext();
      }
      adapter.addFragment(fragment, "ALL");

      mViewPager.setAdapter(adapter);
      adapter.notifyDataSetChanged();

      RecommendedTopicsView.refreshRecommendedTopics();
    } else {
      // The fetched results seed only the first tab, and the cast requires that child to be a
      // PlacesFeedFragment. The other tabs get no initial list.
      PlacesFeedFragment fragment = (PlacesFeedFragment) adapter.getItem(0);
      if (result.getData() != null && result.getData().getResult() != null) {
        fragment.setInitList(result.getData().getResult());
        fragment.mNext = result.getData().getNext();
      }
      mViewPager.setAdapter(adapter);
      adapter.notifyDataSetChanged();

      // The tabs are linked after the adapter is set, so their titles come from the adapter's page
      // titles.
      mTabLayout.setupWithViewPager(mViewPager);
      mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

        }

        // Each page selection logs an analytics tap with the page title and tells that page it is
        // now in focus.
        @Override public void onPageSelected(int position) {
          GoogleAnalyticsCustom.tapped("Places_list",
              "Places_list",
              "Places_list_filter_" + adapter.getPageTitle(position),
              "Places_list_filter_" + adapter.getPageTitle(position));

          PlacesFeedFragment fragment = (PlacesFeedFragment) adapter.getItem(position);
          fragment.onPageFocussed();
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
      });
    }
  }

  /**
   * Mirrors handlePlacesResult for the followed-places response. Category tabs are built from the
   * user id and label and are not seeded with data. The single "ALL" page is seeded from the
   * following list instead of the result list.
   */
  protected void handleFollowedPlacesResult(Object resultData) {
    ArrayList<TopListItem> listtop = new ArrayList<>();

    GetFollowingEventListResult folowingEventResult = (GetFollowingEventListResult) resultData;

    if (folowingEventResult.getData() != null && folowingEventResult.getData().getListtop() != null) {
      listtop = folowingEventResult.getData().getListtop();
    }

    final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

    for (int i = 0; i < listtop.size(); i++) {
      TopListItem category = listtop.get(i);
      if (mType.equals("nvid")) {
        Logger.log(TAG, "Eventlist fragment dataurl " + mDataurl);
        adapter.addFragment(
            ChildEventBaseFragment.getUserEventsNewInstance(mUserId, category.getLabel()),
            category.getLabel().toUpperCase());
      }
    }

    mTabLayout.setTabMode(TabLayout.MODE_FIXED);

    if (listtop.size() == 0) {
      mTabLayout.setVisibility(View.GONE);
      ChildEventBaseFragment fragment = ChildEventBaseFragment.getUserEventsNewInstance(mUserId,
          "ALL");
      if (folowingEventResult.getData() != null && folowingEventResult.getData().getFollowinglist() != null) {
        fragment.setInitList(folowingEventResult.getData().getFollowinglist());
        fragment.mNext = folowingEventResult.getData().getNext();
      }
      adapter.addFragment(fragment, "ALL");

      mViewPager.setAdapter(adapter);
      adapter.notifyDataSetChanged();

      RecommendedTopicsView.refreshRecommendedTopics();
    } else {
      mViewPager.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      mTabLayout.setupWithViewPager(mViewPager);
    }

    Logger.log(TAG, "Adapter set with " + adapter.getCount() + " pages");
  }

}
