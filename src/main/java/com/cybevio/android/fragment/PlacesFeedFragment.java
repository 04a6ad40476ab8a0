/*
 * Shows a paged list of places in a RecyclerView, keyed by place id so none appears twice. Its
 * structure matches the event feed: setupVariables wires the adapter, onPageFocussed starts the
 * first load, and result merges pages and manages the no-result header. setInitList lets a parent
 * seed data. mPlaces and mPlacesMap are kept in step, since addEvents appends to both and
 * clearList empties both.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cybevio.android.adapter.NewPlacesFeedAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.GetPlacesResult;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PlacesFeedFragment extends ChildBaseFragment {
    protected static final String DATA_URL = "data_url";
    protected static final String LABEL = "label";
    public static final String TAG = PlacesFeedFragment.class.getSimpleName();
    ArrayList<PlaceType> mPlaces = new ArrayList<>();
    NewPlacesFeedAdapter mAdapter;
    boolean mHasFocused;
    /**
     * Maps each place id to true. It is used only as a set for de-duplication.
     */
    HashMap<String, Boolean> mPlacesMap = new HashMap<>();


    public static PlacesFeedFragment getNewInstance(String dataurl, String label) {
        Bundle b = new Bundle();
        b.putString(DATA_URL, dataurl);
        b.putString(LABEL, label);
        PlacesFeedFragment fragment = new PlacesFeedFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void setupVariables() {

        mAdapter = new NewPlacesFeedAdapter((AppCompatActivity) mActivity, mPlaces);
        // The parent's adapter field is pointed at the same instance so parent code acts on the
        // adapter attached to the list.
        super.mAdapter = mAdapter;

        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Without a seeded list, paging starts from 1. Unlike the event feed, an empty seeded list
        // adds no header here.
        if (!mHasInitialList) {
            mNext = 1;
        }

    }


    protected void onPageFocussed() {
        if (mIsInitialized) {
            // The page only redraws when it has been focused before and either holds places or is
            // mid-load. setInitList does not set mHasFocused, so even a seeded page starts an
            // initial load on its first focus.
            if (mHasFocused && (mPlaces.size() != 0 || mLoading)) {
                mAdapter.notifyDataSetChanged();
            } else {
                Logger.log(TAG, "places on page focused and data loading");
                loadData(INITIAL);
                mHasFocused = true;
            }
        }
    }


    @Override
    protected Type getResultType() {
        return GetPlacesResult.class;
    }

    @Override
    protected String getType() {
        // The "nvid" type marks requests as ones for places.
        return "nvid";
    }

    @Override
    public void error(String error, int requestcode) {
        // An error on the first load, or on a refresh while the list is empty, shows the no-result
        // layout with the message. Any other error shows the message and keeps the current list.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && mPlaces.size() == 0) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        // These steps run in every case, so the indicators are cleared and mLoading is reset.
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
        // A null response adds the no-result header only for an initial request. Paging responses
        // that are null change nothing.
        if (resultObj == null) {
            if (isInitialRequest(requestcode)) {
                mAdapter.setHeader(mNoResultLayout);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            GetPlacesResult result = (GetPlacesResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else {
                if (result.getData() != null) {
                    // The cursor is saved first, so the next page request continues from this
                    // response.
                    mNext = result.getData().getNext();
                    if (isInitialRequest(requestcode)) {
                        // An initial request empties the list before adding, so results replace
                        // the old ones rather than append to them.
                        clearList();
                        mRecyclerView.scrollToPosition(0);
                    }
                    if (result.getData().getResult() != null) {
                        addEvents(result.getData().getResult());
                        // New places are also pushed into CybevioApplication's place map, tagged
                        // with this class's TAG.
                        CybevioApplication.updatePlaceMap(result.getData().getResult(), TAG);
                    }
                }
            }
            // After merging, an initial request with no places shows the no-result header. Every
            // other outcome removes it.
            if (mPlaces.size() == 0 && isInitialRequest(requestcode)) {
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
     * Adds only places whose id is not yet recorded, which also drops repeats inside one batch.
     * With [P1] listed and [P1, P2] arriving, only P2 is added. A null batch is ignored.
     */
    private void addEvents(ArrayList<PlaceType> result) {
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                PlaceType event = result.get(i);
                if (mPlacesMap.get(event.getId()) == null) {
                    mPlaces.add(event);
                    mPlacesMap.put(event.getId(), true);
                }
            }
        }
    }

    private void clearList() {
        mPlacesMap.clear();
        mPlaces.clear();
    }

    /**
     * Appends the given places, records them in the application's place map and marks the list as
     * seeded, so setupVariables keeps the current cursor instead of resetting mNext to 1.
     */
    public void setInitList(ArrayList<PlaceType> result) {
        CybevioApplication.updatePlaceMap(result, TAG);
        addEvents(result);
        mHasInitialList = true;
        update();
    }

}
