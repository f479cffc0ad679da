package com.velmenex.sdk.analytics.lib;

public final class AnalyticsConfig {

    public static boolean debug = false;

    /** Number of submitted events after which the queue is uploaded. */
    public static int uploadThreshold = 10;

    /** Where UploadManager POSTs the queued events as a JSON array; set by the app. */
    public static String uploadUrl;
}
