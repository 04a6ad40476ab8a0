/*
 * Shows one page of an artist feed: the base class sends requests and calls result or error with a
 * request code, and this class loads the returned artists into a RecyclerView adapter with
 * duplicates removed by id. mArtists and mArtistMap stay in step: every id in the list is also in
 * the map, and clearList empties both. An initial request replaces the list, and other requests
 * append to it. A parent can seed the first page with setInitList and mNext before the page is set
 * up. onPageFocussed then loads on first focus, and again only when the list is empty and no load
 * is running.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cybevio.android.adapter.NewArtistFeedAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ArtistsFeedFragment extends ChildBaseFragment {
    public static final String TAG = ArtistsFeedFragment.class.getSimpleName();
    protected static final String LABEL = "label";

    protected static final String DATA_URL = "data_url";

    /**
     * The adapter gets this same list object in setupVariables, so adding to it and calling
     * notifyDataSetChanged is enough to update the view.
     */
    ArrayList<ArtistType> mArtists = new ArrayList<>();

    NewArtistFeedAdapter mAdapter;

    /**
     * Ids already in mArtists, each mapped to true, so a null lookup means the id has not been
     * seen.
     */
    HashMap<String, Boolean> mArtistMap = new HashMap<>();
    /**
     * False until the first focus, so the first onPageFocussed always starts an INITIAL load, even
     * when setInitList has already filled the list.
     */
    boolean mHasFocused;

    /**
     * Both values go into the argument bundle so they survive the fragment being re-created.
     */
    public static ArtistsFeedFragment getNewInstance(String dataurl, String label) {
        Bundle argument = new Bundle();
        argument.putString(DATA_URL, dataurl);
        argument.putString(LABEL, label);

        ArtistsFeedFragment fragment = new ArtistsFeedFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void setupVariables() {
        mAdapter = new NewArtistFeedAdapter((AppCompatActivity) mActivity, mArtists);
        // Also stored in the base-class field so base code uses this same adapter instance.
        super.mAdapter = mAdapter;
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Paging starts at 1 unless setInitList supplied a first page, in which case the mNext set
        // by the parent is kept.
        if (!mHasInitialList)
            mNext = 1;
    }

    protected void onPageFocussed() {
        if (mIsInitialized) {

            // For example, on a later focus with 5 artists shown, only the adapter is refreshed;
            // with 0 artists and no load running, a new INITIAL load is made.
            if (mHasFocused && (mArtists.size() != 0 || mLoading)) {
                mAdapter.notifyDataSetChanged();

            } else {
                Logger.log(TAG, "artist on page focused and data loading");
                loadData(INITIAL);
                mHasFocused = true;

            }
        }
    }

    @Override
    protected Type getResultType() {
        return GetArtistsResult.class;
    }

    @Override
    protected String getType() {
        return "lmid";
    }

    @Override
    public void error(String error, int requestcode) {
        // A failed initial load shows the no-result layout with the message, and a failed refresh
        // with an empty list just shows that layout; any other failure shows a message and keeps
        // the current items.
        if (requestcode == INITIAL)
            showNoResultLayout(error);
        else {
            if (requestcode == REFRESH && mArtists.size() == 0)
                mNoResultLayout.setVisibility(View.VISIBLE);
            else {
                AppUtils.showErrorMessage(error);

                hideNoResultLayout();
            }

        }
        // In every branch the indicators are hidden and mLoading is reset, so a later focus can
        // start another load.
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;

    }

    @Override
    public void result(Object resultObj, int requestCode) {
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        hideNoResultLayout();
        // A null result leaves the list unchanged; after an initial request the no-result layout
        // is added as the adapter header.
        if (resultObj == null) {
            if (isInitialRequest(requestCode)) {
                mAdapter.setHeader(mNoResultLayout);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            GetArtistsResult result = (GetArtistsResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else if (result.getData() != null) {
                // mNext is taken from each successful response before items are added, so the next
                // page continues from the value the server returned.
                mNext = result.getData().getNext();
                if (isInitialRequest(requestCode)) {
                    // Clearing the id map along with the list lets the same ids be added again
                    // when the first page is reloaded.
                    clearList();
                    mRecyclerView.scrollToPosition(0);

                }
                if (result.getData().getResult() != null) {
                    addEvents(result.getData().getResult());
                    CybevioApplication.updateArtistMap(result.getData().getResult(), TAG);
                }


            }

            // When an initial request returns no artists, the no-result layout becomes the list
            // header; in every other case the header is removed.
            if (mArtists.size() == 0 && isInitialRequest(requestCode)) {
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

    // Adds only artists whose id has not been seen yet
    private void addEvents(ArrayList<ArtistType> places) {

        if (places != null) {
            for (int i = 0; i < places.size(); i++) {
                ArtistType event = places.get(i);
                // For example, with ids a and b already listed, a page of b and c adds only c.
                if (mArtistMap.get(event.getId()) == null) {
                    mArtists.add(event);
                    mArtistMap.put(event.getId(), true);
                }
            }
        }

    }

    private void clearList() {
        mArtistMap.clear();
        mArtists.clear();
    }

    public void setInitList(ArrayList<ArtistType> result) {


        // These artists are entered into mArtistMap, so addEvents counts their ids as
        // seen. Setting mHasInitialList stops setupVariables from resetting mNext.
        CybevioApplication.updateArtistMap(result, TAG);
        addEvents(result);
        mHasInitialList = true;
        update();
    }
}
