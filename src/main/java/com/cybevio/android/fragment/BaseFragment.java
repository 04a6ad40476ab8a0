/*
 * Shows a tabbed pager of feed pages for one list type, tinting the tab strip with a given color.
 * onCreateView inflates the layout once and keeps it. init then binds the pager, tabs and progress
 * view, and calls loadData only while the pager has no adapter. loadData sends one GET request
 * whose result class comes from getType. Its callback dispatches on mType to one of four handlers;
 * each builds a PagesAdapter of child feed fragments from the returned tab list and seeds the
 * first page with the returned items. invalidate and the retry button either reload everything or
 * ask the existing pages to update.
 */
package com.cybevio.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.PagesAdapter;
import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.datatypes.GetChannelsResult;
import com.cybevio.android.datatypes.GetEventsResult;
import com.cybevio.android.datatypes.GetPlacesResult;
import com.cybevio.android.datatypes.TopListItem;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the click listener for the retry view, so onClick only has to route by view
 * id.
 */
public class BaseFragment extends Fragment implements View.OnClickListener{

    /**
     * Tab strip color and list type code, both read back from the arguments in onCreate. mType
     * selects the request, the result class and the page class. It must be non-null before
     * loadData, getType or any handler runs, since they call equals on it.
     */
    protected int mColor;
    protected String mType;
    protected static final String COLOR = "color";
    protected static final String TYPE = "type";
    /**
     * Set true by init and false in onDetach. invalidate returns without doing anything while it
     * is false, so it never reaches the views before they are bound.
     */
    boolean mIsInitialized;
    private static final String TAG = BaseFragment.class.getSimpleName();



    /**
     * Stores type and color in the argument bundle, so a fragment recreated by the framework gets
     * the same values back in onCreate.
     */
    public static BaseFragment getNewInstance(String type, int color) {
        Bundle argument = new Bundle();
        argument.putInt(COLOR, color);
        argument.putString(TYPE, type);
        BaseFragment fragment = new BaseFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mColor stays 0 and mType stays null.
        if (getArguments() != null) {
            this.mColor = getArguments().getInt(COLOR);
            this.mType = getArguments().getString(TYPE);
        }
    }

    /**
     * View references bound in init from mView; they are reassigned on every onCreateView.
     */
    View mProgressLayout;
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    Activity mActivity;
    /**
     * The inflated layout is kept across view recreation, so the pager keeps its adapter and pages
     * when the view is shown again.
     */
    View mView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, whose pager may
        // already hold an adapter, which lets init skip reloading.
        if (mView == null) {
            mView = inflater.inflate(R.layout.base_fragment_layout, container, false);

        }
        // init runs on every call, not only after the first inflation, so mActivity and the view
        // fields are refreshed and mIsInitialized is set again after onDetach cleared it.
        init(mView);
        return mView;

    }

    @Override
    public void onDetach() {
        // Cleared before detaching so invalidate stops touching the views until onCreateView runs
        // init again.
        mIsInitialized = false;
        super.onDetach();
    }

    /**
     * Starts the first request only when the pager has no adapter: on first creation, or after an
     * earlier load ended without setting one (error or null result).
     */
    private void init(View view) {
        mActivity = getActivity();
        mIsInitialized = true;
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mProgressLayout = view.findViewById(R.id.progress_layout);
        // Retry goes through this fragment's onClick, which reloads everything or updates the
        // current page depending on whether an adapter exists.
        mView.findViewById(R.id.tv_retry).setOnClickListener(this);

        mTabLayout.setBackgroundColor(mColor);
        if (mViewPager.getAdapter() == null) {
            loadData();
        }

    }

    protected void showProgressLayout(){
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    protected void hideProgressLayout(){
        mProgressLayout.setVisibility(View.GONE);

    }

    /**
     * Builds the request from the AppUtils default map plus layout "mainlist", the type code and
     * next 1. It sends it as a GET to getInformation with request code 0 and shows the progress
     * view after execute; only the callbacks hide it.
     */
    protected void loadData() {

        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("datalayout", "mainlist");
        map.put("datatype", mType);
        map.put("next", 1);
        // getType supplies the class the response is parsed into, so each handler's cast matches
        // what result() receives for the same code.
        ServiceTask mGetAllTopics = new ServiceTask("getInformation", map, getType(), ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                // A null message makes showNoResultLayout show the default no-internet text. The
                // tab strip is hidden because no adapter was set, and retry will call loadData
                // again.
                AppUtils.showErrorMessage(error);
                showNoResultLayout(null);
                hideProgressLayout();
                mTabLayout.setVisibility(View.GONE);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressLayout();
                // A null result shows a message but sets no adapter, so a later retry or
                // invalidate requests the data again.
                if (resultObj == null){
                    showNoResultLayout("Sorry, No Results");
                }else {
                    hideNoResultLayout();
                    // A type code outside these four reaches no handler, leaving the pager without
                    // an adapter.
                    if (mType.equals("euid")) {
                        handleEventsResult(resultObj);
                    } else if (mType.equals("tpid")) {
                        handleChannelsResult(resultObj);
                    } else if (mType.equals("nvid")) {
                        handlePlacesResult(resultObj);
                    } else if (mType.equals("lmid")) {
                        handleArtistResult(resultObj);
                    }
                }

            }
        });
        // Reports the measured response time under a name chosen by type code; other codes report
        // nothing.
        mGetAllTopics.setApiResponseTimeListener(new ServiceTask.ApiResponseTimeListener() {
            @Override
            public void onResponseTimeCalculated(final long responseTime) {
                if (mType.equals("euid")) {

                    //GoogleAnalytics
                    GoogleAnalyticsCustom.apiLoaded("Events_list", responseTime, "Events_list_api", "1=1");

                } else if (mType.equals("tpid")) {

                    //GoogleAnalytics
                    GoogleAnalyticsCustom.apiLoaded("Topics_list", responseTime, "Topics_list_api", "1=1");

                } else if (mType.equals("nvid")) {
                    //GoogleAnalytics
                    GoogleAnalyticsCustom.apiLoaded("Places_list", responseTime, "Places_list_api", "1=1");

                } else if (mType.equals("lmid")) {
                    //GoogleAnalytics
                    GoogleAnalyticsCustom.apiLoaded("Artists_list", responseTime, "Artists_list_api", "1=1");

                }
            }
        });
        mGetAllTopics.execute();
        showProgressLayout();



    }

    /**
     * Adds one ArtistsFeedFragment per top-list item, using the uppercased label as both the page
     * argument and the tab title. An absent list is treated as empty.
     */
    private void handleArtistResult(Object resultObj) {
        final GetArtistsResult result = (GetArtistsResult) resultObj;
        ArrayList<TopListItem> listtop = new ArrayList<>();
        if (result.getData() != null && result.getData().getListtop() != null){
            listtop = result.getData().getListtop();
        }
        // The child fragment manager ties the page fragments' lifecycle to this fragment.
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

        for (int i = 0; i < listtop.size(); i++) {

            TopListItem category = listtop.get(i);
            adapter.addFragment(ArtistsFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());

        }

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With no categories, a single page labelled "ALL" with data url "1=1" is shown and the
        // tab strip is hidden. That page receives the returned items and next cursor directly.
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);

            ArtistsFeedFragment fragment = ArtistsFeedFragment.getNewInstance("1=1", "ALL");
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }

            adapter.addFragment(fragment, "ALL");

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The recommended topics widget is refreshed only in this single-page case.
            RecommendedTopicsView.refreshRecommendedTopics();

        } else {
            mTabLayout.setVisibility(View.VISIBLE);

            // getItem(0) is the fragment added for the first category, so seeding it fills the
            // first tab; this branch guarantees the list is non-empty.
            ArtistsFeedFragment fragment = (ArtistsFeedFragment) adapter.getItem(0);
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // On each page change, logs the selected tab title to analytics and tells that page it
            // is now focused through onPageFocussed.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {

                    //Google Analytics
                    GoogleAnalyticsCustom.tapped("Artists_list", "Artist_list", "Artists_list_filter_" + adapter.getPageTitle(position), "Artists_list_filter_" + adapter.getPageTitle(position));

                    ArtistsFeedFragment fragment = (ArtistsFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Tabs are bound after the adapter is set, because setupWithViewPager builds the tabs
            // from the adapter's page titles.
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Follows the same flow as handleArtistResult, with TopicFeedFragment pages and topic
     * analytics names.
     */
    private void handleChannelsResult(Object resultObj) {
        final GetChannelsResult result = (GetChannelsResult) resultObj;
        ArrayList<TopListItem> listtop = new ArrayList<>();
        if (result.getData() != null && result.getData().getListtop() != null){
            listtop = result.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

        for (int i = 0; i < listtop.size(); i++) {

            TopListItem category = listtop.get(i);
            adapter.addFragment(TopicFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());

        }
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);

            TopicFeedFragment fragment = TopicFeedFragment.getNewInstance("1=1", "ALL");
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();

        } else {
            mTabLayout.setVisibility(View.VISIBLE);

            TopicFeedFragment fragment = (TopicFeedFragment) adapter.getItem(0);
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    //Google Analytics
                    GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list", "Topics_list_filter_" + adapter.getPageTitle(position), "Topics_list_filter_" + adapter.getPageTitle(position));

                    TopicFeedFragment fragment = (TopicFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mTabLayout.setupWithViewPager(mViewPager);
        }


    }

    /**
     * Follows the same flow with PlacesFeedFragment pages. Tab mode is set before the loop rather
     * than after, with the same result, since tabs are only built at setupWithViewPager.
     */
    private void handlePlacesResult(Object resultObj) {
        final GetPlacesResult result = (GetPlacesResult) resultObj;
        ArrayList<TopListItem> listtop = new ArrayList<>();
        if (result.getData() != null && result.getData().getListtop() != null){
            listtop =result.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < listtop.size(); i++) {

            TopListItem category = listtop.get(i);
            adapter.addFragment(PlacesFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());
        }
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);

            PlacesFeedFragment fragment = PlacesFeedFragment.getNewInstance("1=1", "ALL");
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            RecommendedTopicsView.refreshRecommendedTopics();
        } else {
            mTabLayout.setVisibility(View.VISIBLE);

            PlacesFeedFragment fragment = (PlacesFeedFragment) adapter.getItem(0);

            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    //Google Analytics
                    GoogleAnalyticsCustom.tapped("Places_list", "Places_list", "Places_list_filter_" + adapter.getPageTitle(position), "Places_list_filter_" + adapter.getPageTitle(position));

                    PlacesFeedFragment fragment = (PlacesFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Follows the same flow with EventFeedFragment pages, with three differences: tab mode is left
     * as it is, the empty case does not refresh RecommendedTopicsView, and tabs are bound before
     * the page listener is added.
     */
    private void handleEventsResult(Object resultObj) {
        final GetEventsResult result = (GetEventsResult) resultObj;
        ArrayList<TopListItem> listtop = new ArrayList<>();
        if (result.getData() != null && result.getData().getListtop() != null) {
            listtop = result.getData().getListtop();
        }
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

        for (int i = 0; i < listtop.size(); i++) {

            TopListItem category = listtop.get(i);
            adapter.addFragment(EventFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());
        }
        if (listtop.size() == 0) {
            mTabLayout.setVisibility(View.GONE);

            EventFeedFragment fragment = EventFeedFragment.getNewInstance("1=1", "ALL");
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }
            adapter.addFragment(fragment, "ALL");

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            mTabLayout.setVisibility(View.VISIBLE);

            EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(0);
            if (result.getData() != null && result.getData().getResult() != null){
                fragment.setInitList(result.getData().getResult());
                fragment.mNext = result.getData().getNext();
            }

            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mViewPager);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    //Google Analytics
                    GoogleAnalyticsCustom.tapped("Events_list", "Events_list", "Events_list_filter_" + adapter.getPageTitle(position), "Events_list_filter_" + adapter.getPageTitle(position));

                    EventFeedFragment fragment = (EventFeedFragment) adapter.getItem(position);
                    fragment.onPageFocussed();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Builds the pager from a top list the caller already holds. It creates one page per item, of
     * the class matching mType, then sets the adapter and binds the tabs. No page is seeded with
     * items and no page listener is added.
     */
    protected void handleToplist(ArrayList<TopListItem> listtop) {
        final PagesAdapter adapter = new PagesAdapter(getChildFragmentManager());

        for (int i = 0; i < listtop.size(); i++) {

            TopListItem category = listtop.get(i);
            if (mType.equals("euid")){
                adapter.addFragment(EventFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());

            }else if (mType.equals("nvid")){
                // Fixed tab mode is applied only for these three codes and only when the list is
                // non-empty. An empty list, or an unknown mType, yields an adapter with zero
                // pages.
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                adapter.addFragment(PlacesFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());
            }else if (mType.equals("tpid")){
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);

                adapter.addFragment(TopicFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());

            }else if (mType.equals("lmid")){
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                adapter.addFragment(ArtistsFeedFragment.getNewInstance(category.getDataurl(), category.getLabel().toUpperCase()), category.getLabel().toUpperCase());

            }
        }
        mViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mTabLayout.setupWithViewPager(mViewPager);
        Logger.log(TAG, "Adapter set with " + adapter.getCount() + " pages");

    }

    /**
     * Without an adapter this performs the initial load. Otherwise it calls update on every page,
     * so each page must be a ChildBaseFragment or the cast fails.
     */
    public void invalidate() {
        if (mIsInitialized) {
            final PagesAdapter adapter = (PagesAdapter) mViewPager.getAdapter();
            if (adapter == null) {
                loadData();
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((ChildBaseFragment) adapter.getItem(i)).update();

                }
            }
        }
    }

    protected void hideNoResultLayout() {
        mView.findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    /**
     * A non-empty msg replaces the message text and hides the no-internet label. Null or empty
     * shows the label with the no_internet_message string. For example, error() passes null and
     * gets the default text, while a null result passes "Sorry, No Results".
     */
    protected void showNoResultLayout(String msg) {
        mView.findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
        TextView no_internet = (TextView) mView.findViewById(R.id.tv_no_internet_connection);
        if (msg != null && !msg.isEmpty()){
            no_internet.setVisibility(View.GONE);
            TextView value = (TextView) mView.findViewById(R.id.tv_message);
            value.setText(msg);

        }else {
            TextView value = (TextView) mView.findViewById(R.id.tv_message);
            value.setText(mView.getContext().getResources().getString(R.string.no_internet_message));
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_retry:
                handleRetryAction();
                break;
        }
    }

    /**
     * When there is no adapter (first load failed or returned null), everything is reloaded.
     * Otherwise only the page at getCurrentItem is updated, leaving the other tabs untouched.
     */
    private void handleRetryAction() {
        if (mViewPager.getAdapter() == null){
            loadData();
        }else {
            ChildBaseFragment fragment = (ChildBaseFragment) ((PagesAdapter)mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            fragment.update();
        }
    }

    /**
     * Maps the type code to the class the response is parsed into. For any other code it returns
     * what setType stored, which is null if setType was never called.
     */
    public Type getType(){
        Type type = this.type;
        if (mType.equals("euid")){
            type = GetEventsResult.class;
        }else if (mType.equals("tpid")){
            type = GetChannelsResult.class;
        }else if (mType.equals("nvid")){
            type = GetPlacesResult.class;
        }else if (mType.equals("lmid")){
            type = GetArtistsResult.class;
        }
        return type;
    }

    /**
     * The stored value matters only for codes that getType does not list.
     */
    public void setType(Type type) {
        this.type = type;
    }

    private Type type;
}
