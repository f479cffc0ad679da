/*
 * Static wrappers over android.util.Log at debug, info and warning level. String.valueOf turns a
 * null message into the text "null", and logMessage always logs under the fixed "quba" tag.
 */
package com.app.quba.utils;

import android.util.Log;

/**
 * App log wrapper over android.util.Log.
 */
public class Logger {
    private static final String TAG = "quba";

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
