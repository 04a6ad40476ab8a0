/*
 * Builds a tabbed topics screen from one of two requests, chosen by the factory that created the
 * fragment. With a data url, it sends a GET "getInformation" toplist request. With a user id, it
 * sends a POST "getFollowingList" request. The reply's listtop categories become one child page
 * per tab in a PagesAdapter. When listtop is empty, the tabs are hidden and a single "ALL" page is
 * seeded with the returned items. In data-url mode with tabs, the first page is seeded too. A
 * page-change listener then logs an analytics tap and calls onPageFocussed on the selected page.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybevio.android.adapter.PagesAdapter;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetChannelsResult;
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

public class TopicListFragment extends BaseFragment
{


    private static final String USERID = "USERID";
    private static final String TAG = EventListFragment.class.getSimpleName();
    private static final String DATAURL = "dataurl";
    String mDataurl;
    String mUserId;

    /**
     * Data-url mode: only DATAURL is set, so mUserId stays null after onCreate.
     */
    public static TopicListFragment getNewInstance(String type, int color, String dataurl)
    {
        Bundle bundle = new Bundle();
        bundle.putString(DATAURL, dataurl);
        bundle.putInt("color", color);
        bundle.putString("type", type);
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * User mode: only USERID is set, so mDataurl stays null and loadData sends the following-list
     * request.
     */
    public static TopicListFragment getUserEventListNewInstance(String type, int color, String userid)
    {
        Bundle bundle = new Bundle();
        bundle.putString(USERID, userid);
        bundle.putInt("color", color);
        bundle.putString("type", type);
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null. loadData then takes the following-list branch
        // with a null user id.
        if (getArguments() != null)
        {
            mDataurl = getArguments().getString(DATAURL);
            mUserId = getArguments().getString(USERID);
        }

    }

    @Override
    protected void loadData()
    {
        Type resultClass;
        HashMap requestMap;
        ServiceTask.ServiceReqeustType requestType;
        String callName;
        requestMap = AppUtils.getApiRequestMap();
        // Always asks for the first page. Later pages are left to the child pages, whose mNext
        // comes from this reply.
        requestMap.put("next", 1);
        if (mDataurl != null)
        {
            resultClass = GetChannelsResult.class;
            requestMap.put("datalayout", "toplist");
            requestMap.put("datatype", "tpid");
            // The value is built by concatenation. For example, dataurl "x=y" gives "1&x=y".
            requestMap.put("1", 1 + "&" + mDataurl);
            callName = "getInformation";
            requestType = ServiceTask.ServiceReqeustType.GET;


        } else
        {
            resultClass = GetFollowingEventListResult.class;
            requestMap.put("type", "tpid");
            requestMap.put("userid", mUserId);
            requestType = ServiceTask.ServiceReqeustType.POST;
            callName = "getFollowingList";
        }

        // A single request with request code 0. The listener below decides which handler runs.
        ServiceTask task = new ServiceTask(callName, requestMap, resultClass, requestType, 0, new ServiceTask.ServiceResultListener()
        {
            @Override
            public void error(String error, int requestcode)
            {
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
                // A failure leaves the screen with no pages, only the no-result layout.
                showNoResultLayout(null);

            }

            @Override
            public void result(Object resultObj, int requestCode)
            {
                hideProgressLayout();
                if (resultObj == null)
                {
                    showNoResultLayout("Sorry, No Results");
                    return;
                }
                hideNoResultLayout();
                // Both result classes are read through ApiStatus here, so either reply can report
                // an error before its own handler runs.
                ApiStatus result = (ApiStatus) resultObj;
                if (result.getError() != null)
                {
                    AppUtils.showErrorMessage(result.getError());
                    return;
                }
                // The user-id check comes first, so a fragment that somehow has both fields set is
                // treated as a following list.
                if (mUserId != null)
                {
                    handleFollowedChannelList(resultObj);
                    return;
                }
                if (mDataurl != null)
                {
                    handleChannelResult(resultObj);
                    return;
                }

            }

        });
        task.execute();
        // The progress layout is shown after execute. Each listener callback hides it again.
        showProgressLayout();
    }


    private void handleChannelResult(Object resultObj)
    {
        final GetChannelsResult result = (GetChannelsResult) resultObj;


        ArrayList<TopListItem> listtop = new ArrayList<>();
        // A missing data block or listtop leaves an empty list, which leads to the single "ALL"
        // page below.
        if (result.getData() != null && result.getData().getListtop() != null)
        {
            listtop = result.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        for (int i = 0; i < listtop.size(); i++)
        {
            TopListItem category = listtop.get(i);
            // A tab page is added only when mType is "tpid". With any other type, the adapter
            // stays empty even when listtop has entries.
            if(mType.equals("tpid"))
            {
                Logger.log(TAG,"Eventlist fragment dataurl "+mDataurl);
                // The child url joins both parts with "&". For example, mDataurl "a=1" and
                // category dataurl "b=2" give "a=1&b=2". The tab title is the upper-cased label.
                adapter.addFragment(ChildTopicBaseFragment.getNewInstance(mDataurl + "&" + category.getDataurl(), category.getLabel()), category.getLabel().toUpperCase());
            }

        }


        mTabLayout.setTabMode(TabLayout.MODE_FIXED);


        if (listtop.size() == 0)
        {
            mTabLayout.setVisibility(View.GONE);
            // The single page uses mDataurl with "&1=1" appended and the label "ALL".
            ChildTopicBaseFragment fragment = ChildTopicBaseFragment.getNewInstance(mDataurl + "&1=1", "ALL");
            // Seeds the page with the items already returned and the server's next cursor, so they
            // are not requested again as page 1.
            if(result!=null && result.getData()!=null && result.getData().getResult()!=null) {
                fragment.setInitList(result.getData().getResult());
                fragment.mNext=result.getData().getNext();}
            adapter.addFragment(fragment, "ALL");
            RecommendedTopicsView.refreshRecommendedTopics();
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else
        {
            // With tabs, only the first page gets the returned items and cursor. Other pages load
            // when they are focused.
            TopicFeedFragment fragment = (TopicFeedFragment) adapter.getItem(0);
            if(result!=null && result.getData()!=null && result.getData().getResult()!=null) {
                fragment.setInitList(result.getData().getResult());
                fragment.mNext=result.getData().getNext(); }
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list", "Topics_list_filter_" + adapter.getPageTitle(position), "Topics_list_filter_" + adapter.getPageTitle(position));

                    // Lets the selected page load its data, or refresh it if it was already
                    // focused.
                    TopicFeedFragment fragment = (TopicFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

        }
    }

    protected void handleFollowedChannelList(Object resultData)
    {
        ArrayList<TopListItem> listtop = new ArrayList<>();
        final PagesAdapter adapter;
        final GetFollowingEventListResult folowingEventResult = (GetFollowingEventListResult) resultData;
        if (folowingEventResult.getData() != null && folowingEventResult.getData().getListtop() != null)
        {
            listtop = folowingEventResult.getData().getListtop();
        }

        adapter = new PagesAdapter(getChildFragmentManager());

        for (int i = 0; i < listtop.size(); i++)
        {
            TopListItem category = listtop.get(i);
            // Pages are added here only when mType is "nvid".
            if(mType.equals("nvid"))
            {
                Logger.log(TAG,"Eventlist fragment dataurl "+mDataurl);
                adapter.addFragment(ChildEventBaseFragment.getUserEventsNewInstance(mUserId, category.getLabel()), category.getLabel().toUpperCase());
            }

        }

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);


        // With no categories, the user's following list fills a single untitled "ALL" page, and
        // the tab bar is hidden.
        if (listtop.size() == 0)
        {
            mTabLayout.setVisibility(View.GONE);
            ChildEventBaseFragment fragment = ChildEventBaseFragment.getUserEventsNewInstance(mUserId, "ALL");
            if (folowingEventResult.getData() != null)
                fragment.setInitList(folowingEventResult.getData().getFollowinglist());
            adapter.addFragment(fragment, "ALL");
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();
        } else
        {
            // With tabs, no page listener is attached and no page is seeded. Each child page
            // created from the user id and label loads on its own.
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);
        }

        Logger.log(TAG, "Adapter set with " + adapter.getCount() + " pages");

    }


}
