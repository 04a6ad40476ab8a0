/*
 * Fetches an event overview once and turns it into a tabbed ViewPager of ChildEventBaseFragment
 * pages. Each factory stores either a data URL or a user id, plus a colour and a type. loadData
 * sends getInformation by GET for a data URL, or getFollowingList by POST for a user, always
 * asking for the first page. Its callback routes a successful response to handleEventsResult or
 * handleFollwedEventResult. Both handlers build one tab per listtop category, or a single "ALL"
 * page when there are none. They seed the first page with the results from this same response.
 * Page selection is wired to analytics and to each page's onPageFocussed.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybevio.android.adapter.PagesAdapter;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetEventsResult;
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

public class EventListFragment extends BaseFragment{
    private static final String DATAURL ="dataurl" ;
    private static final String USERID = "USERID";
    private static final String TAG = EventListFragment.class.getSimpleName();
    String mDataurl;
    String mUserId;
    /**
     * Builds the data-URL variant. loadData then requests the event top list for that URL.
     */
    public static EventListFragment getNewInstance(String type, int color, String dataurl) {
        Bundle b = new Bundle();
        b.putString(DATAURL, dataurl);
        b.putInt("color",color);
        b.putString("type",type);
        EventListFragment fragment = new EventListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Builds the followed-events variant. With no data URL set, loadData requests the user's
     * following list instead.
     */
    public static EventListFragment getUserEventListNewInstance(String type, int textColor,
                                                                String userid) {
        Bundle b = new Bundle();
        b.putString(USERID, userid);
        b.putInt("color", textColor);
        b.putString("type", type);
        EventListFragment fragment = new EventListFragment();
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mDataurl = getArguments().getString(DATAURL);
            mUserId = getArguments().getString(USERID);
        }
    }

    @Override
    protected void loadData() {
        Type resultType = null;
        HashMap hashMap = AppUtils.getApiRequestMap();

        // This fragment fetches only the first page. Later pages are loaded by the child pages,
        // using the cursor copied into them from this response.
        hashMap.put("next", 1);
        ServiceTask.ServiceReqeustType requestType = null;
        String method = null;
        if (mDataurl != null) {
            resultType = GetEventsResult.class;
            hashMap.put("datalayout", "toplist");
            // The "euid" type marks the request as one for events.
            hashMap.put("datatype", "euid");
            hashMap.put("1", "1&" + mDataurl);
            method = "getInformation";
            requestType = ServiceTask.ServiceReqeustType.GET;
        } else {
            resultType = GetFollowingEventListResult.class;
            hashMap.put("type", "euid");
            hashMap.put("userid", mUserId);
            requestType = ServiceTask.ServiceReqeustType.POST;
            method = "getFollowingList";
        }
        // The request code 0 is not read by either callback. This listener serves only this single
        // request.
        ServiceTask getChannels = new ServiceTask(method,
                hashMap, resultType, requestType, 0,
                new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                // On failure the message is shown and the no-result layout appears with no text of
                // its own.
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
                showNoResultLayout(null);
            }
            @Override
            public void result(Object resultObj, int requestcode) {
                hideProgressLayout();
                if (resultObj == null) {
                    showNoResultLayout("Sorry, No Results");
                } else {
                    hideNoResultLayout();
                    // Both result types are handled through their shared ApiStatus error field, so
                    // this cast requires GetEventsResult and GetFollowingEventListResult to be
                    // ApiStatus types.
                    ApiStatus result = (ApiStatus) resultObj;
                    if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                    } else {
                        // The user id is checked first, so the followed-list handler wins if both
                        // arguments are present. With neither present, no tabs are built.
                        if (mUserId != null) {
                            handleFollwedEventResult(resultObj);
                        } else if (mDataurl != null) {
                            handleEventsResult(resultObj);
                        }
                    }

                }
            }
        });
        getChannels.execute();
        showProgressLayout();
    }

    private void handleEventsResult(Object resultObj) {
        GetEventsResult result = (GetEventsResult) resultObj;
        // Starts from an empty list so that a response missing data or listtop falls through to
        // the single "ALL" page instead of failing.
        ArrayList<TopListItem> listtop = new ArrayList<TopListItem>();
        if (result.getData() != null && result.getData().getListtop() != null) {
            listtop = result.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        for (int i = 0; i < listtop.size(); i++) {
            TopListItem category = listtop.get(i);
            // Tabs are added only when mType is "euid". Any other type adds none here.
            if(mType.equals("euid")){
                Logger.log(TAG,"Eventlist fragment dataurl "+mDataurl);
                    adapter.addFragment(
                            ChildEventBaseFragment.getNewInstance(mDataurl + "&" +
                                    category.getDataurl(), category.getLabel()),
                            category.getLabel().toUpperCase());
            }
        }
        // With no categories, the tab strip is hidden and one "ALL" page is built from mDataurl +
        // "&1=1". It is seeded directly from this response's results and next cursor, so it does
        // not refetch the first page.
        if(listtop.size()==0){
            mTabLayout.setVisibility(View.GONE);
            ChildEventBaseFragment fragment;
            fragment=ChildEventBaseFragment.getNewInstance(mDataurl+"&1=1","ALL");
            if(result.getData()!=null &&result.getData().getResult()!=null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();

        }
        else{
            // Only the first tab is seeded with this response's results. The cast requires each
            // page to be an EventFeedFragment, and other tabs load their own data when selected.
            EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(0);
            if(result.getData()!=null && result.getData().getResult()!=null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The tab strip is linked only after the adapter is set, so it can take its titles
            // from the adapter.
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The analytics label embeds the tab title. A tab titled "MUSIC" is reported
                    // as "Events_list_filter_MUSIC".
                    GoogleAnalyticsCustom.tapped("Events_list",
                            "Events_list", "Events_list_filter_" +
                                    adapter.getPageTitle(position), "Events_list_filter_" +
                                    adapter.getPageTitle(position));
                    EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(position);
                    // Lets the selected page load its first data lazily, or just redraw if it
                    // already has events.
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * Mirrors handleEventsResult for a user's followed events. Pages are built from mUserId and
     * the category label instead of a URL. Seed data comes from the response's following list
     * rather than its result list.
     */
    protected void handleFollwedEventResult(Object resultData) {
        ArrayList<TopListItem> listtop = new ArrayList<TopListItem>();
        GetFollowingEventListResult folowingEventResult = (GetFollowingEventListResult) resultData;
        if (folowingEventResult.getData() != null &&
                folowingEventResult.getData().getListtop() != null) {
            listtop = folowingEventResult.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        for (int i = 0; i < listtop.size(); i++) {
            TopListItem category = listtop.get(i);
            if (mType.equals("euid")) {
                Logger.log(TAG, "Eventlist fragment dataurl " + mDataurl);
                adapter.addFragment(
                        ChildEventBaseFragment.getUserEventsNewInstance(
                                mUserId, category.getLabel()),
                        category.getLabel().toUpperCase());

            }
        }
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);
            ChildEventBaseFragment fragment;
            // The single "ALL" page asks for the user's followed events under the label "ALL".
            fragment = ChildEventBaseFragment.getUserEventsNewInstance(mUserId, "ALL");
            if (folowingEventResult.getData() != null &&
                    folowingEventResult.getData().getFollowinglist() != null) {
                // Seeding the page and copying the next cursor means its first page is not
                // requested again.
                fragment.setInitList(folowingEventResult.getData().getFollowinglist());
                fragment.mNext = folowingEventResult.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();
        } else {
            // As in the data-URL case, only page 0 is seeded. The remaining pages load on
            // selection.
            EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(0);
            if (folowingEventResult.getData() != null &&
                    folowingEventResult.getData().getFollowinglist() != null) {
                fragment.setInitList(folowingEventResult.getData().getFollowinglist());
                fragment.mNext = folowingEventResult.getData().getNext();
            }
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int
                        positionOffsetPixels) {
                }

                // In followed mode, selecting a page logs analytics and starts that page's first
                // load if it has none yet.
                @Override
                public void onPageSelected(int position) {
                    GoogleAnalyticsCustom.tapped("Events_list",
                            "Events_list", "Events_list_filter_" +
                                    adapter.getPageTitle(position), "Events_list_filter_" +
                                    adapter.getPageTitle(position));
                    EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // Logs the final page count, which is 1 when listtop was empty.
        Logger.log(TAG, "Adapter set with " + adapter.getCount() + " pages");
    }

}
