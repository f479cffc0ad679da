package com.app.quba.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities, filled by AppContextHolder's lifecycle callbacks.
 */
public class ActivityUtils {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Forgets every tracked activity without finishing any.
     */
    public static synchronized void clear() {
        activities.clear();
    }
}
