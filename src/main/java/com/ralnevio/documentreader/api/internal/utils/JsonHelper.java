package com.ralnevio.documentreader.api.internal.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * JSON helpers of the reader: reads that give null for a missing key, and puts that log instead
 * of throwing.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    public static int[] optIntArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static Integer optInteger(JSONObject json, String key) {
        return json.has(key) ? json.optInt(key) : null;
    }

    public static String optStringOrNull(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        putSafely(json, key, value);
    }

    public static void putIntArray(JSONObject json, String key, int[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        putSafely(json, key, array);
    }

    public static void putObject(JSONObject json, String key, Object value) {
        putSafely(json, key, value);
    }

    public static void putStringArray(JSONObject json, String key, String[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        putSafely(json, key, array);
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }
}
