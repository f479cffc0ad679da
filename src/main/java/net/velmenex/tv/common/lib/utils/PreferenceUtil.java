/*
 * Stores and reads single values in named SharedPreferences files, using one shared file when no
 * file is given. Writes pick the editor call from the runtime type of the value, and reads pick
 * the getter from the type of the default, so the two sides only match when a key is always read
 * with a default of the type it was written with. Writes go through apply, which updates memory at
 * once and writes to disk later.
 */
package net.velmenex.tv.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. A value is stored by its own type; a read takes the type of the
 * default value, so read a key with a default of the type it was written with. Doubles are kept
 * as their raw long bits.
 */
public class PreferenceUtil {

    private static final String DEFAULT_FILE = "common_preferences";

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILE, key, value);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            // Because this is stored as a long, reading it with a Long default returns the raw
            // bits instead: 1.0 comes back as 4607182418800017408.
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else {
            // Any other type, such as Float or String, is stored as its toString text. A null
            // value stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        put(context, DEFAULT_FILE, key, value);
    }

    public static void putString(Context context, String file, String key, String value) {
        put(context, file, key, value);
    }

    public static Object get(Context context, String key, Object defValue) {
        return get(context, DEFAULT_FILE, key, defValue);
    }

    public static Object get(Context context, String file, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Double) {
            // contains is checked because a missing key must return the given default itself. The
            // 0L fallback would otherwise decode to 0.0.
            return sp.contains(key) ? Double.longBitsToDouble(sp.getLong(key, 0L)) : defValue;
        }
        // A null or non-primitive default is read as a string. A key written as Boolean, Integer,
        // Long or Double makes getString throw ClassCastException.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void clear(Context context, String file) {
        // Removes every key in the named file, not just one.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
