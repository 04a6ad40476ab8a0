/*
 * Shows a paged list of events in a RecyclerView, with no event appearing twice. mEvents and
 * mEventListMap are kept in step, since addEvents appends to both and clearList empties both. The
 * first load is deferred until onPageFocussed is called. A parent can instead seed the first page
 * through setInitList. The error and result callbacks reset the loading indicators, merge incoming
 * pages and decide when the no-result header is shown.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cybevio.android.adapter.NewEventFeedAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.GetEventsResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class EventFeedFragment extends ChildBaseFragment {
    protected static final String DATA_URL = "data_url";
    protected static final String LABEL = "label";
    public static final String TAG = EventFeedFragment.class.getSimpleName();
    ArrayList<ObjectType> mEvents = new ArrayList<>();
    /**
     * This field has the same name as the parent's adapter field. setupVariables assigns both so
     * the parent and this class work on the same adapter.
     */
    NewEventFeedAdapter mAdapter;
    /**
     * Set after the first load is started, or when the list is seeded. onPageFocussed uses it to
     * avoid reloading a page that already has data.
     */
    boolean mHasFocused;
    /**
     * Maps each event's euid to true. It is used only as a set for de-duplication.
     */
    HashMap<String, Boolean> mEventListMap = new HashMap<>();


    public static EventFeedFragment getNewInstance(String dataurl, String label) {
        Bundle b = new Bundle();
        b.putString(DATA_URL, dataurl);
        b.putString(LABEL, label);
        EventFeedFragment fragment = new EventFeedFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void setupVariables() {
        mAdapter = new NewEventFeedAdapter((AppCompatActivity) mActivity, mEvents);
        // The parent's adapter field must point at the same instance, or parent code would act on
        // a different adapter than the one attached to mRecyclerView.
        super.mAdapter = mAdapter;
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Without a seeded list, paging starts from 1. If a list was seeded but arrived empty, the
        // no-result header is shown straight away, because no load will follow to show it.
        if (!mHasInitialList) {
            mNext = 1;
        } else if (mEvents.size() == 0) {
            mAdapter.setHeader(mNoResultLayout);
            mAdapter.notifyDataSetChanged();
        }

    }


    protected void onPageFocussed() {
        if (mIsInitialized) {
            // A page that has been focused before and either holds events or is mid-load only
            // redraws. Otherwise it starts an initial load. For example, a seeded page with 10
            // events just redraws, while a focused page that ended with 0 events and is not
            // loading fetches again.
            if (mHasFocused && (mEvents.size() != 0 || mLoading)) {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

            } else {
                Logger.log(TAG, "events on page focused and data loading");
                loadData(INITIAL);
                mHasFocused = true;
            }
            // The recommended-topics view is registered for updates on every focus once the
            // fragment is initialized, whichever branch ran above.
            if (mRecommendedTopics != null && mActivity != null) {
                mRecommendedTopics.registerForUpdate(mActivity,mRecommendedTopics);
            }
        }
    }


    @Override
    protected Type getResultType() {
        return GetEventsResult.class;
    }

    @Override
    protected String getType() {
        return "euid";
    }

    @Override
    public void error(String error, int requestcode) {
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode != 1 || mEvents.size() != 0) {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestcode) {
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        hideNoResultLayout();
        // A null response adds the no-result header only on an initial request. A null page
        // response leaves the current list untouched.
        if (resultObj == null) {
            if (isInitialRequest(requestcode)) {
                mAdapter.setHeader(mNoResultLayout);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            GetEventsResult result = (GetEventsResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else {
                if (result.getData() != null) {
                    // The next cursor is stored before any clearing, so the following page request
                    // continues from this response.
                    mNext = result.getData().getNext();
                    if (isInitialRequest(requestcode)) {
                        // An initial request replaces rather than appends, so the list is scrolled
                        // to the top and emptied before the new results are added.
                        mRecyclerView.scrollToPosition(0);
                        clearList();
                    }
                    if (result.getData().getResult() != null) {
                        addEvents(result.getData().getResult());
                        CybevioApplication.updateObjectMap(result.getData().getResult(), TAG);
                    }
                }
            }
            // The header is chosen from the list after merging. An initial request that produced
            // no events shows the no-result layout; every other outcome removes the header.
            if (mEvents.size() == 0 && isInitialRequest(requestcode)) {
                mNoResultLayout.setVisibility(View.VISIBLE);
                mAdapter.setHeader(mNoResultLayout);
            } else {
                mAdapter.setHeader(null);
                mNoResultLayout.setVisibility(View.GONE);
            }
            hideNoResultLayout();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends only events whose euid is not yet in mEventListMap, which also drops repeats within
     * one batch. With [A, B] already listed and [B, C] arriving, only C is added. A null batch is
     * ignored.
     */
    protected void addEvents(ArrayList<ObjectType> result) {
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                ObjectType event = result.get(i);
                if (mEventListMap.get(event.getEuid()) == null) {
                    mEvents.add(event);
                    mEventListMap.put(event.getEuid(), true);
                }
            }
        }
    }

    protected void clearList() {
        mEventListMap.clear();
        mEvents.clear();
    }

    /**
     * Seeds the list before the first focus. The list is appended, not cleared. mHasFocused is set
     * so that onPageFocussed on a non-empty seeded page redraws instead of fetching the first page
     * again. The events are also pushed into CybevioApplication's object map, as live results are.
     */
    public void setInitList(ArrayList<ObjectType> result) {
        CybevioApplication.updateObjectMap(result, TAG);
        addEvents(result);
        mHasInitialList = true;
        mHasFocused = true;
        update();
    }


}
