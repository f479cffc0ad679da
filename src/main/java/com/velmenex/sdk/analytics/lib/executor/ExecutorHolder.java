package com.velmenex.sdk.analytics.lib.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread runs every SDK task in submission order.
 */
public final class ExecutorHolder {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
