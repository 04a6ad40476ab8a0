/*
 * Places list fragment with the same two modes as the event variant: a data URL mode that fetches
 * an "nvid" top list, and a user mode that posts the user id to getFollowingList. The mode depends
 * on which argument the factory stored. getResultType, loadData, error and result branch on
 * whether mUserId is set. Data URL mode passes results and errors on to PlacesFeedFragment.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;

import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.datatypes.GetPlacesResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChildPlaceBaseFragment extends PlacesFeedFragment {


    private static final String USERID = "USERID";


    String mUserId;


    /**
     * Data URL mode; USERID is absent, so mUserId stays null.
     */
    public static ChildPlaceBaseFragment getNewInstance(String dataurl, String label) {
        Bundle argument = new Bundle();
        argument.putString(DATA_URL, dataurl);
        argument.putString(LABEL, label);

        ChildPlaceBaseFragment fragment = new ChildPlaceBaseFragment();
        fragment.setArguments(argument);

        return fragment;

    }

    /**
     * User mode; without DATA_URL, loadData takes the following-list branch.
     */
    public static ChildPlaceBaseFragment getUserEventsNewInstance(String userid, String label) {
        Bundle argument = new Bundle();
        argument.putString(USERID, userid);
        argument.putString(LABEL, label);
        ChildPlaceBaseFragment fragment = new ChildPlaceBaseFragment();
        fragment.setArguments(argument);

        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        if (getArguments() != null) {
            mDataUrl = getArguments().getString(DATA_URL);
            mLabel = getArguments().getString(LABEL);
            mUserId = getArguments().getString(USERID);

        }

    }

    @Override
    protected Type getResultType() {
        return mUserId != null ? GetFollowingEventListResult.class : GetPlacesResult.class;
    }


    /**
     * Builds a GET for the top list when a data URL is set, otherwise a POST with the user id. No
     * analytics events are sent from here.
     */
    protected void loadData(final int code) {
        HashMap map = AppUtils.getApiRequestMap();

        map.put("next", mNext);
        ServiceTask task;
        if (mDataUrl != null) {
            map.put("datalayout", "toplist");
            map.put("datatype", "nvid");
            map.put("1", "1&" + mDataUrl);
            task = new ServiceTask("getInformation", map, getResultType(),
                                   ServiceTask.ServiceReqeustType.GET, code, this);

        } else {
            map.put("type", "nvid");
            map.put("userid", mUserId);
            task = new ServiceTask("getFollowingList", map, getResultType(),
                                   ServiceTask.ServiceReqeustType.POST, code, this);

        }
        task.execute();
        mLoading = true;

        // Unlike the event variant, recommended-topics visibility is left as is here.
        if (code == INITIAL) {
            showProgressLayout();
            RecommendedTopicsView.refreshRecommendedTopics();
        }

    }


    /**
     * In user mode, a failed first load, or a failed refresh with no places listed, shows the
     * no-result panel. Otherwise a message appears and the list stays.
     */
    @Override
    public void error(String error, int requestcode) {
        if (mUserId == null) {
            super.error(error, requestcode);
        } else {

            if (requestcode == INITIAL) {
                showNoResultLayout(error);
            } else if (requestcode == REFRESH && mPlaces.size() == 0) {
                showNoResultLayout(error);
            } else {
                AppUtils.showErrorMessage(error);
                hideNoResultLayout();
            }
            hideProgressLayout();
            hideFooterView();
            hideRefreshLayout();
            mLoading = false;
        }
    }


    @Override
    public void result(Object resultObj, int requestCode) {
        // Clears the loading flag and all spinners first, so both modes leave the list usable,
        // including when the result is null.
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();

        if (mUserId == null) {
            super.result(resultObj, requestCode);

        } else {

            // A null result ends here with the UI already reset.
            if (resultObj == null) {
                return;
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
