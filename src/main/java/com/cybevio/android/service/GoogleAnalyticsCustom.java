/*
 * Builds analytics events for taps, loads, timings and screen views and sends them through the
 * shared CybevioApplication.tracker. The public static methods tapped, apiLoaded and setScreen
 * only write their arguments to the log, through Logger, Log.d or standard output. The private
 * send methods build hits and send them. The tap, load and screen senders first set the tracker's
 * screen name, so that name goes with their hit and with later hits from the same tracker until it
 * is set again.
 */
package com.cybevio.android.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

/**
 * Sends analytics hits through the shared tracker held by CybevioApplication. Every value sent
 * carries a platform suffix, spelled "Android" in tap events and "ANDROID" in load, timing and
 * screen hits.
 */
public class GoogleAnalyticsCustom {
    public static final String TAG = GoogleAnalyticsCustom.class.getSimpleName();
    /**
     * Set by the constructor; the static methods read the application-wide
     * CybevioApplication.mContext instead.
     */
    Context context;

    public GoogleAnalyticsCustom(Context context) {
        this.context = context;
    }

    public static void tapped(String from, String togo) {
        Logger.log(TAG, "Tapped on  " + from + " data " + togo);

    }

    public static void tapped(String user, String category, String action, String label) {
        Log.d(TAG, "    " + user + "    " + category + "    " + action + "    " + label);
    }

    private static void sendTappedReport(String user, String category, String action, String label) {
        // A stored device id that is missing or empty is replaced with "New install", so the label
        // always ends in a readable id. Example: user "home", category "menu", action "Share",
        // label "x", id "abc" gives screen "home-Android", category "menu-Android", action
        // "Tapped_Share-Android", label "x_deviceid-abc".
        String DEVICE_ID = AppUtils.getValue("deviceid", CybevioApplication.mContext);
        user = user + "-" + "Android";
        if (DEVICE_ID == null || DEVICE_ID.length() == 0)
            DEVICE_ID = "New install";
        CybevioApplication.tracker.setScreenName(user);
        CybevioApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category + "-" + "Android")
                .setAction("Tapped_" + action + "-Android")
                .setLabel(label + "_deviceid-" + DEVICE_ID)
                .build());

    }

    public static void apiLoaded(String user, long time_interval, String timing_name, String label) {
        System.out.println(TAG + "Api Loaded on    " + user + "    " + time_interval + "    " + timing_name + "    " + label);
    }

    private static void sendApiLoadedReport(String user, long time_interval, String timing_name, String label) {
        String DEVICE_ID = AppUtils.getValue("deviceid", CybevioApplication.mContext);
        if (DEVICE_ID == null || DEVICE_ID.length() == 0)
            DEVICE_ID = "New install";
        user = user + "-" + "ANDROID";
        // Timing hit: the suffixed user is the category, the interval is the value and the timing
        // name is the variable; the label is sent unchanged.
        CybevioApplication.tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(user)
                .setValue(time_interval)
                .setVariable(timing_name)
                .setLabel(label)
                .build());
    }

    private static void sendLoadedReport(String user) {
        String DEVICE_ID = AppUtils.getValue("deviceid", CybevioApplication.mContext);
        user = user + "-" + "ANDROID";
        if (DEVICE_ID == null || DEVICE_ID.length() == 0)
            DEVICE_ID = "New install";
        // The suffixed user is the screen name, category and label, and the action adds a
        // "Loaded-" prefix: user "feed" gives action "Loaded-feed-ANDROID".
        CybevioApplication.tracker.setScreenName(user);
        CybevioApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory(user)
                .setAction("Loaded-" + user)
                .setLabel(user)
                .build());
    }

    private static void sendSetScreenReport(String screenName) {
        screenName = screenName + "-ANDROID";
        // The screen view hit carries no fields of its own, so the screen name must be set on the
        // tracker before send.
        CybevioApplication.tracker.setScreenName(screenName);
        CybevioApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only logs the name; no hit is sent from here.
     */
    public static void setScreen(String screenName) {
        Logger.log(TAG, "Screen Name " + screenName);
    }
}
