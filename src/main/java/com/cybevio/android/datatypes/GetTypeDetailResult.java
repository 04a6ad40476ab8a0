/*
 * Parses a response whose "data" object is a single user record. After status and error go into
 * the fields inherited from ApiStatus, UserInfo.getNewInstance builds userInfo, which is null
 * whenever that parser returns null.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTypeDetailResult extends ApiStatus {

    UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    public static GetTypeDetailResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetTypeDetailResult res = new GetTypeDetailResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));
        res.setUserInfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(object, "data")));
        return res;
    }


}
