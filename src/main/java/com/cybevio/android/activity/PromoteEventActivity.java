/*
 * Shows the promotion plans available for one event and submits the plan the user picks. The event
 * arrives as JSON in the launching intent. loadData posts "getPromotionPlans", and the activity
 * itself receives the reply. The request code it passes (INITIAL or REFRESH) decides whether
 * full-screen or swipe-refresh indicators are shown and cleared. The promote button calls
 * handlePromoteAction, which posts "applyPromotion" with its own anonymous listener. If the reply
 * carries wallet details with success 0, the wallet screen opens; a successful return from it, or
 * a completed payment callback, resubmits the same selected plan.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.adapter.PromotionPlansAdapter;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetPromotionPlansResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.WalletInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.PayuPaymentProcess;
import com.cybevio.android.utils.RajorpayPaymentProcess;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plan-list replies arrive in error and result below; applyPromotion replies go to a separate
 * anonymous listener and never reach them.
 */
public class PromoteEventActivity extends PaymentCompatActivity implements ServiceTask.ServiceResultListener {

    private static final String TAG = PromoteEventActivity.class.getSimpleName();

    /**
     * Intent extra key: createIntent stores the object's JSON under it and getExtras reads it
     * back.
     */
    private static final String OBJECT_INFO = "object_info";

    ObjectType mObject;

    boolean mIsGuest;

    ArrayList<GetPromotionPlansResult.PromotionPlan> mObjectList;

    protected LinearLayoutManager mLayoutManager;

    protected RecyclerView mRecyclerView;

    SwipeRefreshLayout mRefreshLayout;

    PromotionPlansAdapter mAdapter;

    View mFooter;

    View mProgressLayout;

    View mNoResultLayout;

    TextView mTvPromote;

    /**
     * True while a plan request is in flight; loadData sets it, and both error and result clear
     * it.
     */
    boolean mLoading;

    /**
     * shouldLoadMore returns false while this is 0; setUpVariables and each swipe refresh set it
     * to REFRESH.
     */
    int mNext;

    /**
     * INITIAL and REFRESH are passed to ServiceTask as request codes and come back unchanged in
     * error and result, where they choose the UI to restore.
     */
    final int INITIAL = 0;

    final int REFRESH = 1;

    /**
     * Activity request code for the wallet screen, checked in onActivityResult.
     */
    final int ADD_AMMOUNT = 3;

    public static Intent createIntent(Context context, ObjectType object) {
        Intent intent = new Intent(context, PromoteEventActivity.class);
        intent.putExtra(OBJECT_INFO, AppUtils.convertToJson(object));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_promote_event);
    }

    @Override
    void getExtras() {
        mObject = (ObjectType) AppUtils.createFromJson(getIntent().getStringExtra(OBJECT_INFO), ObjectType.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so signing in elsewhere takes effect when the user comes back
        // to this screen.
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
    }

    @Override
    void initializeComponents() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);

        mTvPromote = (TextView) findViewById(R.id.tv_promote);
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void showNoResultLayout(String msg) {
        mNoResultLayout.setVisibility(View.VISIBLE);

        TextView error_text = (TextView) mNoResultLayout.findViewById(R.id.tv_error_msg);

        // An empty message hides the text view, leaving only the no-result layout visible.
        if (msg.isEmpty()) {
            error_text.setVisibility(View.GONE);
        } else {
            error_text.setVisibility(View.VISIBLE);
            error_text.setText(msg);
        }
    }

    private void hideNoResultLayout() {
        mNoResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without a data intent is ignored even when it is RESULT_OK; otherwise the
        // still-selected plan is submitted again after the wallet top-up.
        if (requestCode == ADD_AMMOUNT && resultCode == Activity.RESULT_OK && data != null) {
            handlePromoteAction();
        }
    }

    private void promoteSuccess() {
        handlePromoteAction();
    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });

        AppUtils.setSwipeToRefreshColor(mRefreshLayout);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("Promote Event: " + mObject.getName());

        mTvPromote.setOnClickListener(this);
    }

    private void handleRefreshAction() {
        mNext = REFRESH;
        // Stops a second swipe from starting another request while this one runs;
        // hideRefreshLayout re-enables it.
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
    }

    private boolean shouldLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

        // Example: 10 items, 4 on screen, first visible at position 2 gives 4 + 2 = 6 >= 10 - 5 =
        // 5, so it returns true when no load is running and mNext is nonzero.
        boolean res = !mLoading && mNext != 0 &&  (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5);

        return res;
    }

    private void loadData(int code) {
        HashMap<String, String> params = AppUtils.getApiRequestMap();
        params.put("objectid", mObject.getEuid());

        ServiceTask task = new ServiceTask("getPromotionPlans",
                params, GetPromotionPlansResult.class, ServiceTask.ServiceReqeustType.POST, code, this);

        task.execute();

        // Only INITIAL and REFRESH show an indicator; any other code starts the request with no
        // visible progress.
        if (code == INITIAL) {
            showProgressLayout();
        } else if (code == REFRESH) {
            showRefreshLayout();
        }

        mLoading = true;
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    void setUpVariables() {

        mNext = REFRESH;

        mObjectList = new ArrayList<>();

        // The adapter holds this same list, and result refills it in place before notifying, so
        // the field must not be reassigned.
        mAdapter = new PromotionPlansAdapter(this, mObjectList);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        loadData(INITIAL);

        // Both payment processes report back to this activity; onPaymentCompleted then resubmits
        // the promotion.
        mRajorPayPaymentProcess = RajorpayPaymentProcess.with(this).setPaymentListener(this);
        mPayuPaymentProcess = PayuPaymentProcess.with(this).setPaymentListener(this);
    }

    private void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    private void hideFooterLayout() {
    }

    private void showFooterLayout() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;

            case R.id.tv_promote:
                // Guests are asked to sign in instead of submitting anything.
                if (!mIsGuest) {
                    handlePromoteAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;
        }
    }

    private void openWalletActivity(WalletInfo data) {
        Intent intent = WalletActivity.createIntent(this, data);
        startActivityForResult(intent, ADD_AMMOUNT);
    }

    private void handlePromoteAction() {
        // The selection is held by the adapter, so nothing is sent until a row has been chosen.
        if (mAdapter.getSelectedPlan() == null) {
            AppUtils.showErrorMessage("Please select a plan");
        } else {
            GetPromotionPlansResult.PromotionPlan selectedPlan = mAdapter.getSelectedPlan();

            HashMap<String, String> params = AppUtils.getApiRequestMap();
            params.put("euid", mObject.getEuid());
            params.put("promotionid", selectedPlan.getId());
            params.put("currency", selectedPlan.getCurrency());
            DecimalFormat df = new DecimalFormat("#.00");
            // When isIndia is true the price is cut to a whole number before formatting: 499.75 is
            // sent as "499.00", otherwise as "499.75". The "#.00" pattern drops the leading zero,
            // so 0.5 becomes ".50".
            params.put("price", "" + df.format(PromotionPlansAdapter.PromotionPlanHolder.isIndia() ? (long)selectedPlan.getPrice() : selectedPlan.getPrice()));

            ServiceTask task = new ServiceTask("applyPromotion",
                    params, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    mTvPromote.setEnabled(true);
                    hideProgressDialog();
                    AppUtils.showErrorMessage(error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {

                    mTvPromote.setEnabled(true);

                    hideProgressDialog();

                    if (resultObj != null) {

                        GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;

                        if (result.getError() != null) {
                            AppUtils.showToast(getApplicationContext(), result.getError());
                        } else if (result.getData() != null) {
                            // The wallet screen opens only when all three conditions hold; any
                            // other data falls through to the generic data-url intent.
                            if (result.getData().getDatatype().equals("walletdetails") && result.getData().getWalletdataInfo() != null && result.getData().getSuccess() == 0) {
                                openWalletActivity(result.getData().getWalletdataInfo());
                            } else {
                                Intent intent = AppUtils.createDataurlIntent(result.getData(), PromoteEventActivity.this);
                                startActivity(intent);
                                // This screen closes after handing off to the next one, so Back
                                // does not return to the plan list.
                                finish();
                            }
                        }
                    }
                }
            });

            task.execute();

            // The button stays disabled until either callback re-enables it, which blocks
            // duplicate submissions.
            mTvPromote.setEnabled(false);
            showProgressDialog("Initiating payment...");
        }
    }

    private void handleBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    public void error(String error, int requestcode) {

        // A failed first load, or a failed refresh with no plans on hand, shows the error in the
        // no-result layout. Otherwise the current list stays, and the error is shown as a message.
        if (requestcode == INITIAL) {
            showNoResultLayout(error);
        } else if (requestcode == REFRESH && mObjectList.size() == 0) {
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

    @Override
    public void result(Object resultObj, int requestCode) {

        hideProgressLayout();
        hideFooterLayout();
        hideRefreshLayout();
        mLoading = false;

        // A null reply leaves the current list and the no-result state unchanged.
        if (resultObj == null) {
            AppUtils.showErrorMessage("Some error");
        } else {
            GetPromotionPlansResult result = (GetPromotionPlansResult) resultObj;

            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else {
                // The list is cleared only when the reply has no error, so a server error keeps
                // the plans already shown.
                mObjectList.clear();

                if (result.getData() != null) {
                    mObjectList.addAll(result.getData());
                }
            }

            if (mObjectList.size() > 0) {
                hideNoResultLayout();
            } else {
                showNoResultLayout("Sorry, No promotion plan");
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The message is ignored; this reuses the same progress layout as plan loading.
     */
    @Override
    public void showProgressDialog(String message) {
        showProgressLayout();
    }

    @Override
    public void hideProgressDialog() {
        hideProgressLayout();
    }

    @Override
    public void onPaymentCompleted() {
        // A finished payment resubmits the same selected plan, so the server re-checks it.
        handlePromoteAction();
    }
}
