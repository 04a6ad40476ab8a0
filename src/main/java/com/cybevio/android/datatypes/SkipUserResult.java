/*
 * Parses a loginGuest reply by hand with org.json: getNewInstance fills ApiStatus's status and
 * error, then passes the "data" node to the nested type's factory. RegisterUserResult's data type
 * extends that nested type and adds userinfo.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of loginGuest: the guest's deviceId and token under "data".
 */
public class SkipUserResult extends ApiStatus {
    SkipUserResultData data;

    public SkipUserResultData getData() {
        return data;
    }

    /**
     * Malformed JSON throws JSONException. data is null when the "data" node is absent.
     */
    public static SkipUserResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);
        SkipUserResult result = new SkipUserResult();
        result.setStatus(JsonUtils.getString(mainnode, "status"));
        result.setError(JsonUtils.getString(mainnode, "error"));
        result.data = SkipUserResultData.getNewInstance(JsonUtils.getJsonObject(mainnode, "data"));
        return result;
    }

    /**
     * RegisterUserResultData extends this class and sets deviceId and token itself in its own
     * factory, which works because these fields are package-private.
     */
    public static class SkipUserResultData {
        String deviceId;
        String token;

        public String getDeviceId() {
            return deviceId;
        }

        public String getToken() {
            return token;
        }

        public static SkipUserResultData getNewInstance(JSONObject datanode) {
            // A null node gives null, which is how an absent "data" leaves result.data null.
            if (datanode == null) {
                return null;
            }
            SkipUserResultData data = new SkipUserResultData();
            data.deviceId = JsonUtils.getString(datanode, "deviceId");
            data.token = JsonUtils.getString(datanode, "token");
            return data;
        }
    }
}
