/*
 * Parses a raw response string into an ApiStatus subclass carrying error, status and the UserInfo
 * found under the data key.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserMetaResult extends  ApiStatus {

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    UserInfo data;

    /**
     * Throws JSONException on text that is not valid JSON. The nested data object is parsed by
     * UserInfo.getNewInstance, so that factory's result for a missing key decides what getData
     * returns.
     */
    public static UpdateUserMetaResult getNewInstance(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        UpdateUserMetaResult updateUserMetaResult = new UpdateUserMetaResult();
        updateUserMetaResult.setError(JsonUtils.getString(jsonObject, "error"));
        updateUserMetaResult.setStatus(JsonUtils.getString(jsonObject, "status"));

        updateUserMetaResult.setData(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject,"data")));
        return updateUserMetaResult;
    }
}
