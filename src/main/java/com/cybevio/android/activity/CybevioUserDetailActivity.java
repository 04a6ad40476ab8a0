/*
 * Shows a user's profile as a header of profile data and counters above a paged, pull-to-refresh
 * list of that user's activities. The UserInfo arrives as JSON in the launching intent and seeds
 * the header, adapter and menu. onResume and refresh fetch fresh details and rebind the header.
 * Activity pages return through this class's result and error callbacks keyed by request code,
 * with mNext tracking the next page. Follow taps redraw the buttons at once, send the toggle a
 * second later and roll back on failure, and many actions branch on whether the profile is the
 * signed-in user's own.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.adapter.UserActivitiesLogAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetLocalActivityResult;
import com.cybevio.android.datatypes.ToggleFollowPlaceResult;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.EngagedUserContainer;
import com.cybevio.android.widgets.ReportObjectDialog;
import com.cybevio.android.widgets.TopicsContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CybevioUserDetailActivity extends NotificationCompatActivity implements PopupMenu.OnMenuItemClickListener,
        ServiceTask.ServiceResultListener {
    /**
     * PROFILE and REPORT are item ids for the popup menu built in updateMenu. They are separate
     * from the request codes below, even where the values match.
     */
    private static final int PROFILE = 1;
    private static final int REPORT = 2;
    private static final String USER_INFO = "user_info";
    private static final String TAG = CybevioUserDetailActivity.class.getSimpleName();
    UserActivitiesLogAdapter mAdapter;
    /**
     * Backing list shared with the adapter. result clears it for initial and refresh loads,
     * appends for load-more, then notifies the adapter.
     */
    ArrayList<UserActivitiy> mUserAcivities = new ArrayList<>();
    /*
           * Request codes
           */
    final int INITIAL = 0;
    /**
     * loadData passes one of these as the request code. result and error use it to decide whether
     * the list is replaced and whether an empty or failed load shows the no-result layout.
     */
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;
    PopupMenu mPopupMenu;
    View mFooter;
    View mHeaderView;
    boolean mIsGuest;
    /*
        *
        * Local Variables
        */
    int mFollow;
    /*
    *
    * Arguments
    */
    private UserInfo mUserinfo;
    /*
     * Ui Components
     */
    SwipeRefreshLayout mRefreshLayout;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    View mProgressLayout;
    View mNoResultLayout;
    /**
     * Page number sent to the server. setUpVariables sets it to 1, each successful response
     * replaces it, and a value of 0 stops further load-more requests from both the scroll check
     * and loadData.
     */
    private int mNext;
    /**
     * Set when loadData starts a request and cleared in result or error, so scrolling cannot start
     * a second page load while one is pending.
     */
    private boolean mLoading;
    TextView mTvFollow;
    ImageView mIvFollow;
    ImageView mIvMoreOption;
    TextView mTvTitle;
    View mToolBar;
    /**
     * Base toolbar colour read in setUpVariables, which handleScroll blends according to how far
     * the header has scrolled.
     */
    int mColor;
    private View mStatusBarView;
    /**
     * Runs the delayed follow toggle on the looper of the thread that constructs the activity, so
     * the request starts on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Serialises the UserInfo to JSON under USER_INFO. getExtras parses it back with the same key
     * and type, so the two must change together.
     */
    public static Intent createIntent(Context context, UserInfo userinfo) {
        Intent intent = new Intent(context, CybevioUserDetailActivity.class);
        intent.putExtra(USER_INFO, AppUtils.convertToJson(userinfo));
        return intent;
    }

    /**
     * Restores mUserinfo from the intent extra and seeds mFollow from the stored following flag,
     * which the follow logic compares against. Every method that reads mUserinfo needs this to
     * have run first.
     */
    @Override
    void getExtras() {
        mUserinfo = (UserInfo) AppUtils.createFromJson(getIntent().getStringExtra(USER_INFO),
                UserInfo.class);
        mFollow = mUserinfo.getFollowing();
    }

    protected String getId() {
        return mUserinfo.getUserid();
    }

    protected String getType() {
        return mUserinfo.getType();
    }

    /**
     * The container's clicks reach onClick, where ll_topics_container opens the selected-topics
     * screen.
     */
    public void updateRelatedTopicsView(TopicsContainer mTopicContainer, ArrayList<EventTopics> topics) {
        mTopicContainer.update(topics);
        mTopicContainer.setOnClickListener(this);
    }

    /**
     * Inflates the header once and rebinds it on every call, so calls from handleJsonObject update
     * the same view the adapter already holds. The loved-events, followers and following counts
     * are always shown. The comment, chat and rating counts appear only when above zero.
     */
    protected void bindDataToHeader() {
        if (mHeaderView == null) {
            mHeaderView = getLayoutInflater().inflate(R.layout.user_detail_header_layout, null);
        }
        //Set image
        SimpleDraweeView image = (SimpleDraweeView) mHeaderView.findViewById(R.id.sdv_user_image);
        // Without an image nothing is loaded and the view is given a 2:1 aspect ratio.
        if (mUserinfo.getImage() != null) {
            AppUtils.loadImage(image, mUserinfo.getImage().getOriginalimage());
        } else {
            image.setAspectRatio(2.0f);
        }
        // Header views use the activity as click listener, and onClick dispatches by view id.
        image.setOnClickListener(this);
        mTvTitle.setText(mUserinfo.getLabel());
        //Set related topics
        TopicsContainer layout = (TopicsContainer) mHeaderView.findViewById(R.id.ll_topics_container);
        updateRelatedTopicsView(layout, mUserinfo.getTopics());
        layout.setOnClickListener(this);
        findViewById(R.id.iv_more_option).setOnClickListener(this);

        TextView loved_event_count = (TextView) mHeaderView.findViewById(R.id.tv_loved_event_count);
        loved_event_count.setText("" + mUserinfo.getEuidcount());
        mHeaderView.findViewById(R.id.loved_events_view).setOnClickListener(this);
        // Only the value 1 shows the user-events view; any other value hides it.
        if (mUserinfo.getIsOrganiser() == 1) {
            View user_event = mHeaderView.findViewById(R.id.user_events_view);
            user_event.setVisibility(View.VISIBLE);
            user_event.setOnClickListener(this);
        } else {
            mHeaderView.findViewById(R.id.user_events_view).setVisibility(View.GONE);
        }

        TextView follwers_count = (TextView) mHeaderView.findViewById(R.id.tv_followers_count);
        follwers_count.setText("" + mUserinfo.getFollowerscount());
        mHeaderView.findViewById(R.id.followers_view).setOnClickListener(this);


        TextView follweing_count = (TextView) mHeaderView.findViewById(R.id.tv_following_count);
        follweing_count.setText("" + mUserinfo.getFollowingcount());
        mHeaderView.findViewById(R.id.following_view).setOnClickListener(this);


        TextView comment_count = (TextView) mHeaderView.findViewById(R.id.tv_comments_count);
        if (mUserinfo.getCommentcount() > 0) {
            comment_count.setText("" + mUserinfo.getCommentcount());
            comment_count.setVisibility(View.VISIBLE);
        } else {
            comment_count.setVisibility(View.GONE);

        }
        mHeaderView.findViewById(R.id.comment_view).setOnClickListener(this);


        TextView messages_count = (TextView) mHeaderView.findViewById(R.id.tv_user_message_count);
        if (mUserinfo.getChatcount() > 0) {
            messages_count.setText("" + mUserinfo.getChatcount());
            messages_count.setVisibility(View.VISIBLE);
        } else {
            messages_count.setVisibility(View.GONE);

        }
        mHeaderView.findViewById(R.id.message_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.message_view).setVisibility(View.VISIBLE);


        TextView rating_count = (TextView) mHeaderView.findViewById(R.id.tv_user_rating_count);
        if (mUserinfo.getRating() > 0) {
            rating_count.setText(AppUtils.getRatingText(mUserinfo.getRating()));
            rating_count.setVisibility(View.VISIBLE);
        } else {
            rating_count.setVisibility(View.GONE);

        }
        mHeaderView.findViewById(R.id.rating_view).setOnClickListener(this);

        //Engaged users
        EngagedUserContainer container = (EngagedUserContainer) mHeaderView.findViewById(R.id.engaged_user_container);
        container.updateList(mUserinfo.getPeople());
        container.setOnClickListener(this);
        // Redraws the follow buttons from the stored flag, not from mFollow.
        updateFollowing(mUserinfo.getFollowing());
    }

    /**
     * Opens the target of an activity entry, ignoring entries with a null or empty dataurl or with
     * expired equal to 1. Otherwise it URL-encodes the dataurl, posts it to getDataUrlInfo and
     * shows the progress layout until the callback. A resolved intent is started with the entry's
     * label as title.
     */
    private void handleActivityTap(final UserActivitiy activitiy) {
        if (activitiy.getDataurl() != null && !activitiy.getDataurl().isEmpty() && activitiy.getExpired() != 1) {
            HashMap<String, Object> params = AppUtils.getApiRequestMap();
            params.put("dataurl", Uri.encode(activitiy.getDataurl()));
            // This task has its own listener, so its INITIAL request code never reaches the
            // activity's error and result methods.
            ServiceTask task = new ServiceTask("getDataUrlInfo", params, GetDataUrlInfoResult.class,
                    ServiceTask.ServiceReqeustType.POST, INITIAL,
                    new ServiceTask.ServiceResultListener() {
                        @Override
                        public void error(String error, int requestcode) {
                            AppUtils.showErrorMessage(error);
                            hideProgressLayout();
                        }

                        @Override
                        public void result(Object resultObj, int requestCode) {
                            hideProgressLayout();
                            GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                            // Casting null succeeds, so this null check after the cast still
                            // catches a missing response.
                            if (resultObj == null) {
                                AppUtils.showErrorMessage("Some error");
                            } else if (result.getError() != null) {
                                AppUtils.showErrorMessage(result.getError());
                            } else if (result.getData() != null) {
                                Intent intent = AppUtils.createDataurlIntent(result.getData(),
                                        CybevioUserDetailActivity.this);
                                if (result.getData().getDatatype().equals("razorpay") ||
                                        result.getData().getDatatype().equals("payu")) {
                                    // Payment data urls are not opened from here
                                } else {
                                    if (intent != null) {
                                        intent.putExtra("FROM_NOTIFICATION", false);
                                        intent.putExtra("title", activitiy.getLabel());
                                        startActivity(intent);
                                    }
                                }
                            }

                        }
                    });
            task.execute();
            showProgressLayout();
        }
    }

    /**
     * Sets the analytics category before init, so the screen and every tap logged later use
     * "Userdetail".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GA_TAG_CATEGORY = "Userdetail";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_cybevio_user_detail);
    }

    /**
     * Only looks up views. mFooter and mHeaderView are created later, in setUpVariables and
     * bindDataToHeader.
     */
    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_tag_title);
        mToolBar = findViewById(R.id.action_bar);
        mTvFollow = (TextView) findViewById(R.id.tv_follow);
        mIvFollow = (ImageView) findViewById(R.id.iv_follow_icon);
        mIvMoreOption = (ImageView) findViewById(R.id.iv_more_option);
        mStatusBarView = findViewById(R.id.status_bar_view);

    }

    @Override
    void setUpComponents() {
        mTvFollow.setOnClickListener(this);
        mIvFollow.setOnClickListener(this);
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        mIvMoreOption.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });
        AppUtils.setSwipeToRefreshColor(mRefreshLayout);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");
                // Load-more shows the footer spinner first, and result or error hides it again.
                // When nothing is loading, mNext is 0, no refresh runs and the footer still shows,
                // the footer is hidden and the list redrawn.
                if (shouldLoadMore()) {
                    mFooter.setVisibility(View.VISIBLE);
                    loadData(LOAD_MORE_DATA);
                } else if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing() && mFooter.getVisibility()
                        == View.VISIBLE) {
                    mFooter.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, " Dy " + dy);
                // Every scroll step recomputes the toolbar and status bar tint from the header's
                // position.
                handleScroll(dy);
            }
        });
        updateMenu();

    }

    /**
     * Builds a fresh popup anchored at the more-options icon: Edit Profile for the signed-in
     * user's own profile, Report for anyone else. onResume calls it again for the own profile,
     * replacing the previous menu.
     */
    private void updateMenu() {
        mPopupMenu = new PopupMenu(this, findViewById(R.id.iv_more_option));
        if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            mPopupMenu.getMenu().add(Menu.NONE, PROFILE, Menu.NONE, "Edit Profile");
        } else {
            mPopupMenu.getMenu().add(Menu.NONE, REPORT, Menu.NONE, "Report");
        }
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == PROFILE) {
                    Intent intent = UserMetaInformationActivity.createIntent(CybevioUserDetailActivity.this,
                            false);
                    startActivity(intent);
                } else if (item.getItemId() == REPORT) {
                    // Guests get the sign-in prompt instead of the report dialog.
                    if (AppUtils.isGuestUser()) {
                        AppUtils.promptSignIn(CybevioUserDetailActivity.this);
                    } else {
                        makeReportApiCall();
                    }

                }
                return false;
            }
        });
    }

    /**
     * The dialog receives the user's id and type and handles the report itself.
     */
    private void makeReportApiCall() {
        ReportObjectDialog dialog = new ReportObjectDialog(this, mUserinfo.getUserid(), mUserinfo.getType());
        dialog.show();
    }

    /**
     * Tints the toolbar and status bar by how far the header has scrolled up. i is the header's
     * offset above the list top, clamped to 0..300*DPI, and ratio is i over that limit. With DPI 2
     * the limit is 600, so a header top of -150 gives i 150 and ratio 0.25, and any positive top
     * gives 0.
     */
    private void handleScroll(int dy) {
        Logger.log(TAG, "header top " + mHeaderView.getTop());
        int i = -mHeaderView.getTop();
        if (i < 0) {
            i = 0;
        } else if (i > 300 * DeviceConfiguration.DPI) {
            i = 300 * DeviceConfiguration.DPI;
        }
        float ratio = i * 1.0f / (300 * DeviceConfiguration.DPI);
        Logger.log(TAG, "Dy " + i + " ratio " + ratio);
        mStatusBarView.setBackgroundColor(AppUtils.getFilteredColor(mColor, ratio));
        mToolBar.setBackgroundColor(AppUtils.getFilteredColor(mColor, ratio));
    }

    /**
     * Order matters here. bindDataToHeader creates mHeaderView before the adapter takes it as
     * header, and mNext is set to 1 before loadData(INITIAL) reads it. On the signed-in user's own
     * profile both follow views are hidden.
     */
    @Override
    void setUpVariables() {
        bindDataToHeader();
        mNext = 1;
        mAdapter = new UserActivitiesLogAdapter(this, mUserAcivities, new
                UserActivitiesLogAdapter.UserActivitiesLogAdapterListner() {
                    @Override
                    public void onTapped(UserActivitiy activitiy) {
                        handleActivityTap(activitiy);
                    }
                });

        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.GONE);
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mFooter);
        mAdapter.setHeader(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        loadData(INITIAL);
        updateFollowing(mUserinfo.getFollowing());
        mColor = ContextCompat.getColor(this, R.color.event_detail_backgroud);
        if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            findViewById(R.id.tv_follow).setVisibility(View.GONE);
            findViewById(R.id.iv_follow_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Disables the swipe gesture until a callback re-enables it through hideRefreshLayout. It then
     * requests activity page 1 and fresh profile details.
     */
    private void handleRefreshAction() {
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
        getTypeIdDetails();
    }

    /**
     * Posts id and type to getTypeDetails with no result class, and hands the raw response to
     * handleJsonObject, which treats it as a JSONObject. Both callbacks end the refresh spinner.
     */
    protected void getTypeIdDetails() {
        HashMap<String, Object> params = AppUtils.getApiRequestMap();
        params.put("id", getId());
        params.put("type", getType());
        ServiceTask task = new ServiceTask("getTypeDetails", params, null, ServiceTask
                .ServiceReqeustType.POST, INITIAL, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                hideRefreshLayout();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideRefreshLayout();
                handleJsonObject(resultObj);
            }
        });
        task.execute();
    }

    /**
     * A non-null error string is shown and nothing else changes. Otherwise the data object becomes
     * a UserInfo that updates the application's user map. For the own profile, only the counters
     * are copied onto the signed-in user's info; for anyone else, mUserinfo and mFollow are
     * replaced. The header is then rebound. Any exception, such as a response that is not a
     * JSONObject, is only logged.
     */
    private void handleJsonObject(Object resultObj) {
        try {
            JSONObject jsonObject = (JSONObject) resultObj;
            if (JsonUtils.getString(jsonObject, "error") != null) {
                AppUtils.showErrorMessage(JsonUtils.getString(jsonObject, "error"));
            } else {
                UserInfo userInfo = UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject, "data"));
                CybevioApplication.updateUserMap(userInfo);

                if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
                    mUserinfo = AppUtils.getUserInfo();
                    mUserinfo.setCommentcount(userInfo.getCommentcount());
                    mUserinfo.setEuidcount(userInfo.getEuidcount());
                    mUserinfo.setFollowerscount(userInfo.getFollowerscount());
                    mUserinfo.setRating(userInfo.getRating());
                    mUserinfo.setChatcount(userInfo.getChatcount());
                    mUserinfo.setFollowingcount(userInfo.getFollowingcount());
                } else {
                    mUserinfo = userInfo;
                    mFollow = mUserinfo.getFollowing();
                }
                bindDataToHeader();
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    /**
     * True when no load is pending, more pages exist and the last visible row is within five of
     * the end. Example: 10 visible rows starting at position 20 out of 34 items gives 30 >= 29, so
     * a load starts; starting at position 18 gives 28, so it does not.
     */
    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " +
                totalItemCount + "  firstvisibleitem " + firstVisibleItem + " next " + mNext + " mloading " + mLoading);
        return (!mLoading) && (mNext != 0) && (visibleItemCount + firstVisibleItem >= totalItemCount - 5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
        // For the own profile, the shared signed-in user info is reloaded and the menu rebuilt.
        // Profile details are fetched again on every resume.
        if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            mUserinfo = AppUtils.getUserInfo();
            updateMenu();
        }
        getTypeIdDetails();
    }

    /**
     * Refresh always asks for page 1, while initial and load-more send mNext. The signed-in user's
     * own profile uses getUserActivity and other users use getUserFeed. The response reaches this
     * activity's result or error with the same code, and mLoading stays set until then.
     */
    private void loadData(int code) {
        HashMap<String, Object> params = AppUtils.getApiRequestMap();
        params.put("userid", getId());
        params.put("next", code == REFRESH ? 1 : mNext);
        String s = (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) ? "getUserActivity" :
                "getUserFeed";
        ServiceTask task = new ServiceTask(s,
                params, GetLocalActivityResult.class,
                ServiceTask.ServiceReqeustType.GET, code, this);
        task.setApiResponseTimeListener(new ServiceTask.ApiResponseTimeListener() {
            @Override
            public void onResponseTimeCalculated(long time) {
                // Logs the activity API's response time under this screen's category, tagged with
                // the user id.
                GoogleAnalyticsCustom.apiLoaded(GA_TAG_CATEGORY, time,
                        GA_TAG_CATEGORY + "_activity_api", "userid=" + getId());
            }
        });
        task.execute();
        mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    /**
     * Click handler for every view that has the activity as listener. Follow and message taps
     * require a signed-in account; guests get the sign-in prompt instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.ll_topics_container:
                handleSelectedTopicsAction();
                break;
            case R.id.comment_view:
                handleCommentAction();
                break;
            case R.id.rating_view:
                handleReviewAction();
                break;
            case R.id.iv_more_option:
                handleMoreOptionAction();
                break;
            case R.id.tv_follow:
            case R.id.iv_follow_icon:
                if (!AppUtils.isGuestUser()) {
                    handleToggleFollowAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;
            case R.id.followers_view:
                handleFollowersAction();
                break;
            case R.id.sdv_user_image:
                handleImageAction();
                break;
            case R.id.user_events_view:
                handleUserEventAction();
                break;
            case R.id.loved_events_view:
                handleEventsViewAction();
                break;
            case R.id.following_view:
                handleFollowingAction();
                break;
            case R.id.message_view:
                if (!AppUtils.isGuestUser()) {
                    handleMessageViewAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;
            default:
                break;

        }
    }

    private void handleUserEventAction() {
        Intent intent = MyEventActivity.createIntent(this, mUserinfo);
        startActivity(intent);
    }

    private void handleFollowingAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_following", GA_TAG_CATEGORY + "_following_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = UserListActivity.createIntent("" + mUserinfo.getUserid(),
                "following", "Followed by " + mUserinfo.getLabel(),
                mUserinfo.getType(), this);
        startActivity(intent);
    }

    /**
     * On the own profile this opens the conversation list; on another user's profile it opens a
     * private chat with that user.
     */
    private void handleMessageViewAction() {
        if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_chats_list", GA_TAG_CATEGORY + "_chats_list_userid" +
                            "-" + mUserinfo.getUserid());
            Intent intent = MessagesActivity.createIntent(this);
            startActivity(intent);
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_chat", GA_TAG_CATEGORY + "_chat_userid" +
                            "-" + mUserinfo.getUserid());
            Intent intent = PrivateMessagesActivity.createIntent(false, mUserinfo, this);
            startActivity(intent);
        }
    }

    private void handleSelectedTopicsAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_selected_topics", GA_TAG_CATEGORY + "_selected_topics_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = UserSelectedTopics.createIntent(this, mUserinfo.getTopics(),
                "Related topics of " + mUserinfo.getLabel());
        startActivity(intent);

    }

    private void handleEventsViewAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_loved_events", GA_TAG_CATEGORY + "_loved_events_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = EventListActivity.createUserEventListIntent(this,
                "Events loved by " + mUserinfo.getLabel(), mUserinfo.getUserid());
        startActivity(intent);
    }

    private void handleDirectionAction() {

    }

    /**
     * The tap is logged even without an image, but only an existing image opens the preview.
     */
    private void handleImageAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_view_image", GA_TAG_CATEGORY + "_view_image_userid" +
                        "-" + mUserinfo.getUserid());
        if (mUserinfo.getImage() != null) {
            Intent intent = ImagePreviewActivity.createIntent(this, mUserinfo.getImage().getOriginalimage());
            startActivity(intent);
        }
    }

    private void handleFollowersAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_followers", GA_TAG_CATEGORY + "_followers_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = UserListActivity.createIntent("" + mUserinfo.getUserid(),
                "followers", "Followers of " + mUserinfo.getLabel(),
                mUserinfo.getType(), this);
        startActivity(intent);
    }

    private void handleCommentAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_comment", GA_TAG_CATEGORY + "_comment_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = PublicMessageActivity.createIntent(false, mUserinfo, this);
        startActivity(intent);
    }

    /**
     * 0 shows the Follow text and hides the icon, and any other value does the reverse. On the own
     * profile both stay hidden whatever the value.
     */
    protected void updateFollowing(int val) {
        if (val == 0) {
            mTvFollow.setVisibility(View.VISIBLE);
            mIvFollow.setVisibility(View.GONE);
        } else {
            mTvFollow.setVisibility(View.GONE);
            mIvFollow.setVisibility(View.VISIBLE);
        }
        if (mUserinfo.getUserid().equals(AppUtils.getUserInfo().getUserid())) {
            mTvFollow.setVisibility(View.GONE);
            mIvFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Flips mFollow, redraws the buttons and logs followed or unfollowed. A send is scheduled one
     * second later only if the new value differs from the stored flag, and sendToggleFollowRequest
     * checks again when it runs. For example, 0 to 1 schedules a send, and flipping back to 0
     * schedules none; the pending send then sees 0 equal to the stored 0 and sends nothing.
     */
    private void handleToggleFollowAction() {
        if (mFollow == 0) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_followed", GA_TAG_CATEGORY + "_followed_userid" +
                            "-" + mUserinfo.getUserid());
            mFollow = 1;
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_unfollowed", GA_TAG_CATEGORY + "_unfollowed_userid" +
                            "-" + mUserinfo.getUserid());
            mFollow = 0;
        }
        updateFollowing(mFollow);
        if (mUserinfo.getFollowing() != mFollow) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendToggleFollowRequest(mFollow);
                }
            }, 1000);
        }
    }

    /**
     * Posts id and type to toggleFollowEntity. On success the stored flag takes the server's value
     * and the buttons are redrawn from it; mFollow is left as it is.
     */
    private void sendToggleFollowRequest(int follow) {
        if (follow != mUserinfo.getFollowing()) {
            HashMap<String, Object> params = AppUtils.getApiRequestMap();
            params.put("id", "" + mUserinfo.getUserid());
            params.put("type", "" + mUserinfo.getType());
            ServiceTask task = new ServiceTask("toggleFollowEntity", params, ToggleFollowPlaceResult
                    .class, ServiceTask
                    .ServiceReqeustType.POST, INITIAL, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    // On failure mFollow is reset to the stored state and the buttons are redrawn
                    // from it.
                    mFollow = mUserinfo.getFollowing();
                    updateFollowing(mFollow);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    if (resultObj != null) {
                        ToggleFollowPlaceResult result = (ToggleFollowPlaceResult) resultObj;
                        if (result.getError() == null) {
                            mUserinfo.setFollowing(result.getData().getFollowing());
                            updateFollowing(mUserinfo.getFollowing());
                        } else {
                            // An error field, or a null response below, rolls mFollow back to the
                            // stored flag, the same as the error callback does.
                            mFollow = mUserinfo.getFollowing();
                            updateFollowing(mFollow);
                        }
                    } else {
                        mFollow = mUserinfo.getFollowing();
                        updateFollowing(mFollow);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Popup item clicks go to the listener set in updateMenu, not to this method.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    private void handleMoreOptionAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_more_options", GA_TAG_CATEGORY + "_more_options_userid" +
                        "-" + mUserinfo.getUserid());
        mPopupMenu.show();
    }

    private void handleReviewAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_review", GA_TAG_CATEGORY + "_review_userid" +
                        "-" + mUserinfo.getUserid());
        Intent intent = UserReviewsActivity.createIntent("" + mUserinfo.getUserid(),
                mUserinfo.getType(), this, mUserinfo.getReviewcount());
        startActivity(intent);
    }

    private void handleBackAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button_userid" +
                        "-" + mUserinfo.getUserid());
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);
        TextView tv = ((TextView) mNoResultLayout.findViewById(R.id.tv_error_msg));
        tv.setVisibility(View.GONE);
    }

    private void hideNoResultLayout() {
        mNoResultLayout.setVisibility(View.GONE);
    }

    private void hideFooterLayout() {
        mFooter.setVisibility(View.GONE);
    }

    private void showFooterLayout() {
        mFooter.setVisibility(View.VISIBLE);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * An initial failure, or a refresh failure with an empty list, shows the no-result layout. Any
     * other failure shows the message and hides that layout. In every case the spinners and footer
     * are hidden and mLoading is cleared, so a later scroll can retry.
     */
    @Override
    public void error(String error, int requestcode) {
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && mUserAcivities.size() == 0) {
            showNoResultLayout(error);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;
    }

    /**
     * A server error shows a toast and leaves the list unchanged. Data replaces mNext, and initial
     * or refresh codes clear the list before the new page is appended. The views below update only
     * for a non-null response.
     */
    @Override
    public void result(Object resultObj, int requestCode) {
        mLoading = false;
        mLoading = false;
        if (resultObj != null) {
            GetLocalActivityResult result = (GetLocalActivityResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(getApplicationContext(), result.getError());
            } else if (result.getData() != null) {
                mNext = result.getData().getNext();
                if (isInitialRequest(requestCode)) {
                    mUserAcivities.clear();
                }
                if (result.getData().getActivitylist() != null) {
                    mUserAcivities.addAll(result.getData().getActivitylist());
                }
            }
            // An empty list after initial or refresh shows the no-result layout; an empty
            // load-more page keeps the rows already shown.
            if (mUserAcivities.size() == 0 && isInitialRequest(requestCode)) {
                showNoResultLayout("Sorry, No results");
            } else {
                hideNoResultLayout();
            }
            mAdapter.notifyDataSetChanged();
            hideProgressLayout();
            hideRefreshLayout();
            hideFooterView();
        }
    }

    /**
     * Refresh counts as initial because it restarts from page 1 and must replace the list rather
     * than append to it.
     */
    private boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    private void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }
}
