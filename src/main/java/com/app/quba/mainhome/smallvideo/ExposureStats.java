/*
 * Static hooks for feed media and ad exposure events. ExposureTracker calls onExposureEnd with the
 * item, its exposure time in milliseconds and its play time.
 */
package com.app.quba.mainhome.smallvideo;

import com.app.quba.ad.model.AdItem;
import com.yilan.sdk.entity.MediaInfo;

/**
 * 信息流 曝光 统计
 */
public class ExposureStats {

    public static void onMediaPlayed(MediaInfo mediaInfo) {
    }

    public static void onMediaStatus(MediaInfo mediaInfo, boolean isCache) {
    }


    public static void onMediaShown(MediaInfo mediaInfo) {
    }

    public static void onMediaEvent(String event,MediaInfo mediaInfo, boolean isVideo) {
    }

    public static void onExposureEnd(AdItem adItem, long exposureTime, long playTime) {
    }

}
