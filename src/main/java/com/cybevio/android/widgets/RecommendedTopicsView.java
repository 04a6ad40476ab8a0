/*
 * Builds a footer listing recommended topics the user does not yet follow, each with a preview
 * image, a name that opens details and a Follow button. The topic list, activity, refreshed view
 * and shown-topics map are static and shared by every instance. updateRecommendedTopics pushes a
 * new list to the view registered through registerForUpdate, which must also run before clicks,
 * since the handlers use the static activity. Following a topic collapses its row, drops it from
 * the list and posts toggleFollowEntity; failure restores the topic, and success may append new
 * recommendations.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CustomTopicDetailActivity;
import com.cybevio.android.activity.ImagePreviewActivity;
import com.cybevio.android.activity.SelectTopicActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.ToggleFollowEntityResult;
import com.cybevio.android.datatypes.TopicSugesstionResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.utils.StartActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendedTopicsView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = RecommendedTopicsView.class.getSimpleName();
    public static ArrayList<EventTopics> mRecommendedTopics;
    static Activity mActivity;
    static RecommendedTopicsView mCurrentView;

    public static int mSizeOfOneDp;

    /**
     * Keyed by topic dataurl: true once a row was built for the topic, false when it was skipped
     * as already followed; a missing key marks a topic not yet seen.
     */
    private static HashMap<String,Boolean> map = new HashMap<>();

    public RecommendedTopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The list is always emptied; with null input it stays empty and the registered view is not
     * rebuilt.
     */
    public static void updateRecommendedTopics(ArrayList<EventTopics> topics) {
        if (mRecommendedTopics == null) {
            mRecommendedTopics = new ArrayList<>();
        }
        mRecommendedTopics.clear();
        if (topics != null) {
            mRecommendedTopics.addAll(topics);
            Logger.log(TAG,"current view is " + mCurrentView);
            if (mCurrentView != null) {
                mCurrentView.updateView();
            }
        }
    }



    public void registerForUpdate(Activity activity, RecommendedTopicsView currentView) {
        mActivity = activity;
        mCurrentView = currentView;
        // Computes the pixel size used for row backgrounds before updateView rebuilds the rows
        // with it.
        mSizeOfOneDp = AppUtils.convertDpToPixel(activity, 1);
        updateView();
    }

    private void handleTopicImageAction(View view) {
         EventTopics mTopic;
        mTopic = (EventTopics) view.getTag();
        // Opens the preview of the background URL of the topic stored in the image's tag.
        Intent intent = ImagePreviewActivity.createIntent(mActivity,  mTopic.getBackgroundurl());
        mActivity.startActivity(intent);
    }

    private void addView(EventTopics topic, LinearLayout mTopicsSuggestionLayout) {
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_sugesstion_item_layout, null);
        SimpleDraweeView mIvTopicImage = (SimpleDraweeView) v.findViewById(R.id.iv_topic_image);
        mIvTopicImage.setOnClickListener(this);
        mIvTopicImage.setTag(topic);

        AppUtils.loadImage(mIvTopicImage,topic.getBackgroundurl());

        TextView topic_name = (TextView) v.findViewById(R.id.tv_topic_name);
        topic_name.setText(topic.getLabel());

        TextView button = (TextView) v.findViewById(R.id.btn_follow);
        button.setText("Follow");

        Holder holder = new Holder();

        holder.parent = v;

        holder.id = topic.getId();

        holder.topic = topic;

        // Tags route clicks: the image and the name carry the topic, the button carries a Holder
        // with its row, and the row carries the topic id.
        button.setTag(holder);
        topic_name.setTag(topic);
        topic_name.setOnClickListener(this);

        // Background sizes are multiples of mSizeOfOneDp, which stays 0 until registerForUpdate
        // sets it.
        AppUtils.setBackground(topic_name, AppUtils.getStateListDrawable(0, 0, 0, -1, mSizeOfOneDp));

        AppUtils.setBackground(button, AppUtils.getStateListDrawable(-536870913, -1, mSizeOfOneDp * 20, 0, 0));

        button.setOnClickListener(this);
        v.setTag(topic.getId());

        mTopicsSuggestionLayout.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void init(Context context) {
        removeAllViews();

        View view = inflate(context, R.layout.recommended_topics_layout, null);

        View followmore = view.findViewById(R.id.follow_more);

        followmore.setOnClickListener(this);

        ImageView bgImageView = (ImageView) view.findViewById(R.id.iv_recommended_topics_bg);

        ReviewView rview = (ReviewView) view.findViewById(R.id.review_view);

        rview.setScreenName("FOOTER");

        AppUtils.setRandomImage(bgImageView, context);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Builds rows from the static list, which may still be null here, leaving the container
        // empty.
        updateView();
    }

    public void updateView() {
        // This local shadows the static field and refers to the topics container, not the
        // registered view.
        LinearLayout mCurrentView = (LinearLayout) findViewById(R.id.topics_container);
        mCurrentView.removeAllViews();
        for (int i = 0; mRecommendedTopics != null && i < mRecommendedTopics.size(); i++) {
            EventTopics topic = mRecommendedTopics.get(i);
            // Following status is read from the application's topic map by id, not from the list
            // entry, so each recommended id must be present there.
            EventTopics topic1 = (EventTopics) CybevioApplication.getEventTopicsMap().get(topic.getId());
            if (topic1.getFollowing() == 1) {
                map.put(topic1.getDataurl(),false);
            } else {
                map.put(topic1.getDataurl(),true);
                addView(topic1, mCurrentView);
            }
        }

        ReviewView view = (ReviewView) findViewById(R.id.review_view);
        view.updateReview();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_more:
                handleFollowMoreAction();
                break;
            case R.id.iv_topic_image:
                handleTopicImageAction(v);
                break;
            case R.id.tv_topic_name:
                openTopic(v);
                break;
            case R.id.btn_follow:
                // Guest users are asked to sign in instead of following.
                if (AppUtils.isGuestUser() == false) {
                    handleFollow(v);
                } else {
                    AppUtils.promptSignIn(mActivity);
                }
                break;

        }
    }

    /**
     * Static, so it uses the static activity set by registerForUpdate or setActivity.
     */
    public static void openTopic(View v) {
        EventTopics topic = (EventTopics) v.getTag();

        GoogleAnalyticsCustom.tapped("Footer", "Footer", "Footer_topic_details", "Footer_topic_details_tpid-" + topic.getDataurl());
        Intent intent = CustomTopicDetailActivity.createIntent(mActivity, topic);

        mActivity.startActivity(intent);
    }

    private void handleFollow(View v) {

        // Offline taps only show a toast; the row, the list and the request are left untouched.
        if (!AppUtils.isOnline(mActivity)) {
            AppUtils.showToast(mActivity, "No internet connection");
            return;
        } else{
            Holder holder = (Holder) v.getTag();
            // The button is hidden and the selected mark shown at once, before any server reply.
            v.setVisibility(GONE);
            holder.parent.findViewById(R.id.iv_select).setVisibility(VISIBLE);

            startCollapseAnimation(holder.parent);

            EventTopics topic = (EventTopics) holder.topic;

            GoogleAnalyticsCustom.tapped("Footer", "Footer", "Footer_topic_follow ", "Footer_topic_follow-tpid" + topic.getDataurl());

            mRecommendedTopics.remove(topic);

            // The request is sent only when the application map says the topic is not followed;
            // otherwise the row is removed locally with no request.
            if(((EventTopics) CybevioApplication.getEventTopicsMap().get("" + topic.getId())).getFollowing()==0){
                toggleTopic(topic);
            }

        }
    }

    private void toggleTopic(final EventTopics topic) {
        // This local map holds request parameters and shadows the static shown-topics map.
        HashMap map = AppUtils.getApiRequestMap();
        map.put("id", "" + topic.getId());
        map.put("type", "" + topic.getType());
        // On success the response may carry new recommendations, which are appended; on failure
        // the topic is put back in the list and a toast is shown.
        ServiceTask st = new ServiceTask("toggleFollowEntity", map, ToggleFollowEntityResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                try {
                    ToggleFollowEntityResult result = (ToggleFollowEntityResult) resultObj;
                    // A reply with no error but no recommended topics changes nothing further.
                    if (result != null && result.getError() == null) {
                        if (result.getRecotopics() != null) {
                            handleRecommendedTopics(result.getRecotopics());
                        }

                    } else {
                        restoreTopic(topic);
                    }
                } catch (Exception e) {
                    Logger.writeException(e);
                }
            }

            @Override
            public void error(String error, int requestcode) {
                restoreTopic(topic);
            }
        });
        st.execute();
    }

    private void restoreTopic(EventTopics topic) {
        // Re-appends the topic and rebuilds every row, so it comes back at the end; updateView
        // still hides it if the application map marks it followed.
        mRecommendedTopics.add(topic);
        updateView();
        AppUtils.showToast(mActivity, "Unable to follow topic");
    }

    private void handleRecommendedTopics(ArrayList<EventTopics> newTopics) {
        try {
            if (newTopics == null || newTopics.size() == 0) {
                return;
            }

            Logger.log(TAG, "handleNewTopics");
            for (int i = 0; i < newTopics.size(); i++) {
                EventTopics topic = newTopics.get(i);

                Logger.log(TAG, "handleNewTopics " + topic.getLabel());
                // Only topics not yet shown get a view
                if (map.get(topic.getDataurl()) ==null) {
                    Logger.log(TAG, "new topic " + topic.getLabel());
                    Logger.log(TAG, "Adding view");

                    // Registers the topic in the application map first, so later updateView
                    // lookups by id find it; topics already marked true or false are never
                    // re-added.
                    CybevioApplication.getEventTopicsMap().put("" + topic.getId(), topic);
                    LinearLayout mCurrentView = (LinearLayout) findViewById(R.id.topics_container);
                    addView(topic, mCurrentView);
                    map.put(topic.getDataurl(),true);
                    mRecommendedTopics.add(topic);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lets a Follow click reach its row for hiding and collapsing, and the topic for the request.
     */
    static class Holder {
        public String id;
        public View parent;
        public EventTopics topic;
    }

    private void startCollapseAnimation(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        final View parent = (View) view.getParent().getParent();
        final int initialParentHeight = parent.getMeasuredHeight();
        // The grandparent's minimum height is pinned to its starting height during the collapse,
        // so the surrounding layout does not shrink early; it is released to 0 on the last frame.
        parent.setMinimumHeight(initialParentHeight);

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                    parent.setMinimumHeight(0);
                    LinearLayout timerView = (LinearLayout)view.getParent();
                }else{
                    // Height falls linearly: an initial 150 px at interpolated time 0.4 becomes
                    // 150 - 60 = 90 px.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();

                }

            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the animation changes layout bounds, so each height change
                // is laid out.
                return true;
            }
        };
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    private void handleFollowMoreAction() {

        GoogleAnalyticsCustom.tapped("Footer", "Footer", "Footer_Find more topics to follow", "Footer_Find more topics to follow");
        // Opens topic selection through StartActivity with the static activity.
        Intent intent = new Intent(mActivity, SelectTopicActivity.class);
        StartActivity.startActivity(mActivity,intent);
    }

    /**
     * Fetches recommendations into CybevioApplication.updateEventTopics; a null result, an error
     * field or a failed request leaves state unchanged.
     */
    public static void refreshRecommendedTopics(){
        ServiceTask st;
        HashMap map = AppUtils.getApiRequestMap();
        st = new ServiceTask("getRecoTopics", map, TopicSugesstionResult.class, ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                TopicSugesstionResult result = (TopicSugesstionResult) resultObj;
                Logger.log(TAG, "handleTopicSuggestions");
                if (result == null || result.getError() != null) {
                    return;
                }

                try {
                    // Results go to CybevioApplication.updateEventTopics with TAG as its second
                    // argument; this method does not touch mRecommendedTopics itself, and
                    // exceptions from that update are logged.
                    CybevioApplication.updateEventTopics(result.getTopics(),TAG);

                } catch (Exception e) {
                    Logger.writeException(e);
                }
            }

            @Override
            public void error(String error, int requestcode) {
                return;
            }
        });
        st.execute();
    }
}
