/*
 * Entry activity for deep links and push payloads. It reads a target link from the intent and,
 * once setup is complete, asks the getDataUrlInfo service to turn it into an intent for the
 * matching screen. An incomplete setup, a relaunch from recents (after a two-second delay), an
 * empty link or a failed lookup all fall back to the screen chosen by
 * SplashScreen.startAppropriateScreen.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.AlertType;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

public class DeepLinkHandlerActivity extends Activity {


	String mDeepLink;
	private static final String TAG = DeepLinkHandlerActivity.class.getSimpleName();
	boolean mIsPushNotification;	
	/**
	 * Static and public; true only between onResume and onPause of this activity.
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
		// Any exception thrown by init, including from getExtras, closes the activity.
		try {
			init(R.layout.activity_deep_link_handler);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * getExtras must run before initializeComponents, which routes on mDeepLink.
	 */
	private void init(int resource){
		setContentView(resource);
		getExtras();
		SplashScreen.updateDbIfRequired(this);
		initializeComponents();
	}

	void initializeComponents(){
		// The checks run in order, so a launch from recents never posts the link, even when the
		// intent still carries one.
		if(!SplashScreen.isSetupCompleted(this)){
			SplashScreen.startAppropriateScreen(this);
		}else if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			//Launched from recents
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SplashScreen.startAppropriateScreen(DeepLinkHandlerActivity.this);
				}
			}, 2000);
		}else if(mDeepLink!=null && !mDeepLink.isEmpty()){
			postDeepLink();
		}else{
			SplashScreen.startAppropriateScreen(this);
		}
	}
	
	private void startHomeScreen(){
		Intent intent  = new Intent(this, CybevioHomeScreen.class);
		// The "deeplink" extra tells the home screen how it was opened.
		intent.putExtra("deeplink", true);
		startActivity(intent);	
		finish();
	}
	/**
	 * Returns false only when device id, token, the mood flag, latitude, longitude, address and
	 * radius are all present. Any gap starts the setup screen, which finishes this activity, and
	 * returns true.
	 */
	private boolean checkIfSetupNotCompleted(){
		boolean shouldEnable = true;	
		
		String deviceid = AppUtils.getValue("deviceid", this);
		String token = AppUtils.getValue("token", this);
		String latLocation = AppUtils.getValue("UserSelectedLatLocation",DeepLinkHandlerActivity.this);
		String lngLocation = AppUtils.getValue("UserSelectedLngLocation",DeepLinkHandlerActivity.this);
		String addressLocation = AppUtils.getValue("UserSelectedAddressLocation",DeepLinkHandlerActivity.this);
		String radius = AppUtils.getValue("USER_RADIUS",this);
		boolean moodCompleted = AppUtils.getBooleanSharePreference("MOOD_SCREEN",this);
		
		
		if(deviceid==null || deviceid.isEmpty() || token==null || token.isEmpty() ){
			//Setup deviceid first
			startSetupScreen();
		}else if(!moodCompleted){
			startSetupScreen();
			//topic not selected
		}
		else if(latLocation==null || latLocation.isEmpty() || radius==null || radius.isEmpty() || lngLocation==null || lngLocation.isEmpty() || addressLocation==null || addressLocation.isEmpty()  ){
			startSetupScreen();
		}else if(moodCompleted){
			shouldEnable = false;
		}
		return shouldEnable;
	}
	
	
    private void startLocationActivity(){
    	Intent intent = new Intent(this,LocationActivity.class);
		intent.putExtra("setup", true);
    	startActivity(intent);
    }
    
    private void startSelectTopicActivity(){
    	Intent intent = new Intent(this,SelectTopicActivity.class);
    	intent.putExtra("setup", true);
    	startActivity(intent);
    }
    
    
    private void startSetupScreen(){
    	Intent intent = new Intent(DeepLinkHandlerActivity.this,SetupActivity.class);
    	intent.putExtra("setup", true);
    	startActivity(intent);
    	finish();
    	
    }

	public void onClick(View v) {

	}
	
	void postDeepLink(){
		// The link is URI-encoded into the "dataurl" parameter. A null result shows an error and
		// falls back. Data in the result is turned into an intent with an empty TITLE, which is
		// started before this activity finishes; missing data or any exception while building it
		// also falls back.
		HashMap<String, String> paramsList = AppUtils.getApiRequestMap();
			paramsList.put("dataurl", Uri.encode(mDeepLink));
        ServiceTask serviceTask = new ServiceTask("getDataUrlInfo", paramsList,GetDataUrlInfoResult.class,ServiceTask.ServiceReqeustType.POST, 0,new ServiceTask.ServiceResultListener() {
			
			@Override
			public void result(Object resultObj, int requestCode) {
				GetDataUrlInfoResult result  = (GetDataUrlInfoResult) resultObj;
				if(resultObj==null){
					AppUtils.showErrorMessage("Some error");
					SplashScreen.startAppropriateScreen(DeepLinkHandlerActivity.this);
				}else{
					try {
						if(result.getData()!=null){
							Intent intent = AppUtils.createDataurlIntent(result.getData(),CybevioApplication.mContext);
							intent.putExtra("TITLE", "");
							startActivity(intent);
							finish();
						}else{
							SplashScreen.startAppropriateScreen(DeepLinkHandlerActivity.this);
						}
					} catch (Exception e) {
						SplashScreen.startAppropriateScreen(DeepLinkHandlerActivity.this);
					}
				}
				
			}
			
			@Override
			public void error(String error, int requestcode) {
				AppUtils.showErrorMessage(error);
				SplashScreen.startAppropriateScreen(DeepLinkHandlerActivity.this);
			}
		});
        serviceTask.execute();
	}
	
	private void handleAlert(AlertType alertResult){
		Intent intent = new Intent();
		intent.putExtra("notificationdatakey", mIsPushNotification);
	}
	
	/**
	 * Opens the home screen with no extras and closes this activity.
	 */
	private void handleError(){
		Intent intent  = new Intent(this, CybevioHomeScreen.class);
		startActivity(intent);	
		finish();
	}

	void getExtras(){
		Intent intent  = getIntent();
		// A push payload under "notificationdatakey" wins and marks the launch as a push.
		mDeepLink = intent.getStringExtra("notificationdatakey");
		if(mDeepLink==null){
			try {
				mDeepLink = intent.getData().getQueryParameter("target_url");
			} catch (Exception e) {
			}
			if(mDeepLink==null || mDeepLink.length()<2){
				mDeepLink = intent.getData().toString();
			}
			Logger.log(TAG, "Deep link "+mDeepLink);
		}else{
			mIsPushNotification = true;
		}
		
	}
	
	
}
