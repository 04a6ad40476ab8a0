/*
 * Shows one tab of a topic feed, filled either from a top-list data URL or from a user's followed
 * topics, depending on which factory built it. Each factory stores only one of the "data_url" or
 * "USERID" arguments. onCreate reads both back, and from then on a non-null mUserId selects the
 * followed-list result type, the POST request and this class's own error and result handling. In
 * data-URL mode, handling falls to the parent. loadData passes this fragment to a ServiceTask as
 * its callback target, and the task reports back through error or result with the same request
 * code.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;

import com.cybevio.android.datatypes.GetChannelsResult;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChildTopicBaseFragment extends TopicFeedFragment {
    private static final String USERID = "USERID";
    String mUserId;

    public static ChildTopicBaseFragment
    getNewInstance(String dataurl, String label) {
        Bundle b = new Bundle();
        b.putString("data_url", dataurl);
        b.putString("label", label);
        ChildTopicBaseFragment fragment = new ChildTopicBaseFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public static ChildTopicBaseFragment getUserEventsNewInstance(String mUserId, String label) {
        Bundle b = new Bundle();
        b.putString(USERID, mUserId);
        b.putString("label", label);
        ChildTopicBaseFragment fragment = new ChildTopicBaseFragment();
        fragment.setArguments(b);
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
        // The mode comes from which argument was set. getUserEventsNewInstance("u1", "ALL") leaves
        // mUserId as "u1", so responses are parsed as GetFollowingEventListResult. getNewInstance
        // leaves mUserId null, so GetChannelsResult is used.
        return mUserId != null ? GetFollowingEventListResult.class : GetChannelsResult.class;
    }

    @Override
    protected void loadData(final int requestcode) {
        HashMap hashMap = AppUtils.getApiRequestMap();
        // mNext is the paging cursor kept by the parent; each load sends the current value.
        hashMap.put("next", mNext);
        ServiceTask.ServiceReqeustType requestType = null;
        String method = null;
        if (mDataUrl != null) {
            hashMap.put("datalayout", "toplist");
            hashMap.put("datatype", "tpid");
            // The data URL is sent under the key "1", prefixed with "1&". A URL of "a=b" is sent
            // as "1&a=b".
            hashMap.put("1", "1&" + mDataUrl);
            method = "getInformation";
            requestType = ServiceTask.ServiceReqeustType.GET;
        } else {
            hashMap.put("type", "tpid");
            requestType = ServiceTask.ServiceReqeustType.POST;
            hashMap.put("userid", mUserId);
            method = "getFollowingList";
        }
        ServiceTask getChannels = new ServiceTask(method, hashMap, getResultType(), requestType, requestcode,
                this);
        getChannels.execute();
        // mLoading is raised once the task has started. The error and result callbacks clear it
        // again.
        mLoading = true;
        // Only the first load shows the full-screen progress layout and refreshes the recommended
        // topics. Paging and refresh requests skip both.
        if (requestcode == INITIAL) {
            showProgressLayout();
            RecommendedTopicsView.refreshRecommendedTopics();
        }
    }

    @Override
    public void error(String error, int requestcode) {
        // In data-URL mode the parent handles errors. The branches below apply only to the
        // followed-list mode.
        if (mUserId == null) {
            super.error(error, requestcode);
        } else {
            // An error on the first load, or on a refresh while mChannels is still empty, replaces
            // the list with the no-result layout carrying the message. In any other case the
            // message is shown and the existing list stays visible.
            if (requestcode == INITIAL) {
                showNoResultLayout(error);
            } else if (requestcode == REFRESH && mChannels.size() == 0) {
                showNoResultLayout(error);
            } else {
                AppUtils.showErrorMessage(error);
                hideNoResultLayout();
            }
            // These steps run after every branch, so the progress, footer and pull-to-refresh
            // indicators are cleared and mLoading is reset whichever case occurred.
            hideProgressLayout();
            hideFooterView();
            hideRefreshLayout();
            mLoading = false;
        }
    }

    @Override
    public void result(Object resultObj, int requestcode) {
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();
        // Spinners and mLoading are reset before the mode check, so both modes clear them. In
        // followed mode a non-null response only triggers an adapter refresh; it is not parsed
        // here.
        if (mUserId == null) {
            super.result(resultObj, requestcode);
        } else if (resultObj != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
