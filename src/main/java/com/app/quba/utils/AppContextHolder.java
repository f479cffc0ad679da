/*
 * Keeps the application Context and a weak handle on the most recently resumed Activity, both
 * filled in by init(Application), which registers this singleton for lifecycle callbacks. Each
 * Activity's creation and destruction is also passed to ActivityUtils. Until init runs, getContext
 * returns null, and so do the activity getters.
 */
package com.app.quba.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application context and the Activity currently resumed, tracked through the
 * Application's lifecycle callbacks once init(Application) has run.
 */
public class AppContextHolder implements Application.ActivityLifecycleCallbacks {
    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;
    /**
     * Weak so that a finished Activity can still be collected; get() then yields null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
        // Unregistering first means a repeated init still leaves one registration, so each
        // lifecycle event arrives only once.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return currentActivity.get();
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public Activity getCurrentContext() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityUtils.addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityUtils.removeActivity(activity);
        // The reference is cleared only when it points at the destroyed Activity, so destroying a
        // background Activity keeps the current one.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
