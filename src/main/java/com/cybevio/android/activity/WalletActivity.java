/*
 * Shows a wallet screen with the balance, an amount to add, a pay button that asks the server for
 * a payment object, and a paged list of wallet transactions. The list pages through
 * getWalletActivity with a cursor, mNext, that each reply replaces, and 0 means no more pages. The
 * first load, pull-to-refresh and scrolling near the end each call loadData with their own request
 * code, and result and error branch on that code. mLoading blocks overlapping page loads, and
 * mDropLoadMore makes a load-more reply that a refresh overtook get ignored. Balance, tap-to-open
 * and payment requests use their own listeners rather than this activity's result and error.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevio.android.R;
import com.cybevio.android.adapter.UserActivitiesLogAdapter;
import com.cybevio.android.datatypes.ApplyPromotionResult;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetLocalActivityResult;
import com.cybevio.android.datatypes.GetWalletBalanceResult;
import com.cybevio.android.datatypes.UserActivitiy;
import com.cybevio.android.datatypes.WalletInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the listener for its own transaction-list requests, and its onClick handles the pay
 * button.
 */
public class WalletActivity extends PaymentCompatActivity implements
        ServiceTask.ServiceResultListener {

    /**
     * Request codes that loadData passes to ServiceTask and that result and error compare against.
     * INITIAL and REFRESH replace the list, and LOAD_MORE_DATA appends to it.
     */
    final int INITIAL = 0;
    final int REFRESH = 1;
    final int LOAD_MORE_DATA = 2;

    /**
     * Both createIntent overloads set this extra to true. In that mode a completed payment returns
     * RESULT_OK to the caller instead of refreshing the screen.
     */
    private static final String IS_PAYMENT_REQUEST = "is_payment_request";

    private TextView payatm;
    private TextView payU;
    private RelativeLayout payment;
    private static final String TAG = WalletActivity.class
            .getSimpleName();
    /**
     * Extra that carries the wallet info as JSON, which getExtras parses back into a WalletInfo.
     */
    private static final String WALLET_INFO = "wallet_info";
    private FrameLayout frame;

    /**
     * Load-more footer handed to the adapter. It is visible only while a page after the first is
     * being fetched, and handleRefreshAction relies on that to detect a pending load-more.
     */
    View mFooter;
    /**
     * Handed to the adapter in setUpVariables. result clears or extends it and then calls
     * notifyDataSetChanged.
     */
    ArrayList<UserActivitiy> mUserActivities = new ArrayList<UserActivitiy>();
    UserActivitiesLogAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Page cursor taken from the last reply. setUpVariables starts it at 1, and a reply value of 0
     * stops any further load-more requests.
     */
    protected int mNext;
    /**
     * Set by loadData and cleared by error or result, except when a dropped load-more reply
     * returns early.
     */
    protected boolean mLoading;
    /**
     * Set by a refresh that overtakes a pending load-more, so that the next LOAD_MORE_DATA reply
     * or error is discarded once. While it is set, shouldLoadMore also refuses to start another
     * page.
     */
    private boolean mDropLoadMore;
    SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    Toolbar mToolbar;
    /**
     * Comes from the intent extra or from the balance fetch. showWalletInfo reads it, and so does
     * the add-to-wallet request for its currency.
     */
    WalletInfo mWalletInfo;
    TextView mTvPay;
    private boolean mIsPaymentRequest;
    /**
     * Read from the FROM_NOTIFICATION extra. handleBackAction uses it to decide whether to start
     * the home screen before finishing.
     */
    private boolean mIsNotification;
    private LinearLayout wallet;
    View mProgressLayout;
    View mNoResultLayout;
    View mView;

    /**
     * getExtras always reads this extra back as a WalletInfo, so this overload depends on the
     * promotion data's JSON fitting that type.
     */
    public static Intent createIntent(Context context, ApplyPromotionResult.PromotionResultData walletInfo) {
        Intent intent = new Intent(context, WalletActivity.class);
        intent.putExtra(WALLET_INFO, AppUtils.convertToJson(walletInfo));
        intent.putExtra(IS_PAYMENT_REQUEST, true);
        return intent;
    }

    public static Intent createIntent(Context context, WalletInfo walletInfo) {
        Intent intent = new Intent(context, WalletActivity.class);
        intent.putExtra(WALLET_INFO,  AppUtils.convertToJson(walletInfo));
        intent.putExtra(IS_PAYMENT_REQUEST, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the analytics category from mIsPaymentRequest as it stands when this line runs.
        // The value is set from the intent in getExtras.
        if(mIsPaymentRequest)
        {
            GA_TAG_CATEGORY = "Addtowallet";

        }
        else
        {
            GA_TAG_CATEGORY = "Mywallet";
        }
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_wallet);
        initToolBar();
        payment = (RelativeLayout) findViewById(R.id.payment);
        wallet = (LinearLayout) findViewById(R.id.wallet);

        frame = (FrameLayout) findViewById(R.id.paymentFrame);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        payatm = (TextView) findViewById(R.id.payatm);
        payU = (TextView) findViewById(R.id.payU);

        mTvPay.setOnClickListener(this);
        payatm.setOnClickListener(this);
        payU.setOnClickListener(this);
    }

    public void initToolBar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_dark);
        // The toolbar back arrow runs the same path as the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });
    }

    @Override
    void getExtras() {
        // When the extra is absent, mWalletInfo may stay null, and setUpComponents then fetches
        // the balance instead.
        mWalletInfo = (WalletInfo) AppUtils.createFromJson(getIntent().getStringExtra(WALLET_INFO), WalletInfo.class);
        mIsPaymentRequest = getIntent().getBooleanExtra(IS_PAYMENT_REQUEST, false);
        mIsNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
    }

    @Override
    void initializeComponents() {
        mProgressLayout = findViewById(R.id.progress_layout);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mNoResultLayout = findViewById(R.id.no_result_layout);
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    @Override
    void setUpComponents() {

        if (mWalletInfo != null) {
            showWalletInfo();
        } else {
            // Without wallet info, the balance is fetched. Its handler stores mWalletInfo and
            // shows it with showWalletInfo.
            getWalletBallance();
        }
        mTvPay.setOnClickListener(this);

        AppUtils.setSwipeToRefreshColor(mRefreshLayout);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handleRefreshAction();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log(TAG, "onScrollStateChanged");
                // Runs on each scroll-state change. It starts a page load when the list is near
                // its end and another page exists.
                if (shouldLoadMore()) {
                    showLoadMoreView();
                    loadData(LOAD_MORE_DATA);
                } else {
                    // Once the cursor is 0 and nothing is loading or refreshing, the footer is
                    // hidden for good and the list is redrawn without it.
                    if (!mLoading && mNext == 0 && !mRefreshLayout.isRefreshing()
                            && mAdapter != null) {
                        hideFooterView();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log(TAG, "Dy " + dy);
            }
        });
        // Inflated with no parent, so the layout params are set here for the footer to span the
        // list width.
        mFooter = getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Stays hidden until showLoadMoreView runs for a load-more.
        hideFooterView();
    }

    /**
     * Shows the rupee sign for currency "INR" and "$" for any other currency. For example, INR
     * with a balance of 250 displays the rupee sign followed by 250.
     */
    private void showWalletInfo() {
        TextView ammount = (TextView) findViewById(R.id.tv_ammount);
        ammount.setText((mWalletInfo.getCurrency().equals("INR") ? "\u20b9" : "$") + mWalletInfo.getWalletBalance());
        TextView currency = (TextView) findViewById(R.id.tv_currency);
        EditText et_ammount = (EditText) findViewById(R.id.et_ammount);
        currency.setText(mWalletInfo.getCurrency().equals("INR") ? "\u20b9" : "$");
        // Prefills the add-amount field with the wallet info's amount, which onClick later
        // validates.
        et_ammount.setText(mWalletInfo.getAmount());
    }

    /**
     * Reports failures and server errors as messages. A reply with data replaces mWalletInfo and
     * redraws the balance views.
     */
    private void getWalletBallance() {

        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        ServiceTask task = new ServiceTask("getWalletBalance", map, GetWalletBalanceResult.class,
                ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {

                hideProgressDialog();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressDialog();
                if (resultObj != null) {
                    GetWalletBalanceResult result = (GetWalletBalanceResult) resultObj;
                    if (result.getData() != null) {
                        mWalletInfo = result.getData();
                        showWalletInfo();
                    } else if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                    }
                }
            }
        });
        task.execute();
        showProgressDialog("Loading Wallet Balance");
    }

    private void loadWalletInfo() {
        getWalletBallance();
    }

    private void showRefreshLayout() {
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);
    }

    @Override
    void setUpVariables() {
        // Taps are routed to handleActivityTap, which may open a payment flow or another screen.
        mAdapter = new UserActivitiesLogAdapter(this, mUserActivities,
                new UserActivitiesLogAdapter.UserActivitiesLogAdapterListner() {
                    @Override
                    public void onTapped(UserActivitiy activitiy) {
                        handleActivityTap(activitiy);
                    }
                });

        // mFooter is created in setUpComponents, so that method must run before this one.
        mAdapter.setFooter(mFooter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The cursor restarts at page 1. The first load runs only when the list is still empty.
        mNext = 1;
        if(mUserActivities.size() == 0) {
            loadData(INITIAL);
        }
    }

    private void handleActivityTap(UserActivitiy activitiy) {
        // Entries with no data URL, or with expired equal to 1, do nothing when tapped.
        if (activitiy.getDataurl() == null || activitiy.getDataurl().isEmpty() || activitiy.getExpired() == 1) {
            return;
        }

        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        // The data URL is sent percent-encoded with Uri.encode.
        map.put("dataurl", Uri.encode(activitiy.getDataurl()));

        ServiceTask task = new ServiceTask("getDataUrlInfo", map, GetDataUrlInfoResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressLayout();

                GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                // A null reply shows a generic message. Otherwise a server error takes precedence
                // over data.
                if (resultObj == null) {
                    AppUtils.showErrorMessage("Some error");
                } else if (result.getError() != null) {
                    AppUtils.showErrorMessage(result.getError());
                } else {
                    if (result.getData() != null) {

                        Intent intent = AppUtils.createDataurlIntent(result.getData(), WalletActivity.this);
                        // The three payment data types go to the inherited pay-now flow. Any other
                        // type opens the intent that AppUtils builds, when that intent is not
                        // null.
                        if (result.getData().getDatatype().equals("razorpay") ||
                                result.getData().getDatatype().equals("payu")
                                || result.getData().getDatatype().equals("paypal")) {
                            handlePayNowAction(result.getData());
                        } else {
                            if (intent != null) {
                                // Marks the opened screen as not coming from a notification, and
                                // passes the activity's label as its title.
                                intent.putExtra("FROM_NOTIFICATION", false);
                                intent.putExtra("title", activitiy.getLabel());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        task.execute();
        showProgressLayout();


    }


    protected void showLoadMoreView() {
        Logger.log(TAG, "Show Load more View");
        mFooter.setVisibility(View.VISIBLE);
    }

    private boolean shouldLoadMore() {
        // Example: with 20 items, the first visible at 12 and 4 visible, 12+4=16 >= 20-5=15, so a
        // load starts if the other guards pass.
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        Logger.log(TAG, "should load more " + visibleItemCount + " total " + totalItemCount
                + "  firstvisibleitem " + firstVisibleItem + " next " + mNext + " mloading " + mLoading);
        // Start loading when within five items of the end of the list
        boolean isEndOfArray = firstVisibleItem + visibleItemCount >= totalItemCount - 5;
        if (!mLoading && !mDropLoadMore && mNext != 0 && isEndOfArray) {
            return true;
        }
        return false;
    }

    private void handleRefreshAction() {
        // A refresh also refetches the balance, which shows the progress layout until its reply.
        loadWalletInfo();
        // The footer shows only while a load-more request is pending; its response is stale now.
        mDropLoadMore = mDropLoadMore || (mLoading && mFooter.getVisibility() == View.VISIBLE);
        // loadData asks for the first page for a refresh; the cursor is left alone until the reply
        // sets it.
        mRefreshLayout.setEnabled(false);
        loadData(REFRESH);
    }

    protected void loadData(int code) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        // A refresh always asks for page 1. INITIAL and LOAD_MORE_DATA send the current cursor,
        // which is 1 on the first load.
        map.put("next", code == REFRESH ? 1 : mNext);

        ServiceTask task = new ServiceTask("getWalletActivity",
                map, GetLocalActivityResult.class,
                ServiceTask.ServiceReqeustType.GET, code, this);
        task.execute();
        // Set right after the request starts, so the scroll listener will not start a second page
        // while this one is pending.
        mLoading = true;
        // Only the first load shows the full progress layout.
        if (code == INITIAL) {
            showProgressLayout();
        }

        // Each request code logs its own analytics event under the current category.
        if (code == INITIAL) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_transactions_loaded", GA_TAG_CATEGORY + "_transactions_loaded");
        }
        if (REFRESH == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_transactions_refresh", GA_TAG_CATEGORY + "_transactions_refresh");
        }

        if (LOAD_MORE_DATA == code) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_transactions_load_more", GA_TAG_CATEGORY + "_transactions_load_more");
        }
    }

    protected void hideFooterView() {
        mFooter.setVisibility(View.GONE);
    }

    protected void showNoResultLayout(String msg) {
        // A non-empty message shows only that text and hides the icon and retry. A null or empty
        // message shows the no-connection text, icon and retry, and blanks the message.
        findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);

        TextView no_internet = (TextView) findViewById(R.id.tv_no_internet_connection);

        if (msg != null && !msg.isEmpty()) {
            no_internet.setVisibility(View.GONE);
            TextView value = (TextView) findViewById(R.id.tv_message);
            value.setText(msg);
            findViewById(R.id.iv_error_icon).setVisibility(View.GONE);
            findViewById(R.id.tv_retry).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_error_icon).setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_message)).setText("");
            findViewById(R.id.tv_retry).setVisibility(View.VISIBLE);
        }
    }

    protected void hideNoResultLayout() {
        findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
    }

    /**
     * Re-enables the swipe gesture that handleRefreshAction disabled to stop overlapping
     * refreshes.
     */
    protected void hideRefreshLayout() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * Both codes replace the list rather than append to it.
     */
    protected boolean isInitialRequest(int requestCode) {
        return requestCode == INITIAL || requestCode == REFRESH;
    }

    @Override
    public void error(String error, int requestcode) {
        // A load-more error that a refresh overtook is swallowed and clears the drop flag. The
        // refresh's own reply then resets the views and mLoading.
        if (requestcode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        // A failed first load, or a failed refresh with nothing listed, shows the empty state. Any
        // other failure keeps the list and shows a message.
        if (requestcode == INITIAL) {
            showNoResultLayout(null);
        } else if (requestcode == REFRESH && mUserActivities.size() == 0) {
            showNoResultLayout(null);
        } else {
            AppUtils.showErrorMessage(error);
            hideNoResultLayout();
        }
        // Every error path that is not dropped clears all three loading indicators and unblocks
        // further loads.
        hideProgressLayout();
        hideFooterView();
        hideRefreshLayout();
        mLoading = false;
    }

    @Override
    public void result(Object resultObj, int requestCode) {
        // A load-more reply that a refresh overtook is discarded, so stale rows are not appended
        // after the refreshed page.
        if (requestCode == LOAD_MORE_DATA && mDropLoadMore) {
            mDropLoadMore = false;
            return;
        }
        mLoading = false;
        mLoading = false;
        hideProgressLayout();
        hideRefreshLayout();
        hideFooterView();

        if (resultObj != null) {
            GetLocalActivityResult result = (GetLocalActivityResult) resultObj;

            if (result.getError() != null) {
                AppUtils.showErrorMessage(result.getError());
            } else if (result.getData() != null) {
                // The cursor is updated even when the reply has no activity list, so a reply with
                // next 0 ends paging.
                mNext = result.getData().getNext();
                // Example: after a refresh, page 1 replaces the list, and a later load-more with
                // the returned cursor appends to it.
                if (isInitialRequest(requestCode)) {
                    mUserActivities.clear();
                }
                if (result.getData() != null && result.getData().getActivitylist() != null) {
                    mUserActivities.addAll(result.getData().getActivitylist());
                }
            }
        }
        // An initial load or refresh that leaves the list empty shows "No transactions yet", even
        // when the reply carried a server error.
        if (mUserActivities.size() == 0 && isInitialRequest(requestCode)) {
            showNoResultLayout("No transactions yet");
        } else {
            hideNoResultLayout();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void hideFooterLayout() {
    }

    private void showFooterLayout() {
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.tv_pay:
                    EditText ammount = (EditText) findViewById(R.id.et_ammount);
                    TextView view = (TextView) findViewById(R.id.tv_currency);
                    String amount = ammount.getText().toString();
                    // Rejects empty text and any value that parses to zero. Text that is not a
                    // number throws a NumberFormatException, which the catch below logs.
                    if (amount.matches("") || Float.parseFloat(amount) == 0) {
                        Toast.makeText(getApplicationContext(), "Please enter some amount", Toast.LENGTH_SHORT).show();
                    } else {
                        hanleAddToWalletAction();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    private void hanleAddToWalletAction() {

        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_add_to_wallet", GA_TAG_CATEGORY + "_add_to_wallet");

        EditText ammount = (EditText) findViewById(R.id.et_ammount);
        TextView view = (TextView) findViewById(R.id.tv_currency);
        String amount = ammount.getText().toString();
        // Repeats the amount check, because this method builds the request straight from the
        // field.
        if (amount.matches("") || Float.parseFloat(amount) == 0) {
            Toast.makeText(getApplicationContext(), "Please enter some amount", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> map = AppUtils.getApiRequestMap();

        // Uses the wallet's currency, so mWalletInfo must already be loaded.
        map.put("currency", mWalletInfo.getCurrency());

        // The amount is sent with exactly two decimals. For example, "5" becomes "5.00" and "0.5"
        // becomes ".50", because the pattern has no required integer digit.
        DecimalFormat df = new DecimalFormat("#.00");
        map.put("amount", "" + df.format(Double.parseDouble(ammount.getText().toString())));
        map.put("productinfo", "Adding to wallet");
        map.put("description", "Adding to wallet ");
        // The gateway is always sent as payu, whichever currency is used.
        map.put("gateway", "payu");

        ServiceTask task = new ServiceTask("getPaymentObject", map, GetDataUrlInfoResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                mTvPay.setEnabled(true);
                hideProgressDialog();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                mTvPay.setEnabled(true);
                hideProgressDialog();
                if (resultObj != null) {
                    GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
                    if (result.getError() != null) {
                        AppUtils.showToast(getApplicationContext(), result.getError());
                    } else {
                        // A reply with no error is handed to AppUtils.handleDataUrlResult, which
                        // acts on the payment object.
                        AppUtils.handleDataUrlResult(WalletActivity.this, result.getData());
                    }
                }
            }
        });
        task.execute();
        // The pay button stays disabled until either callback re-enables it, which blocks
        // duplicate payment requests.
        mTvPay.setEnabled(false);
        showProgressDialog("Initiating payment...");
    }

    private void handleBackAction() {
        // Opened from a notification with no live home screen, back first starts
        // CybevioHomeScreen, then finishes this screen.
        if (mIsNotification && !CybevioHomeScreen.mIsAlive) {
            Intent intent = new Intent(this, CybevioHomeScreen.class);
            startActivity(intent);
        }
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_back_button", GA_TAG_CATEGORY + "_back_button");
        // Finishes through the superclass, after the home screen may have been started above.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }


    /**
     * Dialog requests are shown as the inline progress layout, and the message is ignored.
     */
    @Override
    public void showProgressDialog(String message) {
        showProgressLayout();
    }

    @Override
    public void hideProgressDialog() {
        hideProgressLayout();
    }

    /**
     * In payment-request mode it returns RESULT_OK with a "success" extra and closes. Otherwise it
     * reloads the balance and the first transaction page.
     */
    @Override
    public void onPaymentCompleted() {
        if (mIsPaymentRequest) {
            Intent intent = new Intent();
            intent.putExtra("success", "success");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            handleRefreshAction();
        }
    }
}
