/*
 * Lists topics passed in through the intent, titled with the USER_INFO extra, and lets the user
 * open a topic, preview its image, or follow and unfollow it. TopicAdapter inflates one row per
 * topic and keeps a TopicViewHolder in the row's tag, and bindView points that holder at whichever
 * topic the row currently shows. Following is optimistic: the holder flips the topic's flag and
 * icon before calling "toggleFollowEntity" and flips it back if the call fails or returns an
 * error. Guests are prompted to sign in instead of following.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSelectedTopics extends SuperActivity {
    ArrayList<EventTopics> mTopicsList;
    ListView mLvTopicsList;
    String mTitle;

    private static final String TOPICS = "TOPICS";
    private static final String USER_INFO = "USER_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(R.layout.activity_user_selected_topics);

        GA_TAG_CATEGORY = "Topics_list";

        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    /**
     * The list goes in as a Serializable extra, so every EventTopics in it must be serializable.
     * getExtras casts it back under the same key.
     */
    public static Intent createIntent(Context context, ArrayList<EventTopics> topics, String information) {
        Intent intent = new Intent(context, UserSelectedTopics.class);
        intent.putExtra(USER_INFO, information);
        intent.putExtra(TOPICS, topics);
        return intent;
    }

    @Override
    void getExtras() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(USER_INFO);
        // Unchecked cast; the extra must be the ArrayList that createIntent stored.
        mTopicsList = (ArrayList<EventTopics>) intent.getSerializableExtra(TOPICS);
    }

    @Override
    void initializeComponents() {
        mLvTopicsList = (ListView) findViewById(R.id.lv_topics);
    }

    @Override
    void setUpComponents() {
        initToolBar();

        // The adapter wraps the list object taken from the intent, so follow changes made by the
        // holders change those same EventTopics instances.
        mLvTopicsList.setAdapter(new TopicAdapter(this, mTopicsList));
        TopicAdapter adapter = new TopicAdapter(this, mTopicsList);
        adapter.notifyDataSetChanged();

        ImageView randomImage = (ImageView) findViewById(R.id.iv_random_image);
        AppUtils.setRandomImage(randomImage, this);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow logs the back tap and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
                handleBackIcon();
            }
        });
    }

    @Override
    void setUpVariables() {

    }

    @Override
    public void onClick(View v) {
        // Both the custom back icon and the system home id log the same back tap and finish.
        switch (v.getId()) {
            case R.id.iv_back_icon:
            case android.R.id.home: {
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
                handleBackIcon();
                break;
            }
        }
    }

    private void handleBackIcon() {
        finish();
    }

    /**
     * Adapts a topic list for a ListView. Rows are recycled, so each row's holder is rebound to a
     * different topic as the user scrolls.
     */
    public static class TopicAdapter extends BaseAdapter {
        Activity mActivity;
        ArrayList<EventTopics> mTopics;

        public TopicAdapter(Activity context, ArrayList<EventTopics> topics) {
            this.mActivity = context;
            mTopics = topics;
        }

        @Override
        public int getCount() {
            return mTopics.size();
        }

        @Override
        public EventTopics getItem(int position) {
            return mTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder and the row backgrounds are set up only when a row view is first
            // inflated. Recycled views reuse them, and only bindView runs on every call.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.related_topic_item, null);
                TopicViewHolder holder = new TopicViewHolder(mActivity, convertView);
                convertView.setTag(holder);

                AppUtils.setBackground(holder.mTvTopic, AppUtils.getStateListDrawable(0, 0, 0, -1, DeviceConfiguration.DPI));
                AppUtils.setBackground(holder.mTvFollow, AppUtils.getStateListDrawable(-536870913, -1, DeviceConfiguration.DPI * 20, 0, 0));
            }
            // A recycled view always carries the holder stored in its tag when it was first
            // inflated.
            TopicViewHolder holder = (TopicViewHolder) convertView.getTag();

            EventTopics p = getItem(position);
            holder.bindView(p);

            return convertView;
        }

        /**
         * One holder per row view. mObject is the topic the row currently shows and changes on
         * every bindView.
         */
        public static class TopicViewHolder implements View.OnClickListener {
            Activity mActivity;
            TextView mTvTopic, mTvFollow;
            EventTopics mObject;
            SimpleDraweeView mIvTopicImage;
            boolean mIsGuest;
            ImageView mIvFollow;

            public TopicViewHolder(Activity activity, View convertView) {
                mActivity = activity;
                mTvTopic = (TextView) convertView.findViewById(R.id.tv_topic_name);
                mTvFollow = (TextView) convertView.findViewById(R.id.btn_follow);
                mIvFollow = (ImageView) convertView.findViewById(R.id.iv_select);
                mIvTopicImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_topic_image);

                mTvTopic.setOnClickListener(this);
                mTvFollow.setOnClickListener(this);
                mIvFollow.setOnClickListener(this);
                mIvTopicImage.setOnClickListener(this);

                AppUtils.setBackground(mTvFollow, AppUtils.getStateListDrawable(-536870913, -1, DeviceConfiguration.DPI * 20, 0, 0));
            }

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_topic_image:
                        handleTopicImageAction();
                        break;

                    case R.id.tv_topic_name:
                        handleTopicDetail();
                        break;

                    case R.id.btn_follow:
                    case R.id.iv_select:
                        // Guest status is read at click time, so a sign-in made elsewhere applies
                        // without rebuilding the list.
                        mIsGuest = AppUtils.getBooleanSharePreference("guest", mActivity);
                        if (!mIsGuest) {
                            handleToggleFollowAction(v);
                        } else {
                            AppUtils.promptSignIn(mActivity);
                        }
                        break;
                }
            }

            private void handleTopicImageAction() {
                Intent intent = ImagePreviewActivity.createIntent(mActivity, mObject.getBackgroundurl());
                mActivity.startActivity(intent);
            }

            private void handleTopicDetail() {
                Intent intent = CustomTopicDetailActivity.createIntent(mActivity, mObject);
                mActivity.startActivity(intent);
            }

            /**
             * Follow and unfollow go through the same toggle request.
             */
            private void handleToggleFollowAction(final View view) {
                HashMap<String, Object> map = AppUtils.getApiRequestMap();
                map.put("id", mObject.getId());
                map.put("type", mObject.getType());
                // The tapped view stays disabled until the callback runs, which blocks repeated
                // taps on the same row.
                view.setEnabled(false);

                // Captures the topic because the holder may be rebound to another topic before the
                // response arrives.
                final EventTopics topic = mObject;
                toggleFollow();
                // The request code 0 is not read by this listener.
                ServiceTask task = new ServiceTask("toggleFollowEntity", map, ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                    @Override
                    public void error(String error, int requestcode) {
                        view.setEnabled(true);
                        rollbackFollow(topic);
                        AppUtils.showErrorMessage(error);
                    }

                    @Override
                    public void result(Object resultObj, int requestCode) {
                        view.setEnabled(true);
                        ApiStatus result = (ApiStatus) resultObj;
                        if (result.getError() != null) {
                            AppUtils.showErrorMessage(result.getError());
                            rollbackFollow(topic);
                        }
                    }
                });
                task.execute();
            }

            /**
             * If the row still shows the same topic, toggleFollow flips the flag back and redraws
             * the icon. Otherwise only the captured topic's flag is reverted, leaving the row's
             * new topic alone. For example, following A sets it 0 to 1; if the row is rebound to B
             * and the call fails, A goes back to 0 and B's icon stays as it was.
             */
            private void rollbackFollow(EventTopics topic) {
                if (topic == mObject) {
                    toggleFollow();
                    return;
                }
                // Any value other than 1 becomes 1.
                topic.setFollowing(topic.getFollowing() == 1 ? 0 : 1);
            }

            /**
             * A following value of 1 shows the selected icon and hides the follow button. Any
             * other value shows the button.
             */
            public void updateFollowIcon() {
                if (mObject.getFollowing() == 1) {
                    mIvFollow.setVisibility(View.VISIBLE);
                    mTvFollow.setVisibility(View.GONE);
                } else {
                    mIvFollow.setVisibility(View.GONE);
                    mTvFollow.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Logs a follow when the flag is 0 and an unfollow otherwise, then flips it. For
             * example, 1 becomes 0, and 0 or any other value becomes 1.
             */
            private void toggleFollow() {
                if (mObject.getFollowing() == 0) {
                    GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list", "Topics_list_follow", "Topics_list_follow_tpid-" + mObject.getId());
                } else {
                    GoogleAnalyticsCustom.tapped("Topics_list", "Topics_list", "Topics_list_unfollow", "Topics_list_unfollow_tpid-" + mObject.getId());
                }

                mObject.setFollowing(mObject.getFollowing() == 1 ? 0 : 1);
                updateFollowIcon();
            }

            /**
             * Runs on every getView, so it must set every view the row shows. The follow views use
             * the same rule as updateFollowIcon.
             */
            public void bindView(EventTopics p) {
                mObject = p;
                mTvTopic.setText(p.getLabel());

                AppUtils.loadImage(mIvTopicImage, mObject.getBackgroundurl());

                if (p.getFollowing() == 1) {
                    mIvFollow.setVisibility(View.VISIBLE);
                    mTvFollow.setVisibility(View.GONE);
                } else {
                    mIvFollow.setVisibility(View.GONE);
                    mTvFollow.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
