/*
 * Launch screen that decides which onboarding or main screen to open, based on values stored in
 * preferences. On create it first copies any missing device id, token and location values from the
 * local database into preferences. It then either calls the getDeviceUserInfo service, when a
 * device id and token exist but the registered flag is empty, or waits two seconds; both paths end
 * in startAppropriateScreen. That method walks a fixed order of checks (credentials, registration,
 * profile picture for non-guests, location, topics) and opens the first screen whose data is
 * missing, or else the home screen. Static helpers let other screens store a registration result
 * and start each screen, and every start helper finishes the calling activity.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.datatypes.SkipUserResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DataBaseHelper;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

public class SplashScreen extends Activity {
    private static final String TAG = SplashScreen.class.getSimpleName();

    /**
     * Main-thread handler used for the delayed start; onDestroy clears everything posted to it.
     */
    Handler mHander;
    /**
     * Set true when the device-info request starts and set back to false in its error callback.
     */
    boolean mIsLoading;
    /**
     * Static, so shared by every instance: true between onResume and onPause.
     */
    public static boolean mIsInForegroundMode = false;
    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = true;
    }

    @Override
    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        Logger.log(TAG,"onCreate");
        // Runs before the service check so that device id and token held only in the database are
        // already in preferences when makeGetDeviceInfoCallIfRequired reads them.
        updateDbIfRequired(this);
        mHander = new Handler();

            // When a request is sent, its callback chooses the next screen, so the delayed start
            // is posted only when this returns false; posting it in both cases would route twice.
            if (!makeGetDeviceInfoCallIfRequired(SplashScreen.this)) {
                // Keeps the splash visible for 2000 ms before routing.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "run");
                        startAppropriateScreen(SplashScreen.this);
                    }
                }, 2000);
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed Runnable so it cannot start a screen and finish this activity
        // after it has been destroyed.
        mHander.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true only when a request was started, which needs a non-empty device id and token
     * with the registered value null or empty. Example: deviceid and token set with registered
     * empty gives true; registered set to any non-empty value gives false, and the caller falls
     * back to the timer.
     */
    private boolean makeGetDeviceInfoCallIfRequired(final Activity activity) {
        Logger.log(TAG, "Trying makeGetDeviceInfoCallIfRequired");

        String device_id = AppUtils.getValue("deviceid",activity);
        String token = AppUtils.getValue("token",activity);

        String registered = AppUtils.getValue("registered",activity);

        if ((device_id != null && !device_id.isEmpty()) && (token != null && !token.isEmpty())
                && (registered == null || registered.isEmpty())) {
            mIsLoading = true;
            final HashMap map = AppUtils.getApiRequestMap();
            // POSTs the common API request map with request code 0, and the response is parsed
            // into RegisterUserResult.
            ServiceTask task = new ServiceTask("getDeviceUserInfo", map, RegisterUserResult.class,
                    ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {

                @Override
                public void error(String error, int requestcode) {
                    mIsLoading = false;
                    // On failure, stored data is cleared through the application class before
                    // routing, so the next screen is chosen from what remains.
                    CybevioApplication.clearData();
                    startAppropriateScreen(activity);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    RegisterUserResult result = (RegisterUserResult) resultObj;
                    // A missing result, data or user info is handled like an error, because
                    // handleRegisterUserResult dereferences user info without checking it.
                    if (result == null || result.getData() == null || result.getData().getUserInfo() == null) {
                        CybevioApplication.clearData();
                        startAppropriateScreen(activity);
                    } else {
                        handleRegisterUserResult(result.getData(), activity);
                        startAppropriateScreen(activity);

                    }
                }
            });
            task.execute();
            Logger.log(TAG, "Trying makeGetDeviceInfoCallIfRequired true");

            return true;
        } else {
            Logger.log(TAG, "Trying makeGetDeviceInfoCallIfRequired false");

        }
        return false;
    }


    /**
     * Stores the guest device id and token through AppUtils with the flag set to true, then logs
     * the id.
     */
    public static void handleGuestRegisterUserResult(SkipUserResult.SkipUserResultData resultData,Activity activity) {
        AppUtils.saveGuestDeviceIdToken(resultData.getDeviceId(),resultData.getToken(),true);

        Logger.log(TAG+"guest_deviceId",resultData.getDeviceId());

    }


    /**
     * Stores a registered user's credentials and profile in preferences and marks the user as
     * non-guest. resultData.getUserInfo() must be non-null, since every step below dereferences
     * it.
     */
    public static void handleRegisterUserResult(RegisterUserResult.RegisterUserResultData resultData, Activity activity) {
        AppUtils.saveDeviceIdToken(resultData.getDeviceId(), resultData.getToken(),resultData.getUserInfo().getUserid());
        AppUtils.updateUserInfo(resultData.getUserInfo());
        Logger.log(TAG, AppUtils.getValue("deviceid",activity));
        Logger.log(TAG, "Userid " + resultData.getUserInfo().getUserid());

        AppUtils.saveBooleanSharePreference("guest",false,activity);


        // MOOD_SCREEN is set when the user already has topics chosen
        if(resultData.getUserInfo().getTopics()!=null && !resultData.getUserInfo().getTopics().isEmpty()){
            AppUtils.saveBooleanSharePreference("MOOD_SCREEN",true,activity);
        }else{
            AppUtils.saveBooleanSharePreference("MOOD_SCREEN",false,activity);
        }

        // The picture key is set only when an image exists; a null image leaves any earlier value
        // in place.
        if(resultData.getUserInfo().getImage()!=null){
            AppUtils.saveValue("picture","ok",activity);
        }

         // The location database follows the server: it is written when a device location is
         // present and cleared otherwise.
         if(resultData.getUserInfo().getDevicelocation()!=null){
            LocationActivity.updateDb(resultData.getUserInfo().getDevicelocation(),activity);
        }else{
             LocationActivity.clearLocationDb(activity);
         }

        // A null or empty radius leaves the stored USER_RADIUS unchanged.
        if(resultData.getUserInfo().getLastradius()!=null&&!resultData.getUserInfo().getLastradius().isEmpty()) {
            AppUtils.saveValue("USER_RADIUS",resultData.getUserInfo().getLastradius(),activity);
        }

    }

    /**
     * Fills only preference keys whose value is null and never overwrites an existing one; a
     * database entry equal to DataBaseHelper.NULL counts as absent. An empty string in preferences
     * is not null, so it is not replaced. The database lookup runs twice for each value that is
     * copied.
     */
    public static void updateDbIfRequired(Activity activity) {

        DataBaseHelper db = new DataBaseHelper(activity);
        if (AppUtils.getValue("deviceid",activity) == null && !db.getToken("name","value", "deviceId").equals(DataBaseHelper.NULL))
            AppUtils.saveValue("deviceid", db.getToken("name","value", "deviceId"),activity);


        if (AppUtils.getValue("token",activity) == null && !db.getToken("name", "value", "token").equals(DataBaseHelper.NULL))
            AppUtils.saveValue("token", db.getToken("name", "value", "token"),activity);

    // The database names addr, lat and lng map to the UserSelected...Location keys that the
    // routing methods read.
    if (AppUtils.getValue("UserSelectedAddressLocation",activity) == null && !db.getToken("name", "value", "addr").equals(DataBaseHelper.NULL))
        AppUtils.saveValue("UserSelectedAddressLocation", db.getToken("name", "value", "addr"),activity);


        if (AppUtils.getValue("UserSelectedLatLocation",activity) == null && !db.getToken("name", "value", "lat").equals(DataBaseHelper.NULL))
            AppUtils.saveValue("UserSelectedLatLocation", db.getToken("name", "value", "lat"),activity);

        if (AppUtils.getValue("UserSelectedLngLocation",activity) == null && !db.getToken("name", "value", "lng").equals(DataBaseHelper.NULL))
            AppUtils.saveValue("UserSelectedLngLocation", db.getToken("name", "value", "lng"),activity);

    }

    public static void startUserMetaInfoActivity(Activity activity) {
        Intent intent = new Intent(activity, UserMetaInformationActivity.class);
        intent.putExtra("setup",true);

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * True only when every check in startAppropriateScreen would pass: all strings non-empty and
     * MOOD_SCREEN true. Unlike that method, it requires the picture value for guests as well.
     */
    public static boolean isSetupCompleted(Activity activity){

        String device_id = AppUtils.getValue("deviceid",activity);
        String token = AppUtils.getValue("token",activity);


        String lat = AppUtils.getValue("UserSelectedLatLocation",activity);
        String lng = AppUtils.getValue("UserSelectedLngLocation",activity);
        String addr = AppUtils.getValue("UserSelectedAddressLocation",activity);
        String radius = AppUtils.getValue("USER_RADIUS",activity);
        boolean topics = AppUtils.getBooleanSharePreference("MOOD_SCREEN", activity);

        String registered = AppUtils.getValue("registered",activity);
        AppUtils.getValue("recommended",activity);
        String metainfo = AppUtils.getValue("picture",activity);

        Logger.log(TAG, "device_id: " + device_id + " lat " + lat + " lng " + lng
                + " addr " + addr + " radius " + radius + " topics " +topics+ " registerd " + registered);

        return (!(device_id == null || device_id.isEmpty()) &&
                !(token == null || token.isEmpty()) &&
                !(registered == null || registered.isEmpty()) &&
                    !(metainfo == null || metainfo.isEmpty())  &&
                !(lat== null || lat.isEmpty()) && !(radius== null || radius.isEmpty()) &&
                !(lng == null || lng.isEmpty()) && !(addr == null || addr.isEmpty()) &&
                        topics);
    }

    /**
     * Picks a single screen from the first check that fails, in the order below, and the chosen
     * start helper finishes the given activity.
     */
    public static void startAppropriateScreen(final Activity activity) {
        Logger.log(TAG, "startAppropriateScreen");

        String device_id = AppUtils.getValue("deviceid",activity);
        String token = AppUtils.getValue("token",activity);


        String lat = AppUtils.getValue("UserSelectedLatLocation",activity);
        String lng = AppUtils.getValue("UserSelectedLngLocation",activity);
        String addr = AppUtils.getValue("UserSelectedAddressLocation",activity);
        String radius = AppUtils.getValue("USER_RADIUS",activity);
        boolean topics = AppUtils.getBooleanSharePreference("MOOD_SCREEN", activity);

        String registered = AppUtils.getValue("registered",activity);
        AppUtils.getValue("recommended",activity);
        String metainfo = AppUtils.getValue("picture",activity);

        AppUtils.getBooleanSharePreference("guest",activity);


        Logger.log(TAG, "device_id: " + device_id + " lat " + lat + " lng " + lng
                + " addr " + addr + " radius " + radius + " topics " +topics+ " registerd " + registered);

        // Missing credentials and a missing registration flag both lead to SetupActivity with
        // clear-top.
        if (device_id == null || device_id.isEmpty() ||
                token == null || token.isEmpty() ) {
            startSetupScreen(activity, true);
        } else if(registered == null || registered.isEmpty()) {
            startSetupScreen(activity,true);
        } else if(!(AppUtils.isGuestUser())&& (metainfo == null || metainfo.isEmpty())) {
            startUserMetaInfoActivity(activity);
        } else if ((lat== null || lat.isEmpty()) || (radius== null || radius.isEmpty()) ||
                (lng == null || lng.isEmpty()) || (addr == null || addr.isEmpty())) {

                // If any one of lat, lng, address or radius is missing, location setup opens
                // again.
                startLocationScreen(activity);
        } else if(!topics) {
                // Location is complete but MOOD_SCREEN is false, meaning no topics were stored, so
                // the promo slide show opens.
                startSlideShowActivity(activity);
        } else{
            startHomeScreen(activity);
        }

    }

    /**
     * Only this private overload can request clear-top through AppUtils.clearTop; the public
     * overload passes false.
     */
    private static void startSetupScreen(Activity activity,boolean isClearTop) {
        Intent intent = new Intent(activity, SetupActivity.class);
        intent.putExtra("setup",true);
        if(isClearTop){
            AppUtils.clearTop(intent);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    public static void startLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startRegistrationScreen(Activity activity) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startSetupScreen(Activity activity) {
        startSetupScreen(activity,false);
    }


    public static void startSlideShowActivity(Activity activity) {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        intent.putExtra("setup",true);
        intent.putExtra("promo",true);

        activity.startActivity(intent);
        activity.finish();
    }

    public static void startLocationScreen(Activity activity) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startRecommendedUserScreen(Activity activity) {
        // AppUtils.getUserInfo() must return a user here; the list is built from that user's id
        // and type.
        Intent intent= UserListActivity.createIntent(AppUtils.getUserInfo().getUserid(), "recommended", "Recommended Users",AppUtils.getUserInfo().getType(), activity);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startHomeScreen(Activity activity) {
        Intent intent = new Intent(activity, CybevioHomeScreen.class);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startTopicSelectActivity(Activity activity) {
        Intent intent = new Intent(activity, SelectTopicActivity.class);
        intent.putExtra("setup",true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Routing for guests. The picture value is marked done first, so later calls to
     * startAppropriateScreen skip the profile step. Incomplete location opens LocationActivity;
     * otherwise missing topics open the slide show, both with clear-top. When both are present no
     * screen is started, but the activity still finishes.
     */
    public static void startGuestAppropriateScreen(Activity activity) {
        String lat = AppUtils.getValue("UserSelectedLatLocation",activity);
        String lng = AppUtils.getValue("UserSelectedLngLocation",activity);
        String addr = AppUtils.getValue("UserSelectedAddressLocation",activity);
        String radius = AppUtils.getValue("USER_RADIUS",activity);
        boolean topics = AppUtils.getBooleanSharePreference("MOOD_SCREEN", activity);

        AppUtils.saveValue("picture","ok",activity);

        if ((lat== null || lat.isEmpty()) || (radius== null || radius.isEmpty()) ||
                (lng == null || lng.isEmpty()) || (addr == null || addr.isEmpty())) {
            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("setup",true);
            AppUtils.clearTop(intent);
            activity.startActivity(intent);
        } else if(!topics) {
            Intent intent = new Intent(activity, SlideShowActivity.class);
            intent.putExtra("setup",true);
            intent.putExtra("promo",true);
            AppUtils.clearTop(intent);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
