/*
 * Event list fragment that works in one of two modes, chosen by its factory method: a data URL
 * mode that fetches a top list of events, and a user mode that fetches the events a given user
 * follows. The mode is fixed by which argument is present, and getResultType, loadData, error and
 * result all branch on it. Data URL mode defers error and result handling to EventFeedFragment.
 * User mode parses GetFollowingEventListResult itself, pages with the returned next value and
 * shows a no-result header when the first page is empty.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.GetEventsResult;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChildEventBaseFragment extends EventFeedFragment {


    private static final String USERID = "USERID";


    String mUserId;


    /**
     * Data URL mode; USERID is absent, so mUserId stays null.
     */
    public static ChildEventBaseFragment getNewInstance(String dataurl, String label) {
        Bundle argument = new Bundle();
        argument.putString(DATA_URL, dataurl);
        argument.putString(LABEL, label);

        ChildEventBaseFragment fragment = new ChildEventBaseFragment();
        fragment.setArguments(argument);

        return fragment;

    }

    /**
     * User mode; with DATA_URL absent, loadData takes the following-list branch.
     */
    public static ChildEventBaseFragment getUserEventsNewInstance(String userid, String label) {
        Bundle argument = new Bundle();
        argument.putString(USERID, userid);
        argument.putString(LABEL, label);
        ChildEventBaseFragment fragment = new ChildEventBaseFragment();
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
        return mUserId != null ? GetFollowingEventListResult.class : GetEventsResult.class;
    }


    /**
     * Replaces the base request. With a data URL it is a GET for the "euid" top list; otherwise it
     * is a POST of the user id to getFollowingList. Unlike the base version, no analytics or
     * response-time reports are sent.
     */
    protected void loadData(final int code) {
        HashMap map = AppUtils.getApiRequestMap();

        ServiceTask task;

        map.put("next", mNext);
        if (mDataUrl != null) {
            map.put("datalayout", "toplist");
            map.put("datatype", "euid");
            map.put("1", "1&" + mDataUrl);
            task = new ServiceTask("getInformation", map, getResultType(),
                                   ServiceTask.ServiceReqeustType.GET, code, this);

        } else {
            map.put("type", "euid");
            map.put("userid", mUserId);
            task = new ServiceTask("getFollowingList", map, getResultType(),
                                   ServiceTask.ServiceReqeustType.POST, code, this);

        }
        task.execute();
        mLoading = true;

        if (code == INITIAL) {
            showProgressLayout();
            RecommendedTopicsView.refreshRecommendedTopics();
            mRecommendedTopics.setVisibility(View.GONE);

        }

    }

    /**
     * In user mode, a failed first load, or a failed refresh that leaves the list empty, shows the
     * no-result panel. Other failures show a message and keep the current list visible.
     */
    @Override
    public void error(String error, int requestcode) {
        if (mUserId == null) {
            super.error(error, requestcode);
        } else {

            if (requestcode == INITIAL) {
                showNoResultLayout(error);
            } else if (requestcode == REFRESH && mEvents.size() == 0) {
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
        // The loading state and spinners are reset before branching, so both modes clear them,
        // even when a user-mode result is null and returns early.
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();

        if (mUserId == null) {
            super.result(resultObj, requestCode);

        } else {

            if (resultObj == null) {
                return;
            }
            GetFollowingEventListResult result = (GetFollowingEventListResult) resultObj;

            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else {
                if (null != result.getData()) {
                    mNext = result.getData().getNext();
                    // INITIAL and REFRESH replace the list, so it is cleared before adding; a
                    // load-more appends.
                    if (isInitialRequest(requestCode)) {

                        clearList();
                    }

                    if (result.getData().getFollowinglist() != null) {
                        addEvents(result.getData().getFollowinglist());

                        CybevioApplication.updateObjectMap(result.getData().getFollowinglist(), TAG);

                    }

                }
            }
            // An empty list after a first load or refresh puts the no-result view in the adapter
            // header; any other case removes the header.
            if (mEvents.size() == 0 && isInitialRequest(requestCode)) {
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

}
