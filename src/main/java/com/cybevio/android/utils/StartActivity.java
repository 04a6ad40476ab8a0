package com.cybevio.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.cybevio.android.R;

/**
 * Starts a screen from places that are not a SuperActivity, with the same transition
 * SuperActivity.startActivity uses.
 */
public class StartActivity {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_bottom);
    }
}
