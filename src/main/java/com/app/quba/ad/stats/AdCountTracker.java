package com.app.quba.ad.stats;

import com.app.quba.base.QubaApplication;

/**
 * Counts the video ads handed out; AdConfigManager.fetchAdConfig sends the count as adCount.
 */
public class AdCountTracker {
    public static final String KEY_AD_COUNT = "quba_ad_count";

    public static void incrementAdCount() {
        AdPreferences preferences = AdPreferences.getInstance(QubaApplication.getAppContext());
        preferences.putInt(KEY_AD_COUNT, preferences.getInt(KEY_AD_COUNT, 0) + 1);
    }
}
