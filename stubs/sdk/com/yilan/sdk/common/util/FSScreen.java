// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.common.util.FSScreen): screen sizes.
package com.yilan.sdk.common.util;

import android.content.Context;

public class FSScreen {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
