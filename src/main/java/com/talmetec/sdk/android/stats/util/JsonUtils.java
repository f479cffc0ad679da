/*
 * Turns a JSON object string into ContentValues for reports, reading only its top-level keys.
 */
package com.talmetec.sdk.android.stats.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {

    /**
     * The top-level keys of a JSON object; numbers and booleans keep their type, anything else is
     * stored as text. Invalid JSON gives empty values.
     */
    public static ContentValues toContentValues(String json) {
        ContentValues values = new ContentValues();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // JSONObject parses numbers into Integer, Long or Double, and these keep their
                // type in the values.
                if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else if (value instanceof Double) {
                    values.put(key, (Double) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value);
                } else {
                    // Nested objects and arrays end up here as their JSON text, and JSON null
                    // becomes the text "null".
                    values.put(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // Parsing happens in the constructor, so invalid JSON fails before any key is read.
            SdkLogger.log(e);
        }
        return values;
    }
}
