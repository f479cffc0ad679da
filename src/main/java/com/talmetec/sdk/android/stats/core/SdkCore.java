/*
 * Keeps one shared cache of ReportRequest objects guarded by the instance lock. submit drops
 * reports while SdkConfig is disabled or StatsSdk reporting is off, rewrites req.values, and
 * queues the request. flush drains the cache into the StatsSdk listener. connectionReceiver calls
 * flush on any broadcast it is registered for.
 */
package com.talmetec.sdk.android.stats.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talmetec.sdk.android.stats.StatsSdk;
import com.talmetec.sdk.android.stats.model.ReportListener;
import com.talmetec.sdk.android.stats.model.ReportRequest;
import com.talmetec.sdk.android.stats.model.SdkStatus;
import com.talmetec.sdk.android.stats.util.SdkLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges the common values into each report and hands it to the listener: type 4 at once, other
 * types once the cache holds StatsSdk.getMaxCacheSize() reports, an activity pauses or the
 * connection changes.
 */
public class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public Context context;
    public Handler handler;
    public boolean autoPoster;
    public SdkStatus status = SdkStatus.OPEN;
    public InputStream datStream;
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            flush();
        }
    };

    /**
     * Only touched inside the synchronized methods, so a flush from the receiver and a submit from
     * another thread never interleave.
     */
    private final List<ReportRequest> cache = new ArrayList<>();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public synchronized void submit(ReportRequest req) {
        SdkConfig config = SdkConfig.getInstance();
        if (!config.enabled || !StatsSdk.isReportEnabled()) {
            SdkLogger.log("report dropped: " + req.tableName);
            return;
        }
        ContentValues values = new ContentValues();
        if (config.commonValues != null) {
            // Common values go in first, so a key in req.values overrides the common value of the
            // same name.
            values.putAll(config.commonValues);
        }
        if (req.values != null) {
            values.putAll(req.values);
        }
        req.values = values;
        cache.add(req);
        // With a max cache size of 10, the tenth queued type-1 report flushes all ten.
        if (req.type == 4 || cache.size() >= StatsSdk.getMaxCacheSize()) {
            flush();
        }
    }

    public synchronized void flush() {
        ReportListener listener = StatsSdk.getListener();
        if (listener == null) {
            // Returning here keeps the cache intact, so reports queued before a listener is set
            // are sent on a later flush.
            return;
        }
        for (ReportRequest req : cache) {
            listener.onReport(req.tableName, req.values);
        }
        cache.clear();
    }
}
