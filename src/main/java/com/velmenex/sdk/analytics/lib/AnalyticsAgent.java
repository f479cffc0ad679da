package com.velmenex.sdk.analytics.lib;

import android.app.Application;

import java.util.Map;

/**
 * Entry point of the analytics SDK: init once from the Application, then submit events.
 */
public final class AnalyticsAgent {

    public static void init(Application application) {
        AppContext.init(application);
    }

    public static void submitEvent(String eventCode, Map<String, Object> properties) {
        EventSubmitter.submitEvent(eventCode, properties);
    }
}
