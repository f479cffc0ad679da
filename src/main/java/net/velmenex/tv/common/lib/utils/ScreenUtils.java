/*
 * Reads the screen size from the context's display metrics. Width in dp divides pixels by density,
 * so 1080 px at density 3.0 gives 360 dp.
 */
package net.velmenex.tv.common.lib.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return getScreenWidth(context) / context.getResources().getDisplayMetrics().density;
    }
}
