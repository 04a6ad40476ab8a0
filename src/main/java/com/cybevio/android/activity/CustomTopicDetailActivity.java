/*
 * Shows the detail screen for one topic, built from a JSON topic passed in the launching intent
 * and refreshed from a server response, with a header holding its image, follower, comment and
 * rating counts and a follow toggle. The topic is parsed into mTopic in getExtras, and
 * handleJsonObject replaces it with fresh data and rebuilds the header through bindDataToHeader
 * and setupTopic. Taps on the header views send an analytics event and open related screens.
 * Follow taps flip mFollow and the icon at once, then send a delayed POST that is rolled back on
 * failure.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ChannelTopic;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.ToggleFollowPlaceResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.InformationUtils;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomTopicDetailActivity extends CybevioBaseDetailActivity {


    private static final String TAG = CustomTopicDetailActivity.class.getSimpleName();

    /**
     * Intent extra key for a serialized EventTopics; getExtras reads it first and falls back to
     * CHANNEL_INFO.
     */
    private static final String TOPIC_INFO = "topic_info";

    private static final String CHANNEL_INFO = "channel_info";


    boolean                     mIsGuest;

    EventTopics            mTopic;


    TextView                    mTvFollow;

    ImageView                   mIvFollow;

    ImageView                   mIvMoreOption;

    /**
     * Created with the activity, so the delayed follow request is posted to the thread that
     * creates the activity.
     */
    Handler                     mHandler = new Handler();


    /**
     * Stores the channel topic as JSON under CHANNEL_INFO; getExtras later parses that same JSON
     * as an EventTopics.
     */
    public static Intent createIntent (Context context, ChannelTopic channelTopic) {

        final Intent intent = new Intent(context, CustomTopicDetailActivity.class);

        intent.putExtra(CHANNEL_INFO, AppUtils.convertToJson(channelTopic));

        return intent;

    }

    public static Intent createIntent (Context context, EventTopics channelTopic) {

        final Intent intent = new Intent(context, CustomTopicDetailActivity.class);

        intent.putExtra(TOPIC_INFO, AppUtils.convertToJson(channelTopic));

        return intent;

    }


    @Override
    void initializeComponents () {

        // The shown code never reads mIsGuest; the follow tap checks AppUtils.isGuestUser instead.
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);

        // The category is assigned before setScreen and before the superclass step, so both see
        // the value this screen uses.
        GA_TAG_CATEGORY = "Topicdetail";

        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);

        super.initializeComponents();

        mTvFollow    = (TextView) findViewById(R.id.tv_follow);

        mIvFollow    = (ImageView) findViewById(R.id.iv_follow_icon);

        mIvMoreOption = (ImageView) findViewById(R.id.iv_more_option);

    }

    @Override
    void setUpComponents () {

        super.setUpComponents();

        // All three views route to this activity's onClick, which tells them apart by view id.
        mIvMoreOption.setOnClickListener(this);

        mTvFollow.setOnClickListener(this);

        mIvFollow.setOnClickListener(this);

        // The more option icon gets a listener but stays hidden.
        mIvMoreOption.setVisibility(View.GONE);

    }

    @Override
    protected String getId () {
        return mTopic.getId();
    }

    @Override
    protected String getType () {
        return mTopic.getType();
    }

    @Override
    protected void bindDataToHeader () {
        setupTopic();
    }

    /**
     * Expects a JSONObject holding either an "error" string, which is shown to the user, or a
     * "data" object. Any exception, including a failed cast, is only logged, so mTopic and the
     * header keep their earlier values.
     */
    @Override
    protected void handleJsonObject (Object resultObj) {

        try {

            JSONObject jsonObject = (JSONObject) resultObj;

            if(JsonUtils.getString(jsonObject, "error") != null) {
                AppUtils.showErrorMessage(JsonUtils.getString(jsonObject, "error"));
            }
            else {

                mTopic =
                        EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonObject, "data"));

                // Refreshes the follow state from the server copy, so a later toggle compares
                // against fresh data.
                mFollow = mTopic.getFollowing();

                CybevioApplication.updateEventTopic(mTopic);

                bindDataToHeader();

            }

        }
        catch (Exception e) {
            Logger.writeException(e);
        }

    }

    /********************** CUSTOM FUNCTIONS ***************************/


    /**
     * Use to setup all the store views with respective data
     */
    private void setupTopic () {

        // inflate view
        if (mHeaderView == null) {
            // The header is inflated only once; later calls reuse it and only rebind its views.
            mHeaderView = getLayoutInflater().inflate(R.layout.channel_detail_header,
                    null);
        }

        TextView follower = (TextView)
                mHeaderView.findViewById(R.id.tv_followers_count);

        final SimpleDraweeView image =
                (SimpleDraweeView) mHeaderView.findViewById(R.id.sdv_channel_image);


        // With no new image the background URL is used; otherwise the medium size is shown here
        // while the preview opens the original size.
        if (mTopic.getNewimage() == null) {
            AppUtils.loadImage(image, mTopic.getBackgroundurl());
        }
        else {
            AppUtils.loadImage(image, mTopic.getNewimage().getMediumimage());
        }

        image.setOnClickListener(this);

        follower.setText("" + mTopic.getFollowerscount());

        // label
        TextView tag_title = (TextView) findViewById(R.id.tv_tag_title);

        tag_title.setText(mTopic.getLabel());

        updateFollowing(mTopic.getFollowing());

        TextView chatcount = (TextView)
                mHeaderView.findViewById(R.id.tv_comments_count);

        // hide the comment count when there are no comments
        if (mTopic.getCommentcount() > 0) {

            chatcount.setText(mTopic.getCommentcount() + "");

            chatcount.setVisibility(View.VISIBLE);

        }
        else {
            chatcount.setVisibility(View.GONE);
        }

        mHeaderView.findViewById(R.id.comment_view).setOnClickListener(this);

        TextView rating = (TextView)
                mHeaderView.findViewById(R.id.tv_channel_rating);

        // A rating of zero or less hides the label instead of showing a zero rating.
        if (mTopic.getRating() > 0) {

            rating.setText(AppUtils.getRatingText(mTopic.getRating()));

            rating.setVisibility(View.VISIBLE);

        }
        else {
            rating.setVisibility(View.GONE);
        }

        mHeaderView.findViewById(R.id.followers_view).setOnClickListener(this);


        mHeaderView.findViewById(R.id.rating_view).setOnClickListener(this);



        // The more info view is always hidden on this screen, while the events view opens the
        // topic's event list.
        findViewById(R.id.moreinfo_view).setVisibility(View.GONE);

        findViewById(R.id.events_view).setOnClickListener(this);


    }


    /**
     * Shows the follow text when not following, the follow icon otherwise
     */
    protected void updateFollowing (int val) {

        // Only 0 counts as not following; any other value, such as 1, shows the icon.
        if (val == 0) {

            mTvFollow.setVisibility(View.VISIBLE);

            mIvFollow.setVisibility(View.GONE);

        }
        else {

            mTvFollow.setVisibility(View.GONE);

            mIvFollow.setVisibility(View.VISIBLE);

        }

    }


    /********************** OVERRIDDEN FUNCTIONS ***************************/


    @Override
    void getExtras () {

        // getting intent extras; a channel topic carries the same fields under CHANNEL_INFO
        String topic = getIntent().getStringExtra(TOPIC_INFO);
        // Whichever extra createIntent stored is parsed into an EventTopics, so mTopic is set
        // before any getter in this class uses it.
        mTopic = (EventTopics)
                AppUtils.createFromJson(topic != null ? topic : getIntent().getStringExtra(CHANNEL_INFO),
                        EventTopics.class);


        mColor = ContextCompat.getColor(this, R.color.channel_page_color);

        // mFollow starts from the value in the intent and is kept in step with the UI by the
        // toggle methods.
        mFollow = mTopic.getFollowing();

    }

    @Override
    protected void handleBackAction () {
        finish();
    }


    @Override
    public void onClick (View v) {

        // The superclass handles its own clicks first; ids not listed below do nothing more here.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.followers_view:
                handleFollowersAction();
                break;

            case R.id.sdv_channel_image:
                handleImageAction();
                break;

            case R.id.tv_follow:
            case R.id.iv_follow_icon:

                // Guests are asked to sign in instead of toggling, so no follow request is made
                // for them.
                if (!AppUtils.isGuestUser()) {
                    handleToggleFollowAction();
                }
                else {
                    AppUtils.promptSignIn(this);
                }

                break;

            case R.id.iv_more_option:
                handleMoreOptionAction();
                break;

            case R.id.rating_view:
                handleRatingAction();
                break;

            case R.id.comment_view:
                handleCommentAction();
                break;
            case R.id.events_view:
                handleEventViewAction();
                break;

        }

    }

    /********************** CUSTOM FUNCTIONS ***************************/


    private void handleEventViewAction () {

        // register tap event from here
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_related_events", GA_TAG_CATEGORY + "_related_events"
                        + "_tpid-" + mTopic.getId());


        // The list title is the topic label plus " Events", for example "Jazz Events", and the
        // list loads from the topic's data URL.
        Intent intent = EventListActivity.
                createIntent(this, mTopic.getLabel()+" Events", mTopic.getDataurl());

        startActivity(intent);

    }

    /**
     * Use to handle rating action
     */
    private void handleRatingAction () {

        // register tap event from here
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_review", GA_TAG_CATEGORY + "_review"
                        + "_tpid-" + mTopic.getId());

        Intent intent =
                UserReviewsActivity.createIntent(mTopic.getId() + "", mTopic.getType(),
                        this, mTopic.getReviewcount());

        startActivity(intent);

    }


    /**
     * Use to handle followers action
     */
    private void handleFollowersAction () {

        // register tap event from here
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_followers", GA_TAG_CATEGORY + "_followers_tpid-"
                        + mTopic.getId());

        // Opens a follower list for this topic's id and type, titled for example "Followers of
        // Jazz".
        Intent intent = UserListActivity.createIntent(mTopic.getId() + "",
                "followers", "Followers of " +
                        mTopic.getLabel(), mTopic.getType(), this);

        startActivity(intent);

    }


    /**
     * Use to handle comment action
     */
    private void handleCommentAction () {

        // register tap event from here
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_comment", GA_TAG_CATEGORY + "_comment_tpid-"
                        + mTopic.getId());

        // Opens the public messages screen with an object info built from the topic.
        Intent intent =
                PublicMessageActivity.createIntent(
                        false,
                        InformationUtils.
                                createObjectInfo(mTopic),
                        this);

        startActivity(intent);

    }

    /**
     * Use to handle image action
     */
    private void handleImageAction () {

        // register tap event from here
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_view_image", GA_TAG_CATEGORY + "_view_image_tpid-" + mTopic.getId());

        // The preview uses the original image when a new image exists, else the background URL,
        // matching the header's choice of source.
        if (mTopic.getNewimage() == null) {

            Intent intent =
                    ImagePreviewActivity.
                            createIntent(this, mTopic.getBackgroundurl());

            startActivity(intent);

        }
        else {

            Intent intent =
                    ImagePreviewActivity.
                            createIntent(this, mTopic.getNewimage().getOriginalimage());

            startActivity(intent);

        }

    }

    private void handleMoreOptionAction () {

    }


    /**
     * Use to handle toggle follow action
     */
    private void handleToggleFollowAction () {

        // if not follow
        if (mFollow == 0) {

            // register tap event from here
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_followed", GA_TAG_CATEGORY + "_followed_tpid-" + mTopic.getId());

            mFollow = 1;

        }
        else {

            // register tap event from here
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_unfollowed", GA_TAG_CATEGORY + "_unfollowed_tpid-" + mTopic.getId());

            mFollow = 0;

        }


        // The icon changes before any server call, so the user gets feedback at once.
        updateFollowing(mFollow);

        // send the request after a short delay, only if the state actually changed
        if (mTopic.getFollowing() != mFollow) {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run () {

                    // Reads the field when the runnable runs, a second after posting, not the
                    // value at the time of the tap. In the double tap example it passes 0, which
                    // matches the stored state, so makeToggleRequest sends nothing.
                    makeToggleRequest(mFollow);

                }
            }, 1000);

        }

    }


    /**
     * Use to make toggle request to server
     */
    private void makeToggleRequest (final int mFollow) {

        // The parameter shadows the field. A request is made only when the requested value differs
        // from the topic's stored state.
        if (mTopic == null || mFollow != mTopic.getFollowing()) {

            // The stored state is flipped before the POST, so it matches the requested value while
            // the request is in flight.
            toggleFollowing();

            HashMap<String, String> map = AppUtils.getApiRequestMap();

            if (mTopic != null) {
                map.put("id", mTopic.getId() + "");
                map.put("type", mTopic.getType() + "");
            }

            // Posts id and type to toggleFollowEntity and parses the reply as
            // ToggleFollowPlaceResult. The final argument handles both outcomes.
            ServiceTask mFollowUnfollowService = new ServiceTask("toggleFollowEntity",
                    map, ToggleFollowPlaceResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                    new ServiceTask.ServiceResultListener() {
                        @Override
                        public void result (Object resultObj, int requestCode) {

                            // if response is null, return
                            if (resultObj != null) {

                                // convert onject into respective class
                                ToggleFollowPlaceResult result =
                                        (ToggleFollowPlaceResult) resultObj;

                                // error received
                                if (result.getError() != null) {

                                    // Revert the stored state, the field mFollow and the icon.
                                    toggleFollowing();

                                    // 1 - mFollow uses the requested value captured as the
                                    // parameter. Example: a failed follow request with 1 sets the
                                    // field back to 0 and shows the follow text again.
                                    CustomTopicDetailActivity.this.mFollow = 1 - mFollow;

                                    updateFollowing(1 - mFollow);

                                }

                            }

                        }

                        @Override
                        public void error (String error, int requestcode) {

                            // A failed request undoes the change in the same way as an error
                            // reply: stored state, field and icon all return to the previous
                            // value.
                            toggleFollowing();

                            CustomTopicDetailActivity.this.mFollow = 1 - mFollow;

                            updateFollowing(1 - mFollow);

                        }
                    });

            mFollowUnfollowService.execute();

        }

    }


    /**
     * Use to toggle following past on provided current value
     */
    private void toggleFollowing () {

        // Flips between 0 and 1. Any nonzero value counts as following, so it becomes 0.
        if (mTopic != null) {

            mTopic.setFollowing(mTopic.getFollowing() == 0 ? 1 : 0);

        }


    }


}
