/*
 * Opens a checkout built from a server-supplied ChatInfo, with this object as the result listener.
 * A successful payment posts the gateway, payment id and txnid to the "postTransactionStatus"
 * request through ServiceTask. Calls go in the order with(activity), setPaymentListener,
 * startProcess, because the callbacks read both the stored response and the listener. The
 * listener's progress dialog is shown once the post starts and hidden again in every branch of its
 * result.
 */
package com.cybevio.android.utils;

import android.app.Activity;

import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.service.ServiceTask;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the Razorpay checkout with the payment object supplied by the server, then posts the
 * returned payment id to the server. The checkout answers this process directly, so no activity
 * result needs passing here. A listener must be set first.
 */
public class RajorpayPaymentProcess implements PaymentResultListener {

    Activity mActivity;
    PaymentProcessListner mListner;
    ChatInfo mResponse;
    private static final String TAG = RajorpayPaymentProcess.class.getSimpleName();

    /**
     * Instances are made only through with(activity).
     */
    private RajorpayPaymentProcess() {
    }

    /**
     * Returns this so the calls chain. postPaymentObject calls the listener in every branch, so it
     * must be set before a payment succeeds.
     */
    public RajorpayPaymentProcess setPaymentListener(PaymentProcessListner listner) {
        this.mListner = listner;
        return this;
    }

    public static RajorpayPaymentProcess with(Activity activity) {
        RajorpayPaymentProcess process = new RajorpayPaymentProcess();
        process.mActivity = activity;

        return process;
    }

    /**
     * A null response opens nothing and returns this unchanged. The amount goes to the checkout
     * as the server sends it.
     */
    public RajorpayPaymentProcess startProcess(ChatInfo response) {

        if (response != null) {
            // Kept so the server txnid can be attached once the checkout answers.
            mResponse = response;

            Checkout checkout = new Checkout();
            // The key id comes from the server response rather than from the app.
            checkout.setKeyID(response.getKey());
            try {
                JSONObject prefill = new JSONObject();
                prefill.put("email", response.getEmail());
                prefill.put("contact", response.getPhone());

                JSONObject options = new JSONObject();
                options.put("name", response.getLabel());
                options.put("description", response.getDescription());
                options.put("amount", response.getAmount());
                options.put("prefill", prefill);

                // Passing this routes the checkout's answer to onPaymentSuccess or onPaymentError
                // below.
                checkout.open(options, this);
            } catch (JSONException e) {
                Logger.writeException(e);
            }
        }

        return this;
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        HashMap map = AppUtils.getApiRequestMap();
        map.put("gateway", "razorpay");
        map.put("razorpay_payment_id", razorpayPaymentID);
        // Relies on startProcess having stored a non-null response before the checkout answered.
        map.put("txnid", mResponse.getTxnId());
        postPaymentObject(map);
    }

    /**
     * A cancelled or failed checkout posts nothing to the server.
     */
    @Override
    public void onPaymentError(int code, String response) {
        Logger.log(TAG, "razorpay error " + code + ": " + response);
        AppUtils.showErrorMessage("Transaction Failed");
    }

    private void postPaymentObject(HashMap map) {
        // Request code 0 comes back unchanged in both callbacks, and the reply is parsed as
        // GetDataUrlInfoResult.
        ServiceTask task = new ServiceTask("postTransactionStatus", map,
                GetDataUrlInfoResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {

                AppUtils.showErrorMessage(error);
                mListner.hideProgressDialog();
            }

            @Override
            public void result(Object result, int requestCode) {
                GetDataUrlInfoResult data = (GetDataUrlInfoResult) result;
                // A null result counts as no connection; the cast above does not throw on null.
                if (result == null) {
                    AppUtils.showErrorMessage("No internet connection");
                    mListner.hideProgressDialog();
                } else {
                    if (data.getError() != null)
                        AppUtils.showErrorMessage(data.getError());
                    else {
                        if (data.getData() != null) {
                            // Only a success value of 0 counts as failure; any other value, such
                            // as 1, completes the payment.
                            if (data.getData().getSuccess() == 0)
                                AppUtils.showErrorMessage("Transaction Failed");
                            else {
                                AppUtils.showErrorMessage("Transaction Successful");
                                mListner.onPaymentCompleted();
                            }

                            // A datatype is handled whether the transaction succeeded or failed.
                            if (data.getData().getDatatype() != null) {
                                AppUtils.handleDataUrlResult(mActivity, data.getData());
                            }
                        }
                    }
                    mListner.hideProgressDialog();
                }
            }
        });
        task.execute();
        // Shown after execute starts the task; each result branch hides it again.
        mListner.showProgressDialog("Completing Transaction");

    }

}
