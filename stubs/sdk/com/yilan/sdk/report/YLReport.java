// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.report.YLReport): the SDK's own
// statistics, kept in the log.
package com.yilan.sdk.report;

import android.util.Log;

import com.yilan.sdk.entity.MediaInfo;

public class YLReport {
    private static final YLReport instance = new YLReport();

    public static YLReport instance() {
        return instance;
    }

    public void reportVideoShow(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            Log.d("YLReport", "show " + mediaInfo.getVideo_id());
        }
    }

    public void reportUserEvent(UserPage page, UserEvent event, String taskId, String cpId, String videoId, int count) {
        Log.d("YLReport", page + " " + event + " task=" + taskId + " cp=" + cpId + " video=" + videoId + " count=" + count);
    }
}
