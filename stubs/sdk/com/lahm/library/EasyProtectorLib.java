// Stand-in for EasyProtector (com.lahm.library) EasyProtectorLib: checkIsRoot() and
// checkIsRunningInEmulator(Context, EmulatorCheckCallback).
// Both inspect this machine: su binaries, build tags, build properties and sensors.
package com.lahm.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;

public class EasyProtectorLib {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/bin/failsafe/su", "/system/app/Superuser.apk"};

    /** checkIsRoot: a release-keys build with no su binary is not rooted. */
    public static boolean checkIsRoot() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkIsRunningInEmulator: counts suspicious traits; three or more mean an emulator. The
     * callback receives a summary of what was inspected.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        int suspect = 0;
        String hardware = lower(Build.HARDWARE);
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) suspect++;
        String product = lower(Build.PRODUCT);
        if (product.contains("sdk") || product.contains("vbox") || product.contains("simulator")) suspect++;
        String model = lower(Build.MODEL);
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) suspect++;
        String manufacturer = lower(Build.MANUFACTURER);
        if (manufacturer.contains("genymotion") || manufacturer.contains("netease")) suspect++;
        String fingerprint = lower(Build.FINGERPRINT);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")) suspect++;
        int sensorCount = 0;
        boolean hasLight = false;
        boolean hasFlash = false;
        if (context != null) {
            try {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sm != null) {
                    sensorCount = sm.getSensorList(Sensor.TYPE_ALL).size();
                    hasLight = sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
                }
                hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            } catch (Exception e) {
                // inspect what is reachable
            }
        }
        if (sensorCount < 7) suspect++;
        if (!hasLight) suspect++;
        if (!hasFlash) suspect++;
        if (callback != null) {
            callback.findEmulator("hardware=" + hardware + " product=" + product + " model=" + model
                    + " manufacturer=" + manufacturer + " sensors=" + sensorCount + " light=" + hasLight
                    + " flash=" + hasFlash + " suspect=" + suspect);
        }
        return suspect >= 3;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
