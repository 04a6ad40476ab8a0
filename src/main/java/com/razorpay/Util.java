package com.razorpay;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The two Razorpay SDK helper members Razorbar reads: the context it reports from, and the build
 * type it reports as Rollbar's environment.
 */
class Util {

    static Context context;

    /**
     * "development" for a debuggable build, "production" otherwise. context must be set first.
     */
    static String getBuildType() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "development" : "production";
    }
}
