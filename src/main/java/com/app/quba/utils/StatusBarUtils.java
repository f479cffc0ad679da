/*
 * Returns the status bar height in pixels from ImmersionBar, or 0 when context is null.
 */
package com.app.quba.utils;

import android.content.Context;

import com.gyf.immersionbar.ImmersionBar;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        return context == null ? 0 : ImmersionBar.getStatusBarHeight(context);
    }
}
