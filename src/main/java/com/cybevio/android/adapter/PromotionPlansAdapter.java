/*
 * Lists promotion plans in a RecyclerView with header and footer support and tracks at most one
 * selected plan. Tapping a row passes its plan to the adapter's listener, which toggles the
 * selection and rebinds every row so only the selected plan shows as selected with its check mark.
 * Tapping a plan's detail link instead opens its detail url in the in-app browser.
 */
package com.cybevio.android.adapter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.activity.CustomWebBrowser;
import com.cybevio.android.datatypes.GetPromotionPlansResult;
import com.payu.payuui.utils.AppUtils;

import java.util.ArrayList;

public class PromotionPlansAdapter extends RecyclerViewHeaderFooterAdapter {


    GetPromotionPlansResult.PromotionPlan mSelectedPlan;
    /**
     * Selection is compared by reference: tapping the selected plan clears it, tapping another
     * replaces it, and the full rebind hides the previous check mark.
     */
    OnPlanClickListner mListener = new OnPlanClickListner() {
        @Override
        public void onSelectedPlan(GetPromotionPlansResult.PromotionPlan object) {

            if (mSelectedPlan == object) {
                mSelectedPlan = null;

            } else {
                mSelectedPlan = object;
            }

            notifyDataSetChanged();
        }
    };

    public interface OnPlanClickListner {

        public void onSelectedPlan(GetPromotionPlansResult.PromotionPlan plan);

    }

    public PromotionPlansAdapter(AppCompatActivity activity, ArrayList<GetPromotionPlansResult.PromotionPlan> reviews) {
        mActivity = activity;
        mDataSet = reviews;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {

        PromotionPlanHolder viewholder = (PromotionPlanHolder) holder;
        GetPromotionPlansResult.PromotionPlan plan = (GetPromotionPlansResult.PromotionPlan) mDataSet.get(position);
        viewholder.bindView(plan);

        // Set on every bind, so recycled rows never keep a stale selected state.
        if (mSelectedPlan != null && mSelectedPlan == plan) {
            viewholder.itemView.setSelected(true);
            viewholder.mIvSelected.setVisibility(View.VISIBLE);
        } else {
            viewholder.itemView.setSelected(false);
            viewholder.mIvSelected.setVisibility(View.GONE);
        }


    }

    /**
     * Returns null when no plan is selected.
     */
    public GetPromotionPlansResult.PromotionPlan getSelectedPlan() {
        return mSelectedPlan;
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {

        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.promotion_plan_item, parent, false);
        return new PromotionPlanHolder(itemview, mActivity, mListener);
    }

    public static class PromotionPlanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatActivity mActivity;
        public TextView mTvLabel;
        public TextView mTvPrice;
        public TextView mTvViewDetail;
        public TextView mTvDescription;
        public ImageView mIvSelected;
        GetPromotionPlansResult.PromotionPlan mObject;
        OnPlanClickListner mListener;

        /**
         * Built this way the holder has no listener, so row taps select nothing while the detail
         * link still works.
         */
        public PromotionPlanHolder(View itemView, AppCompatActivity appCompatActivity) {
            super(itemView);
            mActivity = appCompatActivity;
            mTvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvViewDetail = (TextView) itemView.findViewById(R.id.tv_detail);
            mTvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            mTvViewDetail.setOnClickListener(this);
            itemView.setOnClickListener(this);
            mIvSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        public PromotionPlanHolder(View itemview, AppCompatActivity mActivity, OnPlanClickListner mListener) {

            this(itemview, mActivity);
            this.mListener = mListener;

        }

        public void bindView(GetPromotionPlansResult.PromotionPlan plan) {

            mObject = plan;
            mTvLabel.setText(plan.getLabel());
            // Currency must be non-null. "INR" shows "Price: " with the price formatted by the
            // payment library's AppUtils; any other currency shows "$ " with the raw price, so 10
            // becomes "$ 10".
            mTvPrice.setText(plan.getCurrency().equals("INR") ? "Price: " + AppUtils.getPriceString(plan.getPrice()) : "$ " + plan.getPrice());
            mTvDescription.setText(plan.getDetails());
            // The detail link is hidden for a null or empty url, so handleViewPlanDetail only runs
            // for plans that have one.
            if (plan.getDetailurl() == null || plan.getDetailurl().isEmpty()) {
                mTvViewDetail.setVisibility(View.GONE);
            } else {
                mTvViewDetail.setVisibility(View.VISIBLE);
            }
        }


        public static boolean isIndia() {
            return true;
        }

        @Override
        public void onClick(View v) {

            // Only the detail text has its own case; a tap anywhere else on the row selects the
            // plan.
            switch (v.getId()) {
                case R.id.tv_detail:
                    handleViewPlanDetail();
                    break;

                default:

                    handleSelectPlan();
            }
        }

        private void handleSelectPlan() {

            if (mListener != null) {
                mListener.onSelectedPlan(mObject);
            }


        }

        private void handleViewPlanDetail() {
            // Opens the plan's detail url with its label as the title, using the plan from the
            // latest bind.
            Intent intent = CustomWebBrowser.createIntent(mActivity, mObject.getDetailurl(), mObject.getLabel());
            mActivity.startActivity(intent);
        }
    }
}
