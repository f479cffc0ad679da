package com.app.quba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device and app identifiers sent with every request. latitude and longitude are the last fix the
 * home screen stored in file_user_data, re-read on each getInstance(); "" until one is stored.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    private static String deviceId;

    public String latitude = "";
    public String longitude = "";

    public static DeviceInfo getInstance() {
        Context context = context();
        if (context != null) {
            instance.latitude = readLocation(context, "location_latitude");
            instance.longitude = readLocation(context, "location_longitude");
        }
        return instance;
    }

    private static String readLocation(Context context, String key) {
        Object value = PreferenceUtil.get(context, "file_user_data", key, Double.NaN);
        return value instanceof Double && !((Double) value).isNaN() ? String.valueOf(value) : "";
    }

    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    /**
     * A random id made once and kept in preferences, so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = context();
            String stored = (String) PreferenceUtil.get(context, "file_device_data", "device_id", "");
            if (TextUtils.isEmpty(stored)) {
                stored = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtil.put(context, "file_device_data", "device_id", stored);
            }
            deviceId = stored;
        }
        return deviceId;
    }

    public String getAppVersion() {
        try {
            Context context = context();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The CHANNEL meta-data of the application in the manifest.
     */
    public String getChannel() {
        try {
            Context context = context();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * No OAID provider is bundled, so this is always "".
     */
    public String getOaid() {
        return "";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * The system user agent with every character outside printable ASCII written as \\uXXXX, as
     * HTTP headers take ASCII only.
     */
    public String getEscapedUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null) {
            agent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : agent.toCharArray()) {
            if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * "" without the phone-state permission or on systems that no longer give it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public String getMacAddress2() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The same address in upper case without separators.
     */
    public String getFormattedMac() {
        return getMacAddress2().replace(":", "").toUpperCase();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        try {
            String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Signs a request: the MD5 of its path (no query), its et time and its nonce, joined in that
     * order. The same three values are sent beside the sign, so the server can check it.
     */
    public String md5Sign(String path, String et, String nonce) {
        return Encrypto.md5(path + et, nonce);
    }
}
