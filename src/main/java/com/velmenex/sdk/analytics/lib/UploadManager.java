/*
 * addEvent and startUpload share one queue under the instance lock, so events added during an
 * upload wait until that upload has finished. startUpload does blocking network I/O with 10-second
 * connect and read timeouts, so it has to run off the main thread.
 */
package com.velmenex.sdk.analytics.lib;

import com.google.gson.Gson;
import com.velmenex.sdk.analytics.lib.model.AnalyticsEvent;
import com.velmenex.sdk.analytics.lib.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the submitted events and uploads them as one JSON array POST to AnalyticsConfig.uploadUrl.
 * Events whose upload fails, or that wait for the url to be set, stay queued for the next upload.
 */
public final class UploadManager {

    private static final UploadManager INSTANCE = new UploadManager();

    private final List<AnalyticsEvent> queue = new ArrayList<>();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    public synchronized void startUpload() {
        // Nothing is sent for an empty queue or while no url is set; the events stay queued.
        if (queue.isEmpty() || AnalyticsConfig.uploadUrl == null) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AnalyticsConfig.uploadUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                // Gson writes the whole queue in one go, so the body is a single JSON array of
                // every queued event.
                out.write(new Gson().toJson(queue).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            // Only a 2xx reply clears the queue; any other status, or an exception, leaves every
            // event queued for the next call.
            if (code >= 200 && code < 300) {
                Logger.log("Analytics", "uploaded " + queue.size() + " events");
                queue.clear();
            } else {
                Logger.log("Analytics", "upload failed, http " + code);
            }
        } catch (Exception e) {
            Logger.log("Analytics", "upload error " + e.getMessage());
        } finally {
            // Runs on success and on exception alike, so the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
