/*
 * Hands each custom event to the executor from ExecutorHolder as a SubmitEventTask, so building
 * and storing the event run there and not inline.
 */
package com.velmenex.sdk.analytics.lib;

import com.velmenex.sdk.analytics.lib.task.SubmitEventTask;
import com.velmenex.sdk.analytics.lib.executor.ExecutorHolder;
import com.velmenex.sdk.analytics.lib.util.Logger;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * 自定义事件提交
 */
public final class EventSubmitter {

    /**
     * 在后台线程中提交自定义事件与属性
     */
    public static void submitEvent(String eventCode, final Map properties) {
        try {
            SubmitEventTask submitEventTask = new SubmitEventTask(eventCode, properties);
            // FutureTask with a null result keeps any exception from the task inside the future,
            // which nothing here reads.
            FutureTask runnable = new FutureTask(submitEventTask, null);
            Executor executor = ExecutorHolder.getExecutor();
            executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Analytics", "event error " + e.getMessage());
        }
    }

}
