/*
 * Sets up process-wide state when the app starts and keeps it in static fields for the rest of the
 * code. onCreate initialises Fresco and a Google Analytics tracker, picks and decodes placeholder
 * avatar images, records screen size and density, and requests upload links. The static
 * String-keyed HashMaps act as in-memory caches of events, places, artists, alerts, objects, users
 * and topics; update methods fill them and getters return them. Logout and restart helpers wipe
 * stored preference keys and the Facebook access token, and checkCrash can install a handler that
 * writes crashes to a file. Static helpers that use mContext or mBaseContext need onCreate to have
 * run first.
 */
package com.cybevio.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.cybevio.android.R;
import com.cybevio.android.activity.SplashScreen;
import com.cybevio.android.datatypes.AlertType;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.datatypes.ChannelTopic;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.EventType;
import com.cybevio.android.datatypes.GetUploadUrlsData;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.RecommendedTopicsView;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

public class CybevioApplication extends Application {

    /**
     * Application context assigned at the start of onCreate; it is null before that, and every
     * static helper here that reads preferences or resources goes through it.
     */
    public static Context mContext;

    /**
     * Decoded at 80 dp square by loadBitmap, so they are sized for small avatar views rather than
     * full resolution.
     */
    public static Bitmap mMaleBitmap;
    public static Bitmap mFeMaleBitmap;

    private static final String TAG = CybevioApplication.class.getSimpleName();
    public static int mMaleResId;
    public static int mFemaleResId;
    public static Drawable mMaleDrawable;
    public static Drawable mFemaleDrawable;
    /**
     * Read and written only through the synchronized accessors below, so both sides use the class
     * lock.
     */
    private static String mFbPermissionString = null;
    public static GetUploadUrlsData mUploadUrls;
    /**
     * Base context kept for restartApplication, which uses it to look up and start the app's
     * launch intent.
     */
    static Context mBaseContext;
    /**
     * Starts at 0, so the first restartApplication call always passes the two-minute check because
     * the current time is far beyond 120000 ms.
     */
    static long lastRestarted;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public static String GOOGLE_KEY = "YOUR_GOOGLE_API_KEY";

    public static boolean SHOULD_INVALIDATE = false;


    public static int[] bgImages = {R.drawable.a01,
            R.drawable.a02,
            R.drawable.a03,
            R.drawable.a04,
            R.drawable.a05,
            R.drawable.a06,
            R.drawable.a07,
            R.drawable.a08,
            R.drawable.a09,
            R.drawable.a10,
            R.drawable.a11,
            R.drawable.a12,
            R.drawable.a13,
            R.drawable.a14,
            R.drawable.a15,
            R.drawable.a16,
            R.drawable.a17,
            R.drawable.a18,
            R.drawable.a19,
            R.drawable.a20,
            R.drawable.a21};

    /**
     * Chooses one male and one female resource at random and keeps each as both a scaled bitmap
     * and a drawable.
     */
    private void loadBitmap() {

        int[] mMaleId = new int[]{

                R.drawable.m1,

        };

        int[] mFemaleId = new int[]{

                R.drawable.f1,

        };

        // 80 dp converted to pixels for this screen, then used as both target width and height for
        // the sampled decode.
        int mSize = AppUtils.convertDpToPixel(mContext, 80);

        // Math.random() is in [0, 1), so the product truncates to an index from 0 to length - 1;
        // with a single entry, for example 0.73 * 1 gives index 0.
        mMaleResId = mMaleId[(int) (Math.random() * mMaleId.length)];
        mFemaleResId = mFemaleId[(int) (Math.random() * mFemaleId.length)];

        mMaleBitmap = AppUtils.decodeSampledBitmapFromResource(mContext.getResources(), mMaleResId, mSize, mSize);
        mFeMaleBitmap = AppUtils.decodeSampledBitmapFromResource(mContext.getResources(), mFemaleResId, mSize, mSize);
        // The drawables come from the same resource ids but are loaded without the 80 dp sampling
        // used for the bitmaps.
        mMaleDrawable = ContextCompat.getDrawable(mContext, mMaleResId);
        mFemaleDrawable = ContextCompat.getDrawable(mContext, mFemaleResId);
    }


    /**
     * Synchronized on the class, like the getter, so a value set on one thread is seen by a getter
     * on another.
     */
    public static synchronized void setFBPermissionString(String mPermissionString) {
        mFbPermissionString = mPermissionString;
    }

    public static synchronized String getFBPermissionString() {
        return mFbPermissionString;
    }

    /**
     * mContext is assigned before setupFresco, loadBitmap and updateDeviceConfigs because all
     * three read it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mBaseContext = getBaseContext();
        setupFresco();
        analytics = GoogleAnalytics.getInstance(this);

        // Tracker settings come from the analytics XML resource rather than from code.
        tracker = analytics.newTracker(R.xml.analytics);
        loadBitmap();
        makePicassoSettings();
        updateDeviceConfigs();
        AppUtils.getUploadLinks();
    }

    private void setupFresco() {
        Fresco.initialize(mContext);

    }


    private void updateDeviceConfigs() {
        Point mSize = AppUtils.getScreenWidthHeight(mContext);
        DeviceConfiguration.mDeviceScreenHeight = mSize.y;
        DeviceConfiguration.mDeviceScreenWidth = mSize.x;
        // Stores the pixel count AppUtils.convertDpToPixel gives for one dp, so other code can
        // scale dp values by this factor.
        DeviceConfiguration.DPI = AppUtils.convertDpToPixel(this, 1);
    }

    private void makePicassoSettings() {
    }

    /**
     * Wraps whichever default handler exists when this is called; calling it twice chains two
     * handlers, and the crash file is written twice.
     */
    public static void checkCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {


                // The stack trace is first rendered into a string so it can be written to the file
                // in a single call.
                Writer w = new StringWriter();
                PrintWriter p = new PrintWriter(w);
                ex.printStackTrace(p);

                String path = Environment.getExternalStorageDirectory().getAbsolutePath();

                try {
                    // FileWriter without append mode overwrites crash.txt, so only the latest
                    // crash is kept; any write failure is printed and ignored so the handler still
                    // continues.
                    BufferedWriter b = new BufferedWriter(new FileWriter(path + "/crash.txt"));
                    b.write(w.toString());
                    b.flush();
                    b.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passing the crash on keeps the platform's normal crash behaviour; with no
                // earlier handler the process is killed so it does not linger after the failure.
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Wipes the stored session, then starts the app's launcher activity again; calls within 120000
     * ms of the last restart do nothing.
     */
    public static void restartApplication() {
        // restart at most once every two minutes
        if (System.currentTimeMillis() - lastRestarted >= 120000) {
            lastRestarted = System.currentTimeMillis();
            clearData();
            Intent i = mBaseContext.getPackageManager().getLaunchIntentForPackage(mBaseContext.getPackageName());
            // CLEAR_TOP brings back an existing copy of the launch activity and removes activities
            // above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mBaseContext.startActivity(i);
        }
    }

    /**
     * Clears the session, opens the splash screen, and finishes the calling activity so Back does
     * not return to it.
     */
    public static void logoutUser(Activity activity) {
        clearData();
        Intent i = new Intent(activity, SplashScreen.class);
        activity.startActivity(i);
        Logger.log(TAG, "last cleared  and restarted");
        activity.finish();
    }

    /**
     * Same flow as logoutUser but uses clearGuestData, which also sets the is_cleared flag.
     */
    public static void logoutGuestUser(Activity activity) {
        clearGuestData();
        Intent i = new Intent(activity, SplashScreen.class);
        activity.startActivity(i);
        Logger.log(TAG, "last cleared  and restarted");
        activity.finish();
    }


    /**
     * Writes null for each session and profile key through AppUtils.saveValue, then drops the
     * Facebook token. The in-memory caches below are not touched here.
     */
    public static void clearData() {
        AppUtils.saveValue("deviceid", null, mContext);
        AppUtils.saveValue("token", null, mContext);
        AppUtils.saveValue("UserSelectedLatLocation", null, mContext);
        AppUtils.saveValue("UserSelectedLngLocation", null, mContext);
        AppUtils.saveValue("UserSelectedAddressLocation", null, mContext);
        AppUtils.saveValue("USER_RADIUS", null, mContext);
        AppUtils.saveValue("MOOD_SCREEN", null, mContext);
        AppUtils.saveValue("registered", null, mContext);
        AppUtils.saveValue("recommended", null, mContext);
        AppUtils.saveValue("picture", null, mContext);
        AppUtils.saveValue("bank_account_info", null, mContext);
        AppUtils.saveValue("user_info", null, mContext);


        try {
            // The SDK is initialised before the token is cleared; any failure is logged and not
            // thrown, so logout still goes on.
            FacebookSdk.sdkInitialize(mContext);
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception e) {
            Logger.writeException(e);
        }

    }

    /**
     * Clears the same keys as clearData and also stores is_cleared = true.
     */
    public static void clearGuestData() {
        AppUtils.saveValue("deviceid", null, mContext);
        AppUtils.saveValue("token", null, mContext);
        AppUtils.saveValue("UserSelectedLatLocation", null, mContext);
        AppUtils.saveValue("UserSelectedLngLocation", null, mContext);
        AppUtils.saveValue("UserSelectedAddressLocation", null, mContext);
        AppUtils.saveValue("USER_RADIUS", null, mContext);
        AppUtils.saveValue("MOOD_SCREEN", null, mContext);
        AppUtils.saveValue("registered", null, mContext);
        AppUtils.saveValue("recommended", null, mContext);
        AppUtils.saveValue("picture", null, mContext);
        AppUtils.saveValue("bank_account_info", null, mContext);
        AppUtils.saveValue("user_info", null, mContext);

        AppUtils.saveBooleanSharePreference("is_cleared", true, mContext);

        try {
            FacebookSdk.sdkInitialize(mContext);
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception e) {
            Logger.writeException(e);
        }

    }

    /**
     * Process-lifetime caches keyed by id strings; putting a second entry with the same key
     * replaces the first.
     */
    static HashMap<String, EventTopics> mEventTopicsMap = new HashMap();
    static HashMap<String, EventType> mEventMap = new HashMap();
    static HashMap<String, ArtistType> mArtisMap = new HashMap();
    static HashMap<String, PlaceType> mPlaceMap = new HashMap();
    static HashMap<String, ChannelTopic> mChannelMap = new HashMap();
    static HashMap<String, AlertType> mAlertMap = new HashMap();
    static HashMap<String, ObjectType> mObjectMap = new HashMap();

    static HashMap<String, UserInfo> mUserMap = new HashMap();

    /**
     * A null list is ignored, and each object is keyed by its euid.
     */
    public static void updateObjectMap(ArrayList<ObjectType> result, String tag) {

        if (result != null) {
            for (int i = 0; i < result.size(); i++) {

                ObjectType objectType = result.get(i);

                mObjectMap.put(objectType.getEuid(), objectType);
            }
        }

    }

    public static void updateObject(ObjectType object) {
        mObjectMap.put(object.getEuid(), object);
    }

    /**
     * Returns null when the id has not been cached.
     */
    public static ObjectType getObject(String object_id) {
        ObjectType object = mObjectMap.get(object_id);
        return object;
    }

    /**
     * Keeps whichever copy was loaded most recently: cached time 100 and incoming 200 stores and
     * returns the incoming one, while cached 300 and incoming 200 returns the cached one. With
     * equal times the cached copy is kept.
     */
    public static ObjectType getObject(ObjectType object) {
        ObjectType map_object = mObjectMap.get(object.getEuid());
        if (map_object == null || map_object.getLoaded_time() < object.getLoaded_time()) {
            mObjectMap.put(object.getEuid(), object);
            map_object = object;
        }
        return map_object;
    }


    public static void updateEventTopicsMap(ArrayList<EventTopics> result, String tag) {

        Logger.log(TAG, "Updating topics map " + tag);

        if (result != null) {
            for (int i = 0; i < result.size(); i++) {

                EventTopics topic = result.get(i);

                // Appending "" turns the id into its string form, for example 42 becomes "42", so
                // lookups must use that same form.
                mEventTopicsMap.put(topic.getId() + "", topic);
            }
        }

    }

    /**
     * Passes this class's TAG, not the caller's tag, to the map update, then sends the same list
     * to RecommendedTopicsView.
     */
    public static void updateEventTopics(ArrayList<EventTopics> topics, String tag) {
        Logger.log(TAG, "Updating topic suggestion list " + tag);
        updateEventTopicsMap(topics, TAG);
        RecommendedTopicsView.updateRecommendedTopics(topics);

    }

    /**
     * Returns the live map itself, so a caller's changes go straight into the cache.
     */
    public static HashMap<String, EventTopics> getEventTopicsMap() {
        return mEventTopicsMap;
    }

    public static HashMap<String, ArtistType> getArtistMap(String tag) {
        Logger.log(TAG, "Artist get request from " + tag);
        return mArtisMap;
    }

    public static HashMap<String, PlaceType> getPlaceMap(String tag) {
        Logger.log(TAG, "Place get request from " + tag);
        return mPlaceMap;
    }


    public static HashMap<String, AlertType> getAlertMap(String tag) {
        Logger.log(TAG, "Place get request from " + tag);
        return mAlertMap;
    }


    /**
     * The list must not be null, because size() is called on it without a check.
     */
    public static void updateEventMap(ArrayList<EventType> result, String tag) {
        Logger.log(TAG, "Updating event map " + tag);
        for (int i = 0; i < result.size(); i++) {
            EventType event = result.get(i);
            mEventMap.put(event.getEuid(), event);
        }
    }

    public static void updatePlaceMap(ArrayList<PlaceType> result, String tag) {
        Logger.log(TAG, "Updating PlaceType map " + tag);
        for (int i = 0; i < result.size(); i++) {
            PlaceType place = result.get(i);
            mPlaceMap.put(place.getId() + "", place);
        }
    }

    public static void updateArtistMap(ArrayList<ArtistType> result, String tag) {
        Logger.log(TAG, "Updating ArtistType map " + tag);
        for (int i = 0; i < result.size(); i++) {
            ArtistType artist = result.get(i);
            mArtisMap.put(artist.getId() + "", artist);
        }
    }

    /**
     * Returns the cached user if one exists; otherwise it caches and returns the argument. Unlike
     * getObject, it never replaces a cached entry, so only updateUserMap refreshes one.
     */
    public static UserInfo getUserInfo(UserInfo userInfo) {
        UserInfo user = mUserMap.get(userInfo.getUserid());

        if(user==null){
            mUserMap.put(userInfo.getUserid(), userInfo);
            user = userInfo;
        }

        return user;
    }

    public static void updateUserMap(ArrayList<UserInfo> result) {
        for (int i = 0; i < result.size(); i++) {

            UserInfo topic = result.get(i);

            mUserMap.put(topic.getUserid() + "", topic);

        }
    }
    public static void updateUserMap(UserInfo result) {
        mUserMap.put(result.getUserid() + "", result);
    }

    /**
     * Each alert is cached by id, and any event details it carries also go into the event map.
     */
    public static void updateAlertMap(ArrayList<AlertType> result, String tag) {
        Logger.log(TAG, "Updating alert map " + tag);
        for (int i = 0; i < result.size(); i++) {
            AlertType topic = result.get(i);
            mAlertMap.put(topic.getId() + "", topic);

            if (topic.getEuiddetails() != null && topic.getEuiddetails().size() > 0)
                updateEventMap(topic.getEuiddetails(), tag);
        }
    }

    public static void updatePlaceMap(PlaceType mPlace) {
        mPlaceMap.put(mPlace.getId() + "", mPlace);
    }

    public static void updateArtistMap(ArtistType artist) {
        mArtisMap.put(artist.getId() + "", artist);
    }

    public static void updateChannelMap(ChannelTopic mChannel) {
        // Keyed by getId() directly, with no string conversion, unlike the other single-item
        // updates.
        mChannelMap.put(mChannel.getId(), mChannel);
    }

    public static void updateEventTopic(EventTopics mTopic) {
        mEventTopicsMap.put(mTopic.getId() + "", mTopic);
    }


}
