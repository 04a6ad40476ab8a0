/*
 * Lazily builds one shared Rollbar reporter, initialised once with the stored Android context and
 * build type, and turns on sending of uncaught exceptions.
 */
package com.razorpay;

import android.content.Context;

import com.rollbar.android.Rollbar;

public final class Razorbar extends Rollbar {

    private static Razorbar instance  = null;
    private static Context  context = null;

    private Razorbar() {}

    public static Razorbar getInstance(){
        if ( instance == null ) {
            instance = new Razorbar();
            // Only fills Util's context when empty, keeping one already set.
            if ( Util.context == null ) {
                Util.context = context;
            }
            init( context, "ROLLBAR_ACCESS_TOKEN_PLACEHOLDER", Util.getBuildType() );
            setSendOnUncaughtException( true );
        }
        return instance;
    }

    /**
     * Call before the first getInstance, because initialisation reads this context only once.
     */
    public static void setContext( Context context ) {
        Razorbar.context = context;
    }

}
