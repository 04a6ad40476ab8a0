/*
 * Runs a PayPal SDK checkout and reports its outcome to the app's server. A caller builds it with
 * with(activity) and setPaymentListener, then startPayment launches the SDK's PaymentActivity; the
 * host activity must pass its activity results to handleActivityResult. A confirmed payment is
 * flattened into a request map and posted as postTransactionStatus, and the listener shows and
 * hides progress and hears of success. mData holds the payment data from startPayment until the
 * server replies, since the txnid sent back is read from it.
 */
package com.cybevio.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.service.ServiceTask;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPaymentProcess {

    /**
     * Tags this flow's activity result; it must differ from other request codes the host activity
     * uses, such as the 100 used by the PayU flow.
     */
    private static final int REQUEST_CODE_PAYMENT = 1000;

    Activity mActivity;
    PaymentProcessListner mListner;
    ChatType mData;
    private static final String TAG = PayPalPaymentProcess.class.getSimpleName();

    /**
     * Private so that instances come only from with(), which sets the activity that every method
     * relies on.
     */
    private PayPalPaymentProcess() {
    }


    public PayPalPaymentProcess setPaymentListener(PaymentProcessListner listner) {
        this.mListner = listner;
        return this;
    }

    public static PayPalPaymentProcess with(Activity activity) {
        PayPalPaymentProcess process = new PayPalPaymentProcess();
        process.mActivity = activity;

        return process;
    }

    public void startPayment(ChatType data) {

        mData = data;

        // The currency is fixed to USD and the intent to sale, while the amount and label come
        // from the ChatType's datainfo.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(data.getDatainfo().getAmount()),
                "USD", data.getDatainfo().getLabel(), "sale");
        thingToBuy.custom("" + data.getDatainfo().getDescription());


        PayPalConfiguration config = new PayPalConfiguration()
                .environment(data.getDatainfo().getEnvironment())
                .clientId(data.getDatainfo().getClientId())
                .merchantName("Example Merchant")
                .merchantPrivacyPolicyUri(
                        Uri.parse("https://www.example.com/privacy"))
                .merchantUserAgreementUri(
                        Uri.parse("https://www.example.com/legal"));
        // Start process by passing payment thingToBuy through to PaymentActivity
        Intent intent = new Intent(mActivity,
                PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so the host can pass every result
        // through.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        Logger.log(TAG, confirm.toJSONObject().toString(4));

                        Logger.log(TAG, confirm.getPayment().toJSONObject().toString(4)
                        );

                        // The three JSON objects merge in order, so a key repeated in a later one
                        // overwrites the earlier value; platform and txnid are put last and always
                        // win.
                        HashMap map = AppUtils.getApiRequestMap();
                        updateMap(map, confirm.toJSONObject());
                        updateMap(map, confirm.getPayment().toJSONObject());
                        updateMap(map, confirm.getProofOfPayment().toJSONObject());
                        map.put("platform", "android");
                        map.put("txnid", mData.getDatainfo().getTxnId());

                        makePostStatusCall(map);

                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == 2) {
                Log.i(
                        TAG,
                        "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }


    // Flattens nested JSON objects into the request map
    private void updateMap(HashMap map, JSONObject object_data) {

        // Nested objects are merged at the top level and lose their parent key, so
        // {"response":{"id":"X"}} adds id = X; arrays and other values are stored as they are.
        Iterator<?> keys = object_data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();

            try {
                Object object = object_data.get(key);

                if (object instanceof JSONObject) {
                    updateMap(map, object_data.getJSONObject(key));
                } else {

                    map.put(key, object_data.get(key));

                }

            } catch (JSONException e) {

                Logger.writeException(e);
            }
        }


    }


    private void makePostStatusCall(HashMap map) {
        // The reply is parsed as GetDataUrlInfoResult; both callbacks use mListner, so
        // setPaymentListener must have been called before the payment result arrives.
        ServiceTask task = new ServiceTask("postTransactionStatus", map,
                GetDataUrlInfoResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {


                AppUtils.showErrorMessage(error);
                mListner.hideProgressDialog();
                mData = null;
            }

            @Override
            public void result(Object result, int requestCode) {
                GetDataUrlInfoResult data = (GetDataUrlInfoResult) result;
                if (result == null) {
                    AppUtils.showErrorMessage("No internet connection");
                    mListner.hideProgressDialog();
                } else {
                    if (data.getError() != null)
                        AppUtils.showErrorMessage(data.getError());
                    else {
                        // A success value of 0 means failure; any other value counts as success
                        // and fires onPaymentCompleted.
                        if (data.getData().getSuccess() == 0)
                            AppUtils.showErrorMessage("Transaction Failed");
                        else {
                            AppUtils.showErrorMessage("Transaction Successful");
                            mListner.onPaymentCompleted();
                        }
                        // A reply that names a datatype is handed to AppUtils.handleDataUrlResult
                        // along with the activity.
                        if (data.getData().getDatatype() != null) {
                            AppUtils.handleDataUrlResult(mActivity, data.getData());
                        }
                    }
                    mListner.hideProgressDialog();
                    mData = null;
                }
            }
        });
        task.execute();
        // Every callback branch hides the dialog shown here.
        mListner.showProgressDialog("Completing Transaction");

    }

}
