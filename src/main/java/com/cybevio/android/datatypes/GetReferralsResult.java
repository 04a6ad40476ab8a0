/*
 * Parses a referrals response into status, error and a GetReferralResultData that is built by that
 * type's own getNewInstance from the "data" object. It does not extend ApiStatus, unlike the
 * sibling result types, and keeps its own status and error fields with matching accessors.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReferralsResult {


    String status;
    String error;
    GetReferralResultData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public GetReferralResultData getData() {
        return data;
    }

    public void setData(GetReferralResultData data) {
        this.data = data;
    }

    /**
     * JSONException from the JSONObject constructor propagates when output is not a JSON object;
     * data is null whenever the nested parser returns null.
     */
    public static GetReferralsResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetReferralsResult res = new GetReferralsResult();

        res.setError(JsonUtils.getString(object, "error"));
        res.setStatus(JsonUtils.getString(object, "status"));

        res.setData(GetReferralResultData.getNewInstance(JsonUtils.getJsonObject(object, "data")));

        return res;
    }

}
