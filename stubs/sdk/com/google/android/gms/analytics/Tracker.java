// Stands in for Google Analytics' Tracker: hits are dropped, nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
