// Stands in for the Facebook SDK's LoginManager: a sign-in service that signs in only the account a run
// has set on LoginManager.account, and otherwise reports a cancelled login.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import org.json.JSONObject;

public class LoginManager {

    /**
     * The Facebook account that signs in, as its Graph /me fields (id, name, email, gender,
     * birthday, picture; leave out email for an account without one). Null: every login is
     * cancelled.
     */
    public static JSONObject account;

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers the registered callback at once.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (account == null) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + account.optString("id")));
            callback.onSuccess(new LoginResult());
        }
    }
}
