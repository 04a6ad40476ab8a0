/*
 * Runs a PayU checkout and posts its outcome to the app's server. After with(activity) and
 * setPaymentListener, startProcess copies hashes and payment fields from a ChatInfo into PayU SDK
 * objects and opens PayUBaseActivity with request code 100. The host activity must forward results
 * to handleActivityResult, which copies each field of the returned payu_response into a request
 * map and posts it as postTransactionStatus. startProcess fills the fields that launchSdkUI reads,
 * so launchSdkUI relies on startProcess having run first.
 */
package com.cybevio.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.service.ServiceTask;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.payuui.PayUBaseActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayuPaymentProcess {

    Activity mActivity;
    PaymentProcessListner mListner;
    PaymentParams mPaymentParams;
    PayuConfig payuConfig;
    /**
     * Starts empty so it is non-null before startProcess, which replaces it with the user's stored
     * cards.
     */
    HashMap<String, String> cardTokens = new HashMap<>();
    /**
     * Holds the one-click flag from the response; launchSdkUI sends card tokens only when it
     * equals 1.
     */
    private int storeOneClickHash;
    String salt;
    private static final String TAG = PayuPaymentProcess.class.getSimpleName();

    private PayuPaymentProcess() {
    }

    public PayuPaymentProcess setPaymentListener(PaymentProcessListner listner) {
        this.mListner = listner;
        return this;

    }

    public static PayuPaymentProcess with(Activity activity) {
        PayuPaymentProcess process = new PayuPaymentProcess();
        process.mActivity = activity;

        return process;
    }

    public PayuPaymentProcess startProcess(ChatInfo response) {

        PayuHashes payuHashes = new PayuHashes();

        // With a null response, nothing is built or launched, yet this is still returned for
        // chaining.
        if (response != null) {
            // Every hash is taken as supplied in the response; none is computed on the device.
            payuHashes.setPaymentHash(response.getPayment_hash());
            payuHashes.setMerchantIbiboCodesHash(response.getGet_merchant_ibibo_codes_hash());
            payuHashes.setVasForMobileSdkHash(response.getVas_for_mobile_sdk_hash());
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getPayment_related_details_for_mobile_sdk_hash());
            payuHashes.setDeleteCardHash(response.getDelete_user_card_hash());
            payuHashes.setStoredCardsHash(response.getGet_user_cards_hash());
            payuHashes.setEditCardHash(response.getEdit_user_card_hash());
            payuHashes.setSaveCardHash(response.getSave_user_card_hash());
            payuHashes.setCheckOfferStatusHash(response.getCheck_offer_status_hash());
            payuHashes.setCheckIsDomesticHash(response.getCheck_isDomestic_hash());
            mPaymentParams = new PaymentParams();
            payuConfig = new PayuConfig();
            mPaymentParams.setKey(response.getKey());
            mPaymentParams.setAmount(response.getAmount());
            mPaymentParams.setProductInfo(response.getProductinfo());
            mPaymentParams.setFirstName(response.getFirstname());
            mPaymentParams.setEmail(response.getEmail());
            mPaymentParams.setTxnId(response.getTxnId());
            mPaymentParams.setSurl(response.getSurl());
            mPaymentParams.setFurl(response.getFurl());
            mPaymentParams.setPhone(response.getPhone());
            mPaymentParams.setUdf1("");
            mPaymentParams.setUdf2("");
            mPaymentParams.setUdf3("");
            mPaymentParams.setUdf4("");
            mPaymentParams.setUdf5("");
            // The same one-tap flag both enables one-click payment in the SDK parameters and
            // decides in launchSdkUI whether card tokens are sent.
            mPaymentParams.setEnableOneClickPayment(response.getOnetapenabled());
            storeOneClickHash = response.getOnetapenabled();
            cardTokens = response.getUsercards();
            mPaymentParams.setUserCredentials(response.getUsercredentials());


            // 1 selects the staging environment, 0 production
            String env = response.getEnvironment();
            // The match is exact and case-sensitive, so null, "Stage" or any other text selects 0.
            if (env != null && env.equals("stage"))
                payuConfig.setEnvironment(1);
            else
                payuConfig.setEnvironment(0);

            launchSdkUI(payuHashes);
        }

        return this;
    }

    public void launchSdkUI(PayuHashes payuHashes) {
        Intent intent = new Intent(mActivity, PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        intent.putExtra("salt", salt);
        intent.putExtra("store_one_click_hash", storeOneClickHash);
        if (storeOneClickHash == 1) {
            intent.putExtra("one_click_card_tokens", cardTokens);
        }
        // 100 must match the check in handleActivityResult, or the result is ignored.
        mActivity.startActivityForResult(intent, 100);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // resultCode is not checked: any returned intent that carries payu_response is posted,
            // so the server gets failed attempts as well as successes.
            if (data != null) {
                String payu_response = data.getStringExtra("payu_response");
                // Only whether the response is present is logged, not its contents.
                Logger.log(TAG, "payu_response received: " + (payu_response != null));
                if (payu_response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(payu_response);
                        HashMap map = AppUtils.getApiRequestMap();

                        Iterator<String> keysIterator = jsonObject.keys();
                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            // Values go through JsonUtils.getString, so JSON null becomes Java
                            // null in the map and numbers become text, turning 250 into "250".
                            map.put(key, JsonUtils.getString(jsonObject, key));
                        }

                        // has is true even when card_token is JSON null, so the key's presence
                        // alone adds savecard = 1.
                        if (jsonObject.has("card_token"))
                            map.put("savecard", 1);

                        postPaymentObject(map);

                    } catch (JSONException e) {
                        Logger.writeException(e);
                    }
                }
            }
        }
    }


    private void postPaymentObject(HashMap map) {
        // Unlike the PayPal flow, no state is cleared after the reply, and both callbacks need
        // mListner to be set.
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
                if (result == null) {
                    AppUtils.showErrorMessage("No internent connection");
                    mListner.hideProgressDialog();
                } else {
                    if (data.getError() != null)
                        AppUtils.showErrorMessage(data.getError());
                    else {
                        // A reply with neither an error nor data shows no message, but the dialog
                        // is still hidden below.
                        if (data.getData() != null) {
                            if (data.getData().getSuccess() == 0)
                                AppUtils.showErrorMessage("Transaction Failed");
                            else {
                                AppUtils.showErrorMessage("Transaction Successful");
                                mListner.onPaymentCompleted();
                            }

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
        // Every callback branch hides this dialog again.
        mListner.showProgressDialog("Completing Transaction");

    }

}
