/*
 * Feature switch whose isEnabled always returns false.
 */
package com.app.quba.utils;

public class FeatureFlags {

    /**
     * 功能开关，当前固定为关闭。
     */
    public static boolean isEnabled() {
        return false;
    }
}
