package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of signinUser, getDeviceUserInfo and the social sign-ins: deviceId and token as for a
 * guest, plus the signed-in user's "userinfo".
 */
public class RegisterUserResult extends ApiStatus {
    RegisterUserResultData data;

    public RegisterUserResultData getData() {
        return data;
    }

    /**
     * Malformed JSON throws JSONException. data is null when the "data" node is absent.
     */
    public static RegisterUserResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);
        RegisterUserResult result = new RegisterUserResult();
        result.setStatus(JsonUtils.getString(mainnode, "status"));
        result.setError(JsonUtils.getString(mainnode, "error"));
        result.data = RegisterUserResultData.getNewInstance(JsonUtils.getJsonObject(mainnode, "data"));
        return result;
    }

    public static class RegisterUserResultData extends SkipUserResult.SkipUserResultData {
        UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public static RegisterUserResultData getNewInstance(JSONObject datanode) {
            if (datanode == null) {
                return null;
            }
            RegisterUserResultData data = new RegisterUserResultData();
            data.deviceId = JsonUtils.getString(datanode, "deviceId");
            data.token = JsonUtils.getString(datanode, "token");
            data.userInfo = UserInfo.getNewInstance(JsonUtils.getJsonObject(datanode, "userinfo"));
            return data;
        }
    }
}
