/*
 * Parses the JSON text of a promotion response into a result holding status and error through the
 * ApiStatus setters, plus a nested PromotionResultData payload. getNewInstance builds the outer
 * object first. It then passes the "data" sub-object to PromotionResultData.getNewInstance, which
 * copies four fields by key. Malformed text stops the work at the JSONObject constructor with a
 * JSONException, before any setter runs.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPromotionResult extends ApiStatus {

    PromotionResultData data;

    public PromotionResultData getData() {
        return data;
    }

    public void setData(PromotionResultData data) {
        this.data = data;
    }

    public static ApplyPromotionResult getNewInstance(String output) throws JSONException {

        JSONObject inputJsob = new JSONObject(output);
        ApplyPromotionResult result = new ApplyPromotionResult();
        result.setStatus(JsonUtils.getString(inputJsob, "status"));
        result.setError(JsonUtils.getString(inputJsob, "error"));

        // If the "data" lookup yields null, PromotionResultData.getNewInstance returns null, so
        // getData() must be null-checked even when a status is present.
        JSONObject JSOBdata = JsonUtils.getJsonObject(inputJsob, "data");
        result.setData(PromotionResultData.getNewInstance(JSOBdata));

        return result;
    }

    public static class PromotionResultData implements Serializable {

        /**
         * success is read as an integer, while amount and walletBalance keep the text as given;
         * nothing here parses them into numbers, so formatting and arithmetic are left to callers.
         */
        int success;
        String amount;
        String currency;
        String walletBalance;

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getWalletBalance() {
            return walletBalance;
        }

        public void setWalletBalance(String walletBalance) {
            this.walletBalance = walletBalance;
        }

        public static PromotionResultData getNewInstance(JSONObject input){
            if (input == null){
                return null;
            }
            PromotionResultData output = new PromotionResultData();
            output.setAmount(JsonUtils.getString(input, "amount"));
            output.setCurrency(JsonUtils.getString(input, "currency"));
            output.setSuccess(JsonUtils.getInteger(input, "success"));
            output.setWalletBalance(JsonUtils.getString(input, "walletBalance"));

            return output;
        }

    }
}
