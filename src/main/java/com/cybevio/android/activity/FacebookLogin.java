package com.cybevio.android.activity;

import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

/**
 * Links a Facebook access token to the signed-in session, using the same "setFacebookSession"
 * method the Facebook sign-in of SetupActivity posts to. Used after an e-mail sign-in when a
 * Facebook token is already present.
 */
public class FacebookLogin {

    /**
     * Posts the stored deviceId/token with access_token. The listener may be null when the caller
     * does not need the RegisterUserResult.
     */
    public static void setFacebookSession(String accessToken, ServiceTask.ServiceResultListener listener) {
        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("access_token", accessToken);
        ServiceTask task = new ServiceTask("setFacebookSession", map, RegisterUserResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, listener);
        task.execute();
    }
}
