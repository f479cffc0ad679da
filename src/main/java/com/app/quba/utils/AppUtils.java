/*
 * Logs a non-empty app name; every path through checkAppName returns false, including null, empty
 * input and exceptions.
 */
package com.app.quba.utils;

import android.content.Context;

public class AppUtils {
    public static boolean checkAppName(Context context, String mAppName) {
        try {
            if (mAppName == null || mAppName.isEmpty()) {
                return false;
            }
            Logger.logDebug("AppUtils", "appName = " + mAppName);
            return false;
        } catch (Exception ex) {
            return false;
        }

    }
}
