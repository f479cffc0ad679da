// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): page timing and events are
// kept in the log instead of being uploaded.
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";
    private static final Map<String, Long> pageStarts = new HashMap<>();
    /**
     * This stub only logs the ids, while the SDK starts collecting and sending data.
     */
    public static void init(Context context, String appId, String channelId) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channelId);
    }

    public static synchronized void onPageStart(Context context, String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String page) {
        Long start = pageStarts.remove(page);
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.d(TAG, "page " + page + " duration=" + duration + "ms");
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
        Log.d(TAG, "event " + eventId + " label=" + label + " params=" + (map == null ? "{}" : new HashMap<Object, Object>(map)));
    }
}
