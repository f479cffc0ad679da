/*
 * Logs a debug line under the caller's tag only while AppContext.logEnabled is set; a null message
 * is written as "null".
 */
package com.velmenex.sdk.analytics.lib.util;

import android.util.Log;

import com.velmenex.sdk.analytics.lib.AppContext;

public final class Logger {

    public static void log(String tag, String msg) {
        if (AppContext.logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
