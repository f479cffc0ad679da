/*
 * Builds AnalyticsEvent records by filling timestamps, the fixed source "app", a JSON string of
 * app and device details, and the caller's properties as JSON. createEvent calls buildEvent, which
 * reads package and version data through AppContext.getContext(), so AppContext must be
 * initialised first. Separately, uploadIfThresholdReached bumps a shared counter; once it reaches
 * AnalyticsConfig.uploadThreshold, it starts UploadManager and resets the counter. Most entry
 * points are synchronized on the class.
 */
package com.velmenex.sdk.analytics.lib;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenex.sdk.analytics.lib.util.DeviceInfoProvider;
import com.velmenex.sdk.analytics.lib.util.Logger;
import com.velmenex.sdk.analytics.lib.model.AnalyticsEvent;
import com.velmenex.sdk.analytics.lib.model.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EventFactory {

    private static volatile String lastEventTime = "2019-01-14 00:00:00";
    private static volatile String sessionId = "";

    /**
     * Atomic because the public increment, get and reset helpers below are not synchronized.
     */
    private static final AtomicInteger operationCount = new AtomicInteger(0);//操作次数统计

    private static String emptyDigest = "d41d8cd98f00b204e9800998ecf84";

    /**
     * 创建事件对象
     */
    public static synchronized AnalyticsEvent createEvent(String eventId, Map properties) {
        AnalyticsEvent event = buildEvent(properties);
        // A null or empty eventId leaves the event's eventId null instead of storing an empty
        // string.
        if (eventId != null && (!eventId.isEmpty())) {
            event.setEventId(eventId);
        }
        event.setEvent("event");
        return event;
    }

    private static synchronized AnalyticsEvent buildEvent(Map properties) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setVersion("1.0");
        event.setTime(currentTimeMillisString());
        event.setLocalTime(formatCurrentTime());
        //数据来源，固定为app
        event.setDataFrom("app");
        DeviceInfo info = new DeviceInfo();

        // Each of these three calls goes through AppContext.getContext(), so building before
        // AppContext.init throws NotInitializedException.
        info.setAppPackageName(DeviceInfoProvider.getPackageName(AppContext.getContext()));
        info.setAppVersionName(DeviceInfoProvider.getVersionName(AppContext.getContext()));
        info.setAppVersionCode(DeviceInfoProvider.getVersionCode(AppContext.getContext()));
        info.setDeviceModel(DeviceInfoProvider.getDeviceModel());
        info.setPlatform(DeviceInfoProvider.getPlatform());
        info.setManufacture(DeviceInfoProvider.getManufacturer());
        event.setDeviceInfo(new Gson().toJson(info).toString());
        // A null or empty map leaves properties null; complex map key serialization makes Gson
        // write non-string keys as JSON rather than as their toString.
        if (properties != null && !properties.isEmpty()) {
            event.setProperties(new GsonBuilder().enableComplexMapKeySerialization().create().toJson(properties));
        }
        updateLastEventTime();
        return event;
    }

    /**
     * 当操作次数统计达到设置值时,开始上传服务
     */
    public static synchronized void uploadIfThresholdReached() {
        incrementOperationCount();
        // With a threshold of 20, the 20th call uploads and resets to 0, so the next upload needs
        // 20 more calls; a threshold of 0 or less uploads on every call.
        if (getOperationCount() >= AnalyticsConfig.uploadThreshold) {
            UploadManager.getInstance().startUpload();
            resetOperationCount();
            Logger.log("Analytics", "当满足连续操作大于" + AnalyticsConfig.uploadThreshold + "条,就进行上传服务");
        }
    }

    public static synchronized String formatNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static synchronized String currentTimeMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static synchronized String formatCurrentTime() {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the result
        // uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static void updateLastEventTime() {
        lastEventTime = formatNow();
    }

    public static int getOperationCount() {
        return operationCount.get();
    }

    public static void incrementOperationCount() {
        operationCount.incrementAndGet();
    }

    public static void resetOperationCount() {
        operationCount.set(0);
    }
}
