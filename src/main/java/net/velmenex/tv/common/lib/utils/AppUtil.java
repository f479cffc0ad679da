package net.velmenex.tv.common.lib.utils;

import android.app.Application;

public class AppUtil {

    /**
     * The package name of the running application, found through the process' ActivityThread so
     * callers need no Context.
     */
    public static String getPackageName() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }
}
