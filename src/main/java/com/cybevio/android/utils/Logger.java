/*
 * Sends debug messages to the Android log under a caller-given tag and prints exception stack
 * traces.
 */
package com.cybevio.android.utils;

import android.util.Log;

public class Logger {

    public static void log(String TAG,String msg) {
        try {
            {
                Log.d(TAG, msg);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }



    public static void writeException(Exception e) {
        e.printStackTrace();
    }



}
