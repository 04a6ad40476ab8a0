/*
 * Base activity that runs a fixed setup sequence and listens for local open-URL broadcasts while
 * visible. Subclasses call init with a layout; it sets the view, then calls getExtras,
 * initializeComponents, setUpComponents and setUpVariables in that order, and finishes the
 * activity if any step throws. The receiver is registered in onResume and unregistered in both
 * onPause and onStop. startActivity and finish both apply the same slide transition.
 */
package com.cybevio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cybevio.android.R;
import com.cybevio.android.utils.Logger;

public abstract class  SuperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so shared by all subclasses: set true on resume and false on pause or stop.
     */
    public static boolean mIsInForegroundMode = false;

    public static final String OPEN_URL="open_url";

    String GA_TAG_ACTION;
    String GA_TAG_LABEL;
    String GA_TAG_CATEGORY;
    /**
     * On an OPEN_URL broadcast, opens CustomWebBrowser with the broadcast's url extra.
     */
    BroadcastReceiver mOpenUrlAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(CustomWebBrowser.createIntent(SuperActivity.this, intent.getStringExtra("url"), null));
        }
    };





    protected void init(int layoutId){
            try {
            setContentView(layoutId);
            getExtras();
            initializeComponents();
            setUpComponents();
            setUpVariables();
        } catch (Exception e) {
            Logger.writeException(e);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_bottom);
    }





    abstract void setUpVariables();


    @Override
    protected void onResume() {
        super.onResume();
        try {
            mIsInForegroundMode = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(mOpenUrlAlert, new IntentFilter(OPEN_URL));
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    abstract void setUpComponents();

    abstract void initializeComponents();

    abstract void getExtras();


    @Override
    protected void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenUrlAlert);
            mIsInForegroundMode = false;
        } catch (Exception e){
            e.getMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenUrlAlert);
            mIsInForegroundMode = false;
        } catch (Exception e){
            e.getMessage();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_bottom);
    }
}
