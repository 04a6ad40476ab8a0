/*
 * Parses a wallet balance response: status and error go into the fields inherited from ApiStatus,
 * and the "data" object becomes a WalletInfo.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWalletBalanceResult extends ApiStatus {
    WalletInfo data;

    public WalletInfo getData() {
        return data;
    }

    public void setData(WalletInfo data) {
        this.data = data;
    }

    /**
     * Malformed text makes new JSONObject throw JSONException before anything is set.
     */
    public static GetWalletBalanceResult getNewInstance(String output) throws JSONException {
        JSONObject jsonObject = new JSONObject(output);
        GetWalletBalanceResult result = new GetWalletBalanceResult();
        result.setStatus(JsonUtils.getString(jsonObject, "status"));
        result.setError(JsonUtils.getString(jsonObject, "error"));
        result.setData(WalletInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject, "data")));
        return result;

    }
}
