// Stand-in for NewbieGuide (com.app.hubert.guide) util.ScreenUtils.
package com.app.hubert.guide.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display-metric screen sizes; dp2px scales by density, rounding.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }
}
