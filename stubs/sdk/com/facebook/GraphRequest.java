// Stands in for the Facebook SDK's GraphRequest: /me answers from the account set on LoginManager.account,
// with only the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;

    private final GraphJSONObjectCallback callback;

    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers at once. Without a token or an account the object is null, as for a failed request.
     */
    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null && LoginManager.account != null) {
            try {
                me = new JSONObject(LoginManager.account, parameters.getString("fields").split(","));
            } catch (JSONException e) {
                me = null;
            }
        }
        callback.onCompleted(me, new GraphResponse(me));
    }
}
