// Stands in for the Facebook SDK's FacebookSdk: there is nothing to set up, and no SDK log output to switch on.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
