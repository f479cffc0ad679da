/*
 * Holds the process-wide Application that the SDK reads its Context from, plus static logging and
 * readiness flags; init must run before getContext, or getContext throws.
 */
package com.velmenex.sdk.analytics.lib;

import android.app.Application;
import android.content.Context;

import com.velmenex.sdk.analytics.lib.exception.NotInitializedException;

public final class AppContext {

    private static Application application;

    static void init(Application app) {
        application = app;
        // Written after the reference, so a thread that reads the volatile sdkReady as true also
        // sees application.
        sdkReady = true;
    }

    /**
     * 获取{@link Context}对象
     *
     * @return {@link Context}
     * @throws NotInitializedException
     */
    public static Context getContext() {
        if (application == null) {
            throw new NotInitializedException("请先在application中实例化MorAnalyticsManager");
        }
        return application;
    }

    public static boolean logEnabled = AnalyticsConfig.debug;
    public static volatile boolean sdkReady = false;

}
