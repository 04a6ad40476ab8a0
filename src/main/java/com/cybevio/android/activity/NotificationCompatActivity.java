package com.cybevio.android.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the screens a notification can open. When launched with FROM_NOTIFICATION=true and no
 * home screen is running, finishing the screen starts CybevioHomeScreen first, so back leads home
 * instead of out of the app. Like the other payment hosts, these screens can run a razorpay or
 * payu payment a server answer asks for (the event detail's booking does).
 */
public abstract class NotificationCompatActivity extends PaymentCompatActivity {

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

    @Override
    public void onPaymentCompleted() {
    }

    @Override
    public void showProgressDialog(String message) {
    }

    @Override
    public void hideProgressDialog() {
    }
}
