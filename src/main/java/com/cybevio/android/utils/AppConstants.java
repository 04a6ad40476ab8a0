package com.cybevio.android.utils;

/**
 * Keys and fixed values shared by several screens.
 */
public class AppConstants {

    /**
     * Preference key of the last picked locations (a JSON list of LocationType).
     */
    public static final String KEY_LOCATION_HISTORY = "location_history";

    /**
     * Request keys and values of the app's own account, sent to getAccessToken when the device has
     * no deviceId/token yet. The values are placeholders to be filled in for a real server.
     */
    public static final String userid = "userid";
    public static final String userid_value = "YOUR_API_USERID";
    public static final String password = "password";
    public static final String password_value = "YOUR_API_PASSWORD";

    /**
     * The app's web address, shared when no share link has been loaded yet.
     */
    public static final String Cybevio_Url = "https://www.appserver.example";
}
