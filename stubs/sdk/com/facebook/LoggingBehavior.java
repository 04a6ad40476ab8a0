// Stands in for the Facebook SDK's LoggingBehavior: the SDK log categories.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
