/*
 * Runs on a worker as one unit: build the event, queue it, then let EventFactory check the
 * threshold.
 */
package com.velmenex.sdk.analytics.lib.task;

import com.velmenex.sdk.analytics.lib.EventFactory;
import com.velmenex.sdk.analytics.lib.UploadManager;
import com.velmenex.sdk.analytics.lib.util.Logger;
import com.velmenex.sdk.analytics.lib.model.AnalyticsEvent;

import java.util.Map;

/**
 * Builds the event, queues it for upload and counts it towards the upload threshold.
 */
public class SubmitEventTask implements Runnable {

    private final String eventCode;
    private final Map properties;

    public SubmitEventTask(String eventCode, Map properties) {
        this.eventCode = eventCode;
        this.properties = properties;
    }

    @Override
    public void run() {
        AnalyticsEvent event = EventFactory.createEvent(eventCode, properties);
        UploadManager.getInstance().addEvent(event);
        Logger.log("Analytics", "submit " + event);
        // Comes after addEvent, so the new event already counts toward the threshold and is in the
        // queue if an upload starts.
        EventFactory.uploadIfThresholdReached();
    }
}
