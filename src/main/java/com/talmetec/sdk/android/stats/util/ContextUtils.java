/*
 * Stores the application context of whatever Context init receives, not that context itself.
 */
package com.talmetec.sdk.android.stats.util;

import android.content.Context;

public class ContextUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
