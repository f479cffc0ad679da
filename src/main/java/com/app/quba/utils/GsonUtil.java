/*
 * Keeps two shared Gson instances, a default one and one that also writes null fields. Parsing is
 * wrapped so that bad JSON is logged as a warning and never reaches the caller as an exception.
 */
package com.app.quba.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();
    private static final Gson gsonWithNulls = new GsonBuilder().serializeNulls().create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Also writes fields whose value is null.
     */
    public static Gson getGsonWithNulls() {
        return gsonWithNulls;
    }

    /**
     * Returns null when the text does not parse.
     */
    public static Object fromJson(String json, Type type) {
        try {
            // Any exception is caught below, so callers must check for null. That null can also
            // mean the input was null or empty, since Gson returns null for those.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.logWarning("GsonUtil", "fromJson error:" + e.getMessage());
            return null;
        }
    }

    public static String toJson3(Object object) {
        return gson.toJson(object);
    }
}
