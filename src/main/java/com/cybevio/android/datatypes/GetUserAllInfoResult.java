/*
 * Parses a response whose "data" object describes one user. Status and error go into the fields
 * inherited from ApiStatus, and UserInfo.getNewInstance builds the data field, which is null
 * whenever that parser returns null. JSONException from invalid text propagates to the caller.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserAllInfoResult extends ApiStatus {

    UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public static GetUserAllInfoResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetUserAllInfoResult res = new GetUserAllInfoResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));
        res.setData(UserInfo.getNewInstance(JsonUtils.getJsonObject(object, "data")));

        return res;
    }

}
