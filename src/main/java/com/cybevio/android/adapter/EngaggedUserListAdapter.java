/*
 * Shows the people who engaged with an item as RecyclerView rows in the header/footer adapter
 * base. Each row has a name, avatar, action icon, action label, time and a follow control. The
 * adapter forwards each EngagedParticipant to UserViewHolder.bindView, which records it as
 * mObject, and later clicks act on that object. When a signed-in user taps follow, the following
 * flag flips locally at once, toggleFollowEntity is posted through ServiceTask, and the flip is
 * undone if the call fails. Guests are asked to sign in instead, and a row click opens the user's
 * detail screen.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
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
import com.cybevio.android.datatypes.EngagedParticipant;
import com.cybevio.android.datatypes.ToggleFollowEntityResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.EngagedUserContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class EngaggedUserListAdapter extends RecyclerViewHeaderFooterAdapter {


    public EngaggedUserListAdapter(AppCompatActivity activity,ArrayList<EngagedParticipant> mUserlist) {
        this.mActivity = activity;
        this.mDataSet = mUserlist;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder reviewHolder = (UserViewHolder) holder;
        reviewHolder.bindView((EngagedParticipant) mDataSet.get(position));
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {
        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.engaged_user_list_item, parent, false);
        return new UserViewHolder(itemview, mActivity);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EngagedParticipant mObject;
        Activity mActivity;
        TextView mTvUserName;
        TextView mTvSubText;
        TextView mTvFollow;
        TextView mTvTime;
        SimpleDraweeView mIvUserImage;
        ImageView mIvActionImage;
        ImageView mIvFollow;

        Handler mHandler;

        public UserViewHolder(View itemView, Activity activity) {
            super(itemView);
            mActivity = activity;
            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            mTvSubText = (TextView) itemView.findViewById(R.id.tv_user_subtext);
            mTvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
            mIvUserImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_image);
            mIvActionImage = (ImageView) itemView.findViewById(R.id.iv_action_image);
            mIvFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);

            // Only the row, the follow icon and the follow text get this listener. The avatar and
            // the name have no listener of their own.
            itemView.setOnClickListener(this);
            mIvFollow.setOnClickListener(this);
            mTvFollow.setOnClickListener(this);
            mHandler = new Handler();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_follow:
                case R.id.iv_follow:
                    // Guest state is read from the "guest" shared preference, and a guest gets a
                    // sign-in prompt instead of a follow request.
                    Boolean mIsGuest = AppUtils.getBooleanSharePreference("guest",mActivity);
                    if(!mIsGuest) {
                        handleToggleFollowAction(v);
                    }else{
                        AppUtils.promptSignIn(mActivity);
                    }
                    break;
                // A row click reaches the detail action only if the row view's id is
                // R.id.itemview. Any other id falls through to the empty default.
                case R.id.itemview:
                    handleUserDetailAction();
                    break;
                default:
                    break;
            }

        }

        private void handleToggleFollowAction(final View view){
            // The request identifies the entity by the user's id and type.
            HashMap map = AppUtils.getApiRequestMap();
            map.put("id", mObject.getUserInfo().getUserid());
            map.put("type",mObject.getUserInfo().getType());
            // Disabling the tapped view blocks repeat taps until one of the callbacks re-enables
            // it.
            view.setEnabled(false);

            // optimistic toggle; reverted if the request fails
            final EngagedParticipant target = mObject;
            // The target is captured before the flip because the holder may be rebound to another
            // participant before the response arrives.
            toggleFollow();

            // On a transport error or an error inside the result, the local flip is undone on
            // the participant the request was sent for.
            ServiceTask task = new ServiceTask("toggleFollowEntity", map, ToggleFollowEntityResult.class, ServiceTask.ServiceReqeustType.POST,0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error,int requestcode) {
                    view.setEnabled(true);
                    revertFollow(target);
                    AppUtils.showErrorMessage(error);
                }

                @Override
                public void result(Object resultObj,int requestCode) {
                    view.setEnabled(true);
                    // A result that carries an error string counts as a failure, just like a
                    // transport error.
                    ToggleFollowEntityResult result = (ToggleFollowEntityResult) resultObj;
                    if (result.getError() != null) {
                        revertFollow(target);
                        AppUtils.showErrorMessage(result.getError());
                    }
                }
            });
            task.execute();
        }

        /**
         * If the holder still shows the target, the normal toggle also refreshes the icon and
         * logs. Otherwise only the participant's data is flipped, because this row's views now
         * belong to someone else. For example, following goes from 1 to 0 locally, the request
         * fails, and the target goes back to 1.
         */
        private void revertFollow(EngagedParticipant target){
            if(target == mObject){
                toggleFollow();
                return;
            }
            target.getUserInfo().setFollowing(target.getUserInfo().getFollowing()==1?0:1);
        }

        private void toggleFollow(){
            // The analytics label names the action being taken, so a current value of 1 means this
            // tap is an unfollow.
            if(mObject.getUserInfo().getFollowing() == 1){
                GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_unfollow", "Usercell_unfollow_userid-" + mObject.getUserInfo().getUserid());
            }else{
                GoogleAnalyticsCustom.tapped("Usercell", "Usercell", "Usercell_follow", "Usercell_follow_userid-" + mObject.getUserInfo().getUserid());
            }
            // The flag is treated as either 1 or not 1, so any value other than 1 becomes 1.
            mObject.getUserInfo().setFollowing(mObject.getUserInfo().getFollowing()==1?0:1);
            updateFollowIcon();
        }


        private void handleUserDetailAction() {

            Intent intent = CybevioUserDetailActivity.createIntent(mActivity,mObject.getUserInfo());
            mActivity.startActivity(intent);
        }

        /**
         * A following value of 1 shows only the icon, and any other value shows only the Follow
         * text.
         */
        public void updateFollowIcon(){
            if(mObject.getUserInfo().getFollowing() == 1){
                mIvFollow.setVisibility(View.VISIBLE);
                mTvFollow.setVisibility(View.GONE);
            }else{
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.VISIBLE);
            }

        }

        public void bindView(EngagedParticipant userInfo) {

            mObject = userInfo;
            mTvUserName.setText(mObject.getUserInfo().getFirstname()+" "+mObject.getUserInfo().getLastname());

            // The signed-in user's own row hides both follow controls.
            if(AppUtils.getUserId().equals(userInfo.getUserInfo().getUserid())){
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.GONE);
            }else if(userInfo.getUserInfo().getFollowing() == 0){
                // Only this branch sets the text to Follow, and updateFollowIcon changes
                // visibility alone.
                mTvFollow.setText("Follow");
                mIvFollow.setVisibility(View.GONE);
                mTvFollow.setVisibility(View.VISIBLE);



            }else {
                mIvFollow.setVisibility(View.VISIBLE);
                mTvFollow.setVisibility(View.GONE);
            }

            // Admins show their admin label, which overrides the name set at the top of bindView.
            if(userInfo.getUserInfo().getIsadmin() == 1){
                mTvUserName.setText(userInfo.getUserInfo().getAdminlabel());
            }else{
                mTvUserName.setText(userInfo.getUserInfo().getFirstname()+" "+userInfo.getUserInfo().getLastname());
            }
            AppUtils.loadUserImage(mIvUserImage, userInfo.getUserInfo());
            EngagedUserContainer.updateActionImage(mIvActionImage, userInfo);

            // Concatenating with an empty string turns a null label into the text "null" instead
            // of throwing.
            mTvSubText.setText(""+userInfo.getActionlabel());
            mTvTime.setText(AppUtils.getTimeAgoString(userInfo.getTime()));
        }
    }
}
