/*
 * Process-wide singleton over the "quba_ad" SharedPreferences file, giving typed int reads and
 * asynchronous writes for ad counters.
 */
package com.app.quba.ad.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad module's own stored values, e.g. "quba_ad_count".
 */
public class AdPreferences {
    private static AdPreferences instance;
    private final SharedPreferences preferences;

    private AdPreferences(Context context) {
        // Uses the application context, so the singleton does not keep the caller's activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences("quba_ad", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation; only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static synchronized AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk in the background; a read right after sees the new value from
        // memory.
        preferences.edit().putInt(key, value).apply();
    }
}
