// Stand-in for NewbieGuide (com.app.hubert.guide) util.ScreenUtils, obfuscated as c.b:
// a(Context) = getScreenWidth, b(Context) = getScreenHeight, a(Context, int) = dp2px.
package com.app.hubert.guide.c;

import android.content.Context;
import android.util.DisplayMetrics;

public class b {

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int a(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }
}
