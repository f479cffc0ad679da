/*
 * Funnels every event into EventTracker under one fixed category; page events also pass the page
 * name as a label and in their params. The static session start links resumeSession and
 * pauseSession, so the reported duration is the time since the most recent resume across all
 * activities.
 */
package com.app.quba.utils;

import android.app.Activity;

import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.stats.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * App analytics, sent through stats.EventTracker.
 */
public class Analytics {
    private static final String CATEGORY = "com.app.qucaicai";
    private static long sessionStart;

    public static void trackEvent(String event) {
        // An empty map rather than null is passed, so the tracker receives params on this path
        // too.
        EventTracker.trackEvent(event, CATEGORY, null, new HashMap<String, Object>());
    }

    public static void trackEventObject(String event, Map<String, Object> params) {
        EventTracker.trackEvent(event, CATEGORY, null, params);
    }

    public static void trackPageStart(String page) {
        EventTracker.trackEvent("on_activity_resumed", CATEGORY, page, pageParams(page));
    }

    public static void trackPageEnd(String page) {
        EventTracker.trackEvent("on_activity_paused", CATEGORY, page, pageParams(page));
    }

    public static void resumeSession(Activity activity) {
        sessionStart = System.currentTimeMillis();
    }

    /**
     * Sends a "session" event with the activity and the time since resumeSession in ms.
     */
    public static void pauseSession(Activity activity) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity.getClass().getName());
        // Before any resume the duration is 0; after a resume at 1000 ms and a pause at 4500 ms it
        // is 3500.
        params.put("duration", sessionStart == 0 ? 0 : System.currentTimeMillis() - sessionStart);
        trackEventObject("session", params);
    }

    /**
     * Reports an unexpected data directory to the server (上传文件目录).
     */
    public static void uploadEventTypes(String dir) {
        // Fire and forget: both callbacks are empty, so the outcome is neither checked nor
        // retried.
        ApiClient.getInstance().getVideoApi().postDirectory(dir).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private static Map<String, Object> pageParams(String page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return params;
    }
}
