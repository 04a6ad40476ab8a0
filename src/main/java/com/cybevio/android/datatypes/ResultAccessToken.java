package com.cybevio.android.datatypes;

/**
 * Reply of getAccessToken, read by Gson: a new deviceId and token at the top level.
 */
public class ResultAccessToken extends ApiStatus {
    String deviceId;
    String token;

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
