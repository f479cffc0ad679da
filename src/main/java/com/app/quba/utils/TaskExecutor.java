/*
 * Runs tasks on one shared fixed pool sized to the processor count, and rebuilds the pool once
 * when a submission throws.
 */
package com.app.quba.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService pool = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors());

    public static void execute(Runnable task) {
        try {
            pool.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed pool is replaced but not shut down; if the retry also throws, the
            // exception reaches the caller.
            pool = Executors.newFixedThreadPool(
                    Runtime.getRuntime().availableProcessors());
            pool.execute(task);
        }
    }
}
