/*
 * Shows a paged, scrolling list of event topics, requested through the base fragment with result
 * type GetChannelsResult and type "tpid". Replies come back through result and error with a
 * request code. An initial request clears the list and scrolls to the top. Each batch is filtered
 * by topic id through mTopicsMap before it is appended to mChannels, the list the adapter
 * displays. A parent can seed the list with setInitList; in that case setupVariables leaves mNext
 * as the parent set it instead of resetting it to 1.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cybevio.android.adapter.NewChannelFeedAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GetChannelsResult;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TopicFeedFragment extends ChildBaseFragment
{


    /**
     * Used as the log tag in the calls below and passed to
     * CybevioApplication.updateEventTopicsMap.
     */
    public static final String TAG = ArtistsFeedFragment.class.getSimpleName();
    protected static final String DATA_URL = "data_url";
    protected static final String LABEL = "label";

    /**
     * Stores the data url and label in the arguments bundle under DATA_URL and LABEL, so they are
     * available again when the fragment is recreated.
     */
    public static TopicFeedFragment getNewInstance(String dataurl, String label)
    {
        Bundle argument = new Bundle();

        argument.putString(DATA_URL, dataurl);
        argument.putString(LABEL, label);

        TopicFeedFragment fragment = new TopicFeedFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Passed to the adapter in setupVariables. Every change made here by addEvents or clearList is
     * followed by notifyDataSetChanged before the screen shows it.
     */
    ArrayList<EventTopics> mChannels = new ArrayList<>();
    NewChannelFeedAdapter mAdapter;
    /**
     * Stays false until the first focus has started an INITIAL load.
     */
    boolean mHasFocused;
    // Ids of topics already in mChannels, used to skip duplicates
    HashMap<String, Boolean> mTopicsMap = new HashMap<>();

    @Override
    protected void setupVariables()
    {

        mAdapter = new NewChannelFeedAdapter((AppCompatActivity)mActivity, mChannels);
        // Also stored in the base class field, so the base class code works on this same adapter.
        super.mAdapter = mAdapter;
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // A seeded list already has mNext set from the server reply, so paging continues after the
        // seeded items rather than restarting at 1.
        if(!mHasInitialList)
        mNext=1;

    }

    protected void onPageFocussed()
    {

        // Before initialization, nothing can be loaded or shown yet.
        if (!mIsInitialized)
            return;

        // On a later focus with, for example, 12 topics already loaded, only the adapter is
        // refreshed. A page that is still empty and not loading is reloaded.
        if (mHasFocused && (mChannels.size() != 0 || mLoading))
            mAdapter.notifyDataSetChanged();
        else
        {
            Logger.log(TAG, "channel on page focused and data loading");

            loadData(INITIAL);

            mHasFocused = true;

        }
    }

    @Override
    protected Type getResultType()
    {
        return GetChannelsResult.class;

    }

    @Override
    protected String getType()
    {
        return "tpid";
    }


    @Override
    public void error(String error, int requestcode)
    {
        // A failed INITIAL load shows the no-result layout with the error. A failed REFRESH of an
        // empty list shows it without the message. Any other failure shows a message and keeps the
        // current items.
        if (requestcode == INITIAL)
            showNoResultLayout(error);
        else if (requestcode == REFRESH && mChannels.size() == 0)
            mNoResultLayout.setVisibility(View.VISIBLE);
        else
        {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode)
    {
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        hideNoResultLayout();


        if (resultObj == null)
        {
            // A null reply to a first request shows the no-result layout as the list header.
            if (isInitialRequest(requestCode))
            {
                mAdapter.setHeader(mNoResultLayout);
                mAdapter.notifyDataSetChanged();
            }
        } else
        {

            GetChannelsResult result = (GetChannelsResult) resultObj;


            if (result.getError() != null)
            {
                AppUtils.showErrorMessage(result.getError());
            } else if (result.getData() != null)
            {


                // The next page cursor is stored even when the list is about to be cleared.
                mNext = result.getData().getNext();

                if (isInitialRequest(requestCode))
                {
                    // The id map is cleared along with the list, so ids from an earlier list do
                    // not block the same topics from coming back.
                    clearList();
                    mRecyclerView.scrollToPosition(0);

                }
                if(result.getData().getResult()!=null)
                        {
                            addEvents(result.getData().getResult());
                    CybevioApplication.updateEventTopicsMap(result.getData().getResult(), TAG);
                }

            }

            // The no-result header appears only after a first request that left the list empty.
            // Otherwise any earlier header is removed.
            if (mChannels.size() == 0 && isInitialRequest(requestCode))
                mAdapter.setHeader(mNoResultLayout);
            else
                mAdapter.setHeader(null);
            hideNoResultLayout();
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Keeps the first item for each id and ignores a null list. For example, batch [a, b, a] with
     * a already stored adds only b.
     */
    private void addEvents(ArrayList<EventTopics> places)
    {

        if (places != null)
            for (int i = 0; i < places.size(); i++) {
                EventTopics event = places.get(i);
                if (mTopicsMap.get(event.getId()) == null) {
                    mChannels.add(event);
                    mTopicsMap.put(event.getId(), true);
                }
            }
    }

    private void clearList()
    {
        mTopicsMap.clear();
        mChannels.clear();
    }

    /**
     * Registers the topics through updateEventTopicsMap, appends them without duplicates, and
     * marks the list as seeded before update runs.
     */
    public void setInitList(ArrayList<EventTopics> result)
    {
        CybevioApplication.updateEventTopicsMap(result, TAG);
        addEvents(result);
        mHasInitialList = true;
        update();
    }

}
