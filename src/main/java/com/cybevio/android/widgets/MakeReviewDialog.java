/*
 * Collects a star rating and a comment for an item identified by id and type, and posts them to
 * the postReview service. init builds the layout with a default rating of five, and setInfo can
 * then prefill an earlier review. On submit the button stays disabled until the request returns. A
 * reply is shown if it carries an error and otherwise reported to the listener, and the dialog
 * then closes. The error callback leaves the dialog open for another try.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class MakeReviewDialog extends Dialog implements View.OnClickListener {

    String mComment;
    String mId;
    String mType;
    OnReviewSubmittedListener mListener;

    Activity mActivity;

    public void setInfo(float rating, String comment) {
        // The float rating is truncated, so 4.7 becomes 4.
        setRating((int) rating);
        setComment(comment);
    }

    public void setOnReviewSubmittedListener(OnReviewSubmittedListener listener) {
        mListener = listener;
    }

    public MakeReviewDialog(Activity context, String id, String type) {
        super(context);
        mActivity = context;
        mId = id;
        mType = type;
        init();
    }

    public void setRating(int rating) {
        // Looks the view up on each call, so it works only after setContentView in init, which the
        // constructor already runs.
        RatingView ratingView = (RatingView) findViewById(R.id.ratingview);
        ratingView.setRating(rating);
    }

    public void setComment(String comment) {
        EditText et_comment = (EditText) findViewById(R.id.et_description);
        et_comment.setText(comment);
    }

    private void init() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_user_review_layout);

        RatingView ratingView = (RatingView) findViewById(R.id.ratingview);
        ratingView.setItemClickable(true);
        // Clickable stars let the user change the preset rating of 5.
        ratingView.setRating(5);

        findViewById(R.id.tv_submit).setOnClickListener(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                handleSubmitReviewAction();
                break;
        }
    }

    private void handleSubmitReviewAction() {

        // Sends an analytics tap whose label ends with the type, a hyphen and the id.
        GoogleAnalyticsCustom.tapped("User_reviews", "User_reviews", "User_reviews_submit_review", "User_reviews_submit_review_" + mType + "-" + mId);
        final TextView submit = (TextView) findViewById(R.id.tv_submit);
        // Disabling the button and showing "Submitting..." block a second submit while the request
        // is in flight.
        submit.setEnabled(false);
        submit.setText("Submitting...");
        RatingView ratingView = (RatingView) findViewById(R.id.ratingview);
        submit.setPressed(true);
        // Starts from the common request map and adds the id, the current rating, the encoded
        // comment and the type.
        HashMap map = AppUtils.getApiRequestMap();
        map.put("id", mId);
        map.put("rating", ratingView.getRating());
        map.put("comment", AppUtils.encode(((EditText) findViewById(R.id.et_description)).getText().toString()));
        map.put("type", mType);
        // POSTs to postReview and parses the reply as ApiStatus. submit is final so both callbacks
        // can restore it.
        ServiceTask task = new ServiceTask("postReview", map, ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                ApiStatus result = (ApiStatus) resultObj;
                submit.setEnabled(true);
                submit.setText("Submit");
                submit.setPressed(false);

                // An error in the reply is shown to the user; in either case the dialog is
                // dismissed below.
                if (result.getError() != null) {
                    AppUtils.showErrorMessage(result.getError());
                } else {
                    if (mListener != null) {
                        mListener.onReviewSubmitted();
                    }
                }

                dismiss();
            }

            @Override
            public void error(String error, int requestcode) {
                submit.setEnabled(true);
                submit.setText("Submit");
                submit.setPressed(false);
                AppUtils.showErrorMessage(error);
            }
        });

        task.execute();
    }

    public interface OnReviewSubmittedListener {
        void onReviewSubmitted();
    }
}
