/*
 * Maps a wallet JSON response onto a small value object: getNewInstance reads the amount,
 * currency, success and walletBalance keys through JsonUtils and stores them with setters, and the
 * accessors simply return them.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class WalletInfo {
    int success;
    String amount, currency,walletBalance;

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

    /**
     * Returns null only for null input. The amount and the balance stay strings, so no numeric
     * parsing or rounding happens here. The balance key is the camel-case walletBalance.
     */
    public static WalletInfo getNewInstance(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }
        WalletInfo data = new WalletInfo();
        data.setAmount(JsonUtils.getString(jsonObject,"amount"));
        data.setCurrency(JsonUtils.getString(jsonObject,"currency"));
        data.setSuccess(JsonUtils.getInteger(jsonObject,"success"));
        data.setWalletBalance(JsonUtils.getString(jsonObject,"walletBalance"));
        return data;
    }
}
