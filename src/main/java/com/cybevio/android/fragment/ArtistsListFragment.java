/*
 * Builds a tabbed ViewPager of artist lists from a single service request, whose kind depends on
 * which argument was supplied. With a data url, loadData sends a GET to getInformation for "lmid"
 * data and makes one ChildArtistsBaseFragment per listtop entry. If there are no entries it makes
 * a single untabbed "ALL" page instead, and the response's results and next value seed the first
 * page. With a user id, it sends a POST to getFollowingList and builds ChildEventBaseFragment
 * pages for that user. Each factory sets only one of the two keys, and onCreate reads both, which
 * decides the branch taken in loadData and in the result callback.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybevio.android.adapter.PagesAdapter;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.datatypes.TopListItem;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ArtistsListFragment extends BaseFragment {

    /**
     * TAG comes from EventListFragment, so log lines from here appear under that class's name.
     */
    private static final String TAG = EventListFragment.class.getSimpleName();
    private static final String DATAURL = "dataurl";
    private static final String USERID = "USERID";
    String mDataurl;
    String mUserId;

    /**
     * Sets only DATAURL, so loadData takes the getInformation branch; type and color are stored
     * under plain string keys.
     */
    public static ArtistsListFragment getNewInstance(String type, int color, String dataurl) {
        Bundle bundle = new Bundle();
        bundle.putString(DATAURL, dataurl);
        bundle.putInt("color", color);
        bundle.putString("type", type);


        ArtistsListFragment fragment = new ArtistsListFragment();
        fragment.setArguments(bundle);

        return fragment;


    }

    /**
     * Sets only USERID, so mDataurl stays null and loadData takes the getFollowingList branch.
     */
    public static ArtistsListFragment getUserEventListNewInstance(String type, int color, String userid) {
        Bundle bundle = new Bundle();
        bundle.putString(USERID, userid);
        bundle.putInt("color", color);
        bundle.putString("type", type);

        ArtistsListFragment fragment = new ArtistsListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the bundle reads as null, and that null is how loadData tells the two
        // modes apart.
        if (getArguments() != null) {
            mDataurl = getArguments().getString(DATAURL);
            mUserId = getArguments().getString(USERID);
        }

    }

    @Override
    protected void loadData() {
        ServiceTask task;

        Type type;
        String method;
        ServiceTask.ServiceReqeustType request;
        HashMap map = AppUtils.getApiRequestMap();
        // The parent always asks for the first page; the next value in the response is handed on
        // to the child page.
        map.put("next", 1);

        if (mDataurl != null) {


            type = GetArtistsResult.class;

            map.put("datalayout", "toplist");
            map.put("datatype", "lmid");
            // The data url is appended as a raw query fragment
            map.put("1", "1&" + mDataurl);

            method = "getInformation";
            request = ServiceTask.ServiceReqeustType.GET;
        } else {


            type = GetFollowingEventListResult.class;
            map.put("type", "lmid");

            map.put("userid", mUserId);
            request = ServiceTask.ServiceReqeustType.POST;
            method = "getFollowingList";
        }
        // Request code 0 is passed; both callbacks hide the progress layout before handling the
        // outcome.
        task = new ServiceTask(method, map, type, request, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {

                AppUtils.showErrorMessage(error);

                hideProgressLayout();
                showNoResultLayout(null);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressLayout();
                // The result callback checks mUserId before mDataurl, the reverse of loadData's
                // order; because each factory sets only one of them, both checks pick the same
                // mode.
                if (resultObj == null) {
                    showNoResultLayout("Sorry, No Results");

                } else {
                    hideNoResultLayout();

                    // Both result classes are read through this cast, so each must be an ApiStatus
                    // subtype to get past it.
                    ApiStatus result = (ApiStatus) resultObj;
                    if (result.getError() != null) {


                        AppUtils.showErrorMessage(result.getError());


                    } else if (mUserId != null) {
                        handleFollowedArtistsResult(resultObj);

                    } else if (mDataurl != null) {

                        handleArtistsResult(resultObj);
                    }


                }
            }
        });

        // The request is started first and the progress layout shown right after; either callback
        // hides it again.
        task.execute();
        showProgressLayout();

    }

    private void handleArtistsResult(Object resultObj) {
        GetArtistsResult result = (GetArtistsResult) resultObj;
        // Starting with an empty list means missing data or listtop falls through to the single
        // ALL page instead of dereferencing null.
        ArrayList<TopListItem> listtop = new ArrayList<>();
        if (result.getData() != null && result.getData().getListtop() != null)
            listtop = result.getData().getListtop();
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        for (int i = 0; i < listtop.size(); i++) {
            TopListItem topListItem = listtop.get(i);
            // Pages are added only when mType is "lmid"; each child url joins the parent url and
            // the entry url with "&".
            if (mType.equals("lmid")) {
                Logger.log(TAG, "Eventlist fragment dataurl " + mDataurl);
                // For example, mDataurl "x" and an entry url "y" give the child url "x&y", and the
                // entry label, in capitals, becomes the tab title.
                adapter.addFragment(ChildArtistsBaseFragment.getNewInstance(mDataurl + "&" + topListItem.getDataurl(), topListItem.getLabel()), topListItem.getLabel().toUpperCase());
            }
        }

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // With no filter entries, the tab strip is hidden and one page is shown whose url ends in
        // "&1=1".
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);
            ChildArtistsBaseFragment fragment = ChildArtistsBaseFragment.getNewInstance(mDataurl + "&" + "1=1", "ALL");
            if (result.getData() != null && result.getData().getResult() != null) {
                // Seeding the results and next value means the child keeps this first page and
                // asks for the returned next page instead of starting at 1.
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");
            RecommendedTopicsView.refreshRecommendedTopics();

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            // Only the first tab is seeded from this response; the other tabs load when they are
            // selected.
            ChildArtistsBaseFragment fragment = (ChildArtistsBaseFragment) adapter.getItem(0);
            if (result.getData() != null && result.getData().getResult() != null) {
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The tabs are linked after the adapter is set so they take their titles from the
            // adapter's page titles.
            mTabLayout.setupWithViewPager(mViewPager);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The analytics event name includes the selected tab's title.
                    GoogleAnalyticsCustom.tapped("Artists_list", "Artist_list", "Artists_list_filter_" + adapter.getPageTitle(position), "Artists_list_filter_" + adapter.getPageTitle(position));
                    // Every page here is treated as an ArtistsFeedFragment; focusing one starts
                    // its load if it has none yet. This listener is only added when there are
                    // tabs.
                    ArtistsFeedFragment fragment = (ArtistsFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Builds the same pager layout from the followed-list response, but each page is a
     * ChildEventBaseFragment for mUserId.
     */
    protected void handleFollowedArtistsResult(Object resultData) {
        ArrayList<TopListItem> listtop = new ArrayList<>();
        GetFollowingEventListResult folowingEventResult = (GetFollowingEventListResult) resultData;
        if (folowingEventResult.getData() != null && folowingEventResult.getData().getListtop() != null)
            listtop = folowingEventResult.getData().getListtop();
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        for (int i = 0; i < listtop.size(); i++) {
            TopListItem topListItem = listtop.get(i);
            // Pages are added only when mType is "nvid"; each gets the user id and the entry
            // label, while mDataurl, null in this mode, is only logged.
            if (mType.equals("nvid")) {
                Logger.log(TAG, "Eventlist fragment dataurl " + mDataurl);
                adapter.addFragment(ChildEventBaseFragment.getUserEventsNewInstance(mUserId, topListItem.getLabel()), topListItem.getLabel().toUpperCase());
            }
        }
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);
            ChildEventBaseFragment fragment = ChildEventBaseFragment.getUserEventsNewInstance(mUserId, "ALL");
            // The single ALL page is seeded with the following list; no next value is passed on in
            // this branch.
            if (folowingEventResult.getData() != null)
                fragment.setInitList(folowingEventResult.getData().getFollowinglist());

            adapter.addFragment(fragment, "ALL");
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();

        } else {

            // In the tabbed case no page is seeded from this response.
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);
        }
        Logger.log(TAG, "Adapter set with " + adapter.getCount() + " pages");
    }
}
