/*
 * An artists feed page with two modes, chosen by the factory that creates it. In data-url mode it
 * GETs the "lmid" top list from getInformation and parses GetArtistsResult. In user mode, with a
 * user id and no data url, it POSTs to getFollowingList and parses GetFollowingEventListResult.
 * onCreate reads both keys; loadData then branches on mDataUrl, while getResultType, error and
 * result branch on mUserId and defer to ArtistsFeedFragment in data-url mode.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;

import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Same as the ArtistsFeedFragment. Difference being, when the fragment is used to show user following artists, then the key mDataUrl will not be there. The result type will
 * also be different.
 */
public class ChildArtistsBaseFragment extends ArtistsFeedFragment {

    /**
     * Null in data-url mode; when set, it switches the result type, the request and the error
     * handling to user mode.
     */
    String mUserId;
    private static final String USERID = "USERID";
    
    public static ChildArtistsBaseFragment getNewInstance(String dataUrl, String label) {
        Bundle argument = new Bundle();
        argument.putString("data_url", dataUrl);
        argument.putString("label", label);
        ChildArtistsBaseFragment fragment = new ChildArtistsBaseFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Stores no data url, so loadData takes the getFollowingList branch.
     */
    public static ChildArtistsBaseFragment getUserEventsNewInstance(String userId, String label) {
        Bundle argument = new Bundle();
        argument.putString(USERID, userId);
        argument.putString("label", label);
        ChildArtistsBaseFragment fragment = new ChildArtistsBaseFragment();
        fragment.setArguments(argument);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        if (getArguments() != null) {
            mDataUrl = getArguments().getString("data_url");
            mLabel = getArguments().getString("label");
            mUserId = getArguments().getString(USERID);
        }

    }
    
    @Override
    protected Type getResultType() {
        Type type = GetArtistsResult.class;
        if (mUserId != null){
            type = GetFollowingEventListResult.class;
        }
        return type;
    }
    
    /**
     * The paging cursor mNext is sent in both modes.
     */
    @Override
    protected void loadData(int lastVisibleItem) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("next", mNext);
        String method;
        ServiceTask.ServiceReqeustType requestType;
        if (mDataUrl != null) {
            map.put("datalayout","toplist");
            map.put("datatype", "lmid");
            map.put("1", "1&" + mDataUrl);
            method = "getInformation";
            requestType = ServiceTask.ServiceReqeustType.GET;
        }else {
            map.put("type","lmid");
            requestType = ServiceTask.ServiceReqeustType.POST;
            map.put("userid",mUserId);
            method = "getFollowingList";
        }
        ServiceTask getEvents = new ServiceTask(method, map, getResultType(), requestType, lastVisibleItem, this);
        getEvents.execute();
        mLoading = true;
        // Progress and the recommended-topics refresh happen only for the first page
        // (lastVisibleItem 0). Later loads pass the last visible position, which also serves as
        // the request code.
        if (lastVisibleItem == 0){
            showProgressLayout();
            RecommendedTopicsView.refreshRecommendedTopics();
        }
    }

    @Override
    public void error(String error, int requestcode) {
        if (mUserId == null){
            super.error(error, requestcode);
        }else {
            // In user mode, an INITIAL failure shows the message panel. A REFRESH failure shows it
            // only if no artists are loaded yet, and otherwise shows the error while keeping the
            // list. Any other code, such as a paging load, shows only the error.
            if (requestcode == INITIAL) {
                showNoResultLayout(error);
            } else if (requestcode == REFRESH) {
                if (mArtists.size() == 0) {
                    showNoResultLayout(error);
                } else {
                    AppUtils.showErrorMessage(error);
                    hideNoResultLayout();
                }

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
        // The flags and indicators are reset before delegating, so both modes end with loading
        // cleared. In user mode the parsed result is not read here; only the adapter is notified
        // when the result is non-null.
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        if (mUserId == null){
            super.result(resultObj, requestCode);
        }else {
            if (resultObj != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
