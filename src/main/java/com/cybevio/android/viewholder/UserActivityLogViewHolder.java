/*
 * Shows one user activity entry in a list row: the user's image, the user's name, a label and how
 * long ago the entry happened. A tap on the image opens that user's detail screen, and a tap on
 * the row goes to the adapter's listener. Both actions are only for signed-in users, and guests
 * get a sign-in prompt instead. The entry that clicks act on comes from setObject, while bindView
 * only fills the views, so the adapter has to call both.
 */
package com.cybevio.android.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.adapter.UserActivitiesLogAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

public class UserActivityLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Activity mActivity;
    UserActivitiesLogAdapter.UserActivitiesLogAdapterListner mListener;
    ImageView mIvUserImage;
    TextView mTvLabel;
    TextView mTvTime;
    TextView mTvUserName;
    UserActivitiy mObject;

    /**
     * Looks up no views and sets no listener, so a holder built this way has nothing for bindView
     * or clicks to use.
     */
    public UserActivityLogViewHolder(View itemView) {
        super(itemView);
    }

    public UserActivityLogViewHolder(View itemview, Activity activity, UserActivitiesLogAdapter.UserActivitiesLogAdapterListner listener) {
        super(itemview);
        mActivity = activity;
        mListener = listener;
        mIvUserImage = (ImageView) itemview.findViewById(R.id.iv_user_image);
        mTvLabel = (TextView) itemview.findViewById(R.id.tv_label);
        mTvTime = (TextView) itemview.findViewById(R.id.tv_time);
        mTvUserName = (TextView) itemview.findViewById(R.id.tv_user_name);
        // Cleared so that nothing shows until bindView fills them.
        mTvLabel.setText("");
        mTvTime.setText("");
        mTvUserName.setText("");
        mIvUserImage.setOnClickListener(this);
        itemview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; a click from a view that matches neither case does nothing.
        switch (v.getId()) {
            case R.id.iv_user_image:
                if (AppUtils.isGuestUser() == false)
                    handleUserDetailAction();
                else AppUtils.promptSignIn(mActivity);
                break;
            case R.id.activity_view_holder:
                if (AppUtils.isGuestUser() == false)
                    mListener.onTapped(mObject);
                else AppUtils.promptSignIn(mActivity);
                break;
        }
    }

    private void handleUserDetailAction() {
        GoogleAnalyticsCustom.tapped(
                "ActivityCell",
                "ActivityCell",
                "ActivityCell_get_user_details",
                "ActivityCell_get_user_details_userid-" + mObject.getUserinfo().getUserid()
        );
        Intent intent = CybevioUserDetailActivity.createIntent(mActivity, mObject.getUserinfo());
        mActivity.startActivity(intent);
    }

    /**
     * Sets the entry that clicks act on; bindView does not set it.
     */
    public void setObject(UserActivitiy activitiy) {
        this.mObject = activitiy;
    }

    public void bindView(UserActivitiy activity) {
        try {
            // The image view must be a SimpleDraweeView in the layout for this cast to hold.
            AppUtils.loadUserImage((SimpleDraweeView) mIvUserImage, activity.getUserinfo());
            mTvTime.setText(AppUtils.getTimeAgoString(activity.getTime()));
            mTvLabel.setText(activity.getLabel());
            // The name shown comes from the UserInfo that CybevioApplication returns for the
            // entry's user info; when isadmin is 1 the admin label replaces the plain label.
            UserInfo userInfo = CybevioApplication.getUserInfo(activity.getUserinfo());
            if (userInfo.getIsadmin() == 1) {
                mTvUserName.setText(userInfo.getAdminlabel());
            } else {
                mTvUserName.setText(userInfo.getLabel());
            }
        } catch (Exception ex) {
            // Any failure while binding is logged and swallowed, which can leave some views filled
            // and others not.
            Logger.writeException(ex);
        }
    }
}
