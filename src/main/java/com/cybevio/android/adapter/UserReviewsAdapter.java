/*
 * Lists reviews of a user, each with the author's avatar and name, the star rating, a relative
 * time and the comment. Each UserReviewHolder binds one ReviewType. Tapping the avatar or name
 * opens the author's detail screen. Any other tap on the row is forwarded to the hosting
 * activity's onClick, but only for the current user's own review, which is also the only one
 * showing the edit icon.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.cybevio.android.activity.SuperActivity;
import com.cybevio.android.datatypes.ReviewType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.RatingView;

import java.util.ArrayList;

public class UserReviewsAdapter extends RecyclerViewHeaderFooterAdapter {

    /**
     * constructor
     * @param activity
     * @param reviews
     */
    public UserReviewsAdapter(AppCompatActivity activity,ArrayList<ReviewType> reviews){
        mActivity=activity;
        mDataSet=reviews;
    }

    /**
     * binds view to its datasource
     * @param holder
     * @param position
     */
    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {
        UserReviewHolder reviewHolder= (UserReviewHolder) holder;
        // The cast holds because createObjectView builds only UserReviewHolder instances for data
        // rows.
        reviewHolder.bindView((ReviewType) mDataSet.get(position));
    }

    /**
     * inflates the layout for review holder
     * @param parent
     */
    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {
        View itemview= LayoutInflater.from(mActivity).inflate(R.layout.review_list_item,parent,false);
        return new UserReviewHolder(itemview,mActivity);
    }

    /**
     * class for review holder
     */

    public static class UserReviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The review currently bound to this holder; click handlers read its author.
         */
        ReviewType mReview; // review object
        Activity mActivity; // activity
        SimpleDraweeView mIvUserImage;
        TextView mTvUserName;
        TextView mTvComment;
        TextView mTvTime;
        ImageView mIvEdit;
        RatingView mRatingView; // show rating given by user


        public UserReviewHolder(View itemview, Activity activity) {
            super(itemview);
            mActivity=activity;

            mIvUserImage= (SimpleDraweeView) itemview.findViewById(R.id.iv_user_image);
            mTvUserName= (TextView) itemview.findViewById(R.id.tv_user_name);
            mTvComment= (TextView) itemview.findViewById(R.id.tv_comment);
            mTvTime= (TextView) itemview.findViewById(R.id.tv_time);
            mIvEdit= (ImageView) itemview.findViewById(R.id.iv_edit_review);
            mRatingView= (RatingView) itemview.findViewById(R.id.ratingview);


            mIvUserImage.setOnClickListener(this);
            mTvUserName.setOnClickListener(this);
            // The whole row is a click target too; onClick sends it to the edit path through the
            // default case.
            itemview.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_name:
                case R.id.iv_user_image:
                    handleUserDetailAction();
                    break;

                // Every view other than the name and avatar lands here.
                default:
                    handleEditReviewAction(v);
            }
        }

        /**
         * handles edit review action
         * @param v
         */
        private void handleEditReviewAction(View v) {
            // Only the author of the review can act on it. The click is forwarded unchanged to the
            // hosting activity, which must be a SuperActivity for this cast to succeed.
            if(mReview.getUserinfo().getUserid().equals(AppUtils.getUserId())) {
                ((SuperActivity)mActivity).onClick(v);
            }
        }

        /**
         * handle user detail page
         */
        private void handleUserDetailAction() {

            Intent intent= CybevioUserDetailActivity.createIntent(mActivity,mReview.getUserinfo());
            mActivity.startActivity(intent);

        }

        /**
         * binds view with its data
         * @param reviewType
         */
        public void bindView(ReviewType reviewType) {
            mReview= reviewType;
            // The rating is cast to int before display, so fractional ratings are truncated; for
            // example, 4.7 shows as 4.
            mRatingView.setRating((int)mReview.getRating());
            // Admin authors are shown by their admin label instead of their regular label.
            if( mReview.getUserinfo().getIsadmin()==1)
                mTvUserName.setText(mReview.getUserinfo().getAdminlabel());
            else
                mTvUserName.setText(mReview.getUserinfo().getLabel());

            // The edit icon is visible only when the review's author is the current user.
            if(AppUtils.getUserId().equals(mReview.getUserinfo().getUserid())){
                mIvEdit.setVisibility(View.VISIBLE);
            }
            else
                mIvEdit.setVisibility(View.GONE);
            mTvTime.setText(AppUtils.getTimeAgoString(mReview.getTime()));
            mTvComment.setText(mReview.getComment());
            AppUtils.loadUserImage(mIvUserImage,mReview.getUserinfo());
        }
    }
}
