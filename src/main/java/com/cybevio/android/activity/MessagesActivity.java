/*
 * Shows the user's private chats page by page. mNext holds the page number to request, mLoading
 * stops overlapping requests, and the request code passed to ServiceTask comes back in the
 * callbacks. The result callback uses that code to decide between replacing and appending to
 * mChats. The adapter shares mChats, so every change is followed by notifyDataSetChanged, with a
 * footer view for page loads and the swipe spinner for the first load and refreshes.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserPrivateChatListAdapter;
import com.cybevio.android.datatypes.GetPrivateChatsResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's private chat inbox, paged from "getPrivateChats". A row opens the chat with
 * that user.
 */
public class MessagesActivity extends SuperActivity implements ServiceTask.ServiceResultListener {

    /**
     * Request codes passed through ServiceTask and returned to result and error. Only
     * LOAD_MORE_DATA appends and uses the footer instead of the swipe spinner.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    UserPrivateChatListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    ArrayList<GetPrivateChatsResult.ChatType> mChats = new ArrayList<>();
    View mFooter;
    TextView mTvNoResult;
    /**
     * The page to request next. It is reset to 1 for the first load and refreshes, then taken from
     * the server's reply, and 0 stops further paging.
     */
    int mNext;
    /**
     * Set when a request starts and cleared in hideLoadingViews, so shouldLoadMore cannot start a
     * second request while one is pending.
     */
    boolean mLoading;

    public static Intent createIntent(Context context) {
        return new Intent(context, MessagesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GA_TAG_CATEGORY = "Messages";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_messages);
    }

    @Override
    void getExtras() {

    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.messages_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messages_swipe_refresh);
        mTvNoResult = (TextView) findViewById(R.id.tv_messages_no_result);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.messages_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        AppUtils.setSwipeToRefreshColor(mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 under REFRESH means the reply replaces the list instead of
                // adding to it.
                mNext = 1;
                loadData(REFRESH);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on scroll state changes, not on every scrolled pixel.
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                }
            }
        });
        // Inflated with no parent, so layout params are set by hand. The footer starts hidden and
        // is given to the adapter in setUpVariables.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter.setVisibility(View.GONE);
    }

    @Override
    void setUpVariables() {
        mAdapter = new UserPrivateChatListAdapter(mChats, this);
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mNext = 1;
        loadData(INITIAL);
    }

    /**
     * Loads the next page when the last visible row is within 5 of the end, nothing is loading
     * and the server reported a next page.
     */
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        // For example, with 20 items, the first visible at 12 and 4 visible, 16 >= 15, so the next
        // page loads.
        return !mLoading && mNext != 0 && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 5;
    }

    private void loadData(int code) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("next", mNext);
        ServiceTask task = new ServiceTask("getPrivateChats", map, GetPrivateChatsResult.class,
                ServiceTask.ServiceReqeustType.GET, code, this);
        task.execute();
        mLoading = true;
        // Loading more shows the list footer, so the swipe spinner is used only for the first page
        // and refreshes.
        if (code != LOAD_MORE_DATA) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    private void hideLoadingViews() {
        mLoading = false;
        mRefreshLayout.setRefreshing(false);
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public void error(String error, int requestCode) {
        // On error the existing rows are kept and the empty message appears only if there are
        // none.
        hideLoadingViews();
        AppUtils.showErrorMessage(error);
        if (mChats.size() == 0) {
            mTvNoResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A first page or refresh replaces the list, a later page is appended. Null rows from the
     * server are left out.
     */
    @Override
    public void result(Object resultObj, int requestCode) {
        hideLoadingViews();
        GetPrivateChatsResult result = (GetPrivateChatsResult) resultObj;
        if (result == null) {
            AppUtils.showErrorMessage("Some error");
        } else if (result.getError() != null) {
            AppUtils.showErrorMessage(result.getError());
        } else if (result.getData() != null) {
            // mNext is updated before the rows, so a later scroll asks for the page the server
            // named, or stops at 0.
            mNext = result.getData().getNext();
            if (requestCode != LOAD_MORE_DATA) {
                mChats.clear();
            }
            if (result.getData().getChatlist() != null) {
                for (GetPrivateChatsResult.ChatType chat : result.getData().getChatlist()) {
                    if (chat != null) {
                        mChats.add(chat);
                    }
                }
            }
        }
        // The empty message follows the list size after every reply, including replies that
        // carried an error.
        mTvNoResult.setVisibility(mChats.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
