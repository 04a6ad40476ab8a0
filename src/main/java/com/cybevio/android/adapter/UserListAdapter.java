/*
 * Binds a list of users into follow-able rows and opens related screens when parts of a row are
 * tapped. The adapter inflates a UserViewHolder for each row, and bindView passes it the UserInfo
 * at that position. The holder sends each tap through onClick. Follow taps flip the local model
 * and icon at once, then post toggleFollowEntity. If the request fails or the server returns an
 * error, the flip is undone. Because holders are recycled, the network callbacks work on the user
 * captured when the tap happened, not on the row's current model.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.UserSelectedTopics;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.ToggleFollowEntityResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.TopicsContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends RecyclerViewHeaderFooterAdapter {
    /**
     * The list reference is stored in the base class field, not copied, so changes the caller
     * makes to it show up in the adapter.
     */
    public UserListAdapter(AppCompatActivity activity, ArrayList<UserInfo> userlist) {
        mActivity = activity;
        mDataSet = userlist;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createObjectView builds only UserViewHolder instances for data
        // rows.
        UserViewHolder reviewHolder = (UserViewHolder) holder;
        reviewHolder.bindView((UserInfo) mDataSet.get(position));
    }

    /**
     * inflates the layout for user holder
     */
    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {
        // Passing false lets the RecyclerView attach the row itself while still using the parent's
        // layout params.
        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.user_list_item, parent, false);
        return new UserViewHolder(itemview, mActivity);
    }


    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The user currently bound to this holder; bindView replaces it when the row is recycled.
         */
        UserInfo mObject;
        Activity mActivity;
        TextView mTvUserName;
        TextView mTvFollow;
        SimpleDraweeView mIvUserImage;
        ImageView mIvFollow;
        TopicsContainer mTopicCotainer;
        Handler mHandler;

        public UserViewHolder(View itemView, Activity activity) {
            super(itemView);
            mActivity = activity;


            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            mTvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
            mIvUserImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_image);
            mIvFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            mTopicCotainer = (TopicsContainer) itemView.findViewById(R.id.ll_topic_container);
            // Tints the topic chips with a filtered black at factor 0.7 and an off-black second
            // color, both read from resources.
            mTopicCotainer.updateColor(AppUtils.getFilteredColor(ContextCompat.getColor(mActivity, R.color.event_detail_black), 0.7f)
                    , ContextCompat.getColor(mActivity, R.color.event_detail_off_black));

            // Row, topic strip and both follow controls all share the single onClick below, which
            // tells them apart by view id.
            itemView.setOnClickListener(this);
            mTopicCotainer.setOnClickListener(this);
            mIvFollow.setOnClickListener(this);
            mTvFollow.setOnClickListener(this);
            mHandler = new Handler();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_follow:
                case R.id.iv_follow:
                    // Guests stored under the "guest" preference get a sign-in prompt instead of a
                    // follow request.
                    boolean mIsGuest = AppUtils.getBooleanSharePreference("guest", mActivity);
                    if (mIsGuest) {
                        AppUtils.promptSignIn(mActivity);
                    } else
                        handleToggleFollowAction(v);
                    break;
                // A tap on the row itself reaches this case only if the row's root view carries
                // the itemview id.
                case R.id.itemview:
                    handleUserDetailAction();
                    break;

                case R.id.ll_topic_container:
                    handleTopicContainerAction();
                    break;

            }
        }

        /**
         * shows the user's topics
         */
        private void handleTopicContainerAction() {
            GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_related_topics",
                    "Usercell_related_topics_userid-" + mObject.getUserid());
            // The topic screen gets the bound user's topics and a title built from the user's
            // label.
            Intent intent = UserSelectedTopics.createIntent(mActivity, mObject.getTopics(), "Topics related to "
                    + mObject.getLabel());
            mActivity.startActivity(intent);
        }

        /**
         * start/end follow
         */
        private void handleToggleFollowAction(final View view) {
            HashMap<String, Object> map = AppUtils.getApiRequestMap();
            map.put("id", mObject.getUserid());
            map.put("type", mObject.getType());
            // Disables the tapped control until a callback re-enables it, so repeated taps can't
            // send overlapping toggle requests.
            view.setEnabled(false);
            // Captures the user now, because by the time the callback runs the holder may have
            // been rebound to someone else.
            final UserInfo target = mObject;
            // Optimistic update: the model and icon change before the server answers, and the
            // callbacks below reverse it on failure.
            toggleFollow();


            // Making api call for start/end following
            ServiceTask task = new ServiceTask("toggleFollowEntity",
                    map, ToggleFollowEntityResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    view.setEnabled(true);
                    // Rolling back restores the previous state without sending a tap event.
                    target.setFollowing((target.getFollowing() == 1) ? 0 : 1);
                    // Updates the icon only when this holder still shows the same user; otherwise
                    // the rolled-back model is shown the next time it is bound.
                    if (target == mObject) {
                        updateFollowIcon();
                    }
                    AppUtils.showErrorMessage(error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    view.setEnabled(true);
                    ToggleFollowEntityResult result = (ToggleFollowEntityResult) resultObj;
                    // A reply that arrives but carries an error is rolled back the same way as a
                    // transport error; a reply without an error keeps the optimistic state.
                    if (result.getError() != null) {
                        target.setFollowing((target.getFollowing() == 1) ? 0 : 1);
                        if (target == mObject) {
                            updateFollowIcon();
                        }
                        AppUtils.showErrorMessage(result.getError());
                    }
                }
            });
            task.execute();

        }

        /**
         * toggle follow button on local model on click
         */
        private void toggleFollow() {

            // The analytics event names the action being taken, so a currently followed user (1)
            // logs an unfollow.
            if (mObject.getFollowing() == 1) {
                GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_unfollow",
                        "Usercell_unfollow_userid-" + mObject.getUserid());
            } else {
                GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_follow",
                        "Usercell_follow_userid-" + mObject.getUserid());
            }
            // Any value other than 1 counts as not followed and becomes 1; for example 1 becomes 0
            // and 0 becomes 1.
            mObject.setFollowing((mObject.getFollowing() == 1) ? 0 : 1);
            updateFollowIcon();
        }

        /**
         * opens user detail activity
         */
        private void handleUserDetailAction() {
            GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_user_detail",
                    "Usercell+iser_detail_userid-" + mObject.getUserid());
            Intent intent = CybevioUserDetailActivity.createIntent(mActivity, mObject);
            mActivity.startActivity(intent);
        }

        /**
         * shows the follow icon or the follow text
         */
        public void updateFollowIcon() {
            // A followed user shows the icon only, and anyone else shows the follow text only.
            if (mObject.getFollowing() == 1) {
                mIvFollow.setVisibility(View.VISIBLE);
                mTvFollow.setVisibility(View.GONE);
            } else {
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * binds view to a userinfo object
         *
         * @param userInfo
         */
        public void bindView(UserInfo userInfo) {
            mObject = userInfo;
            mTvUserName.setText(userInfo.getFirstname() + " " + userInfo.getLastname());
            // The current user's own row shows no follow control at all.
            if (AppUtils.getUserId().equals(userInfo.getUserid())) {
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.GONE);
            } else if (userInfo.getFollowing() == 0) {
                mTvFollow.setText("Follow");
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.VISIBLE);
            } else {
                mIvFollow.setVisibility(View.VISIBLE);
                mTvFollow.setVisibility(View.GONE);
            }
            mTopicCotainer.update(userInfo.getTopics());

            // The text set here is the one displayed: admins show their admin label, and everyone
            // else shows first and last name.
            if (userInfo.getIsadmin() == 1) {
                mTvUserName.setText(userInfo.getAdminlabel());
            } else {
                mTvUserName.setText(userInfo.getFirstname() + " " + userInfo.getLastname());

            }
            AppUtils.loadUserImage(mIvUserImage, userInfo);
        }


        /**
         * joins topic labels until the text reaches 80 characters
         */
        public static String getTopicString(ArrayList<EventTopics> topic) {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < topic.size(); i++) {
                // The length is checked before appending, so the result can go past 80. For
                // example, at 78 characters the next label and its two spaces are still added. An
                // empty list gives an empty string.
                if (strBuilder.length() < 80)
                    strBuilder.append(topic.get(i).getLabel() + "  ");
                else
                    break;
            }
            return (strBuilder.toString());
        }
    }
}
