/*
 * Writes debug lines and warnings under the StatsSdk tag, but only while the static enabled flag
 * is true; it starts false.
 */
package com.talmetec.sdk.android.stats.util;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "StatsSdk";

    public static boolean enabled;

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(Throwable e) {
        if (enabled) {
            Log.w(TAG, e);
        }
    }
}
