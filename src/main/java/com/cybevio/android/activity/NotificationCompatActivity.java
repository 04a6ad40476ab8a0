package com.cybevio.android.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the screens a notification can open. When launched with FROM_NOTIFICATION=true and no
 * home screen is running, finishing the screen starts CybevioHomeScreen first, so back leads home
 * instead of out of the app.
 */
public abstract class NotificationCompatActivity extends SuperActivity {

    protected boolean mIsNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
    }

    @Override
    public void finish() {
        if (mIsNotification && !CybevioHomeScreen.mIsAlive) {
            Intent intent = new Intent(this, CybevioHomeScreen.class);
            startActivity(intent);
        }
        super.finish();
    }
}
