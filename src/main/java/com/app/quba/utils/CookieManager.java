/*
 * Keeps a shared key-value map and rebuilds one cookie string on every putParam, adding device
 * identifiers after the stored pairs; getCookie reads that string under the same lock.
 */
package com.app.quba.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * cookie管理类
 */

public class CookieManager {
    private static Map<String, String> params = new HashMap<>();
    private static String cookie = "";

    public static void putParam(String key, String value) {
        synchronized (params) {
            params.put(key, value);
            buildCookie();
        }
    }

    /**
     * 生成最新的cookie
     */
    private static void buildCookie() {
        // Rebuilt from scratch each time: pairs joined by semicolons in HashMap order, then device
        // fields, e.g. {uid=5} gives "uid=5;device_id=...;mac_addr=..."; with no pairs the string
        // starts at device_id.
        cookie = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (StringUtil.isNotEmpty(cookie)) {
                cookie += ";";
            }
            cookie += entry.getKey() + "=" + entry.getValue();
        }
        if (TextUtils.isEmpty(cookie)) {
            cookie += "device_id=" + DeviceInfo.getInstance().getDeviceId();
        } else {
            cookie += ";device_id=" + DeviceInfo.getInstance().getDeviceId();
        }
        cookie += ";mac_addr=" + DeviceInfo.getInstance().getMacAddress2();
        cookie += ";android_id=" + DeviceInfo.getInstance().getAndroidId();
        cookie += ";imei=" + DeviceInfo.getInstance().getImei();
        cookie += ";device_serial=" + DeviceInfo.getInstance().getSerial();
        cookie += ";wifi_mac_addr=" + DeviceInfo.getInstance().getFormattedMac();
    }

    /**
     * Returns an empty string until the first putParam, since only putParam builds the cookie.
     */
    public static String getCookie() {
        synchronized (params) {
            Logger.logDebug("getCookie", cookie);
            return cookie;
        }
    }
}
