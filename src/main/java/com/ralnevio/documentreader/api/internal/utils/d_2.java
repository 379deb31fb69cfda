package com.ralnevio.documentreader.api.internal.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * JSON helpers of the reader: reads that give null for a missing key, and puts that log instead
 * of throwing.
 */
public final class d_2 {
    private d_2() {
    }

    public static int[] a(JSONObject json, String key) {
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

    public static Integer b(JSONObject json, String key) {
        return json.has(key) ? json.optInt(key) : null;
    }

    public static String c(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    public static void d(JSONObject json, String key, boolean value) {
        h(json, key, value);
    }

    public static void e(JSONObject json, String key, int[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        h(json, key, array);
    }

    public static void f(JSONObject json, String key, Object value) {
        h(json, key, value);
    }

    public static void g(JSONObject json, String key, String[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        h(json, key, array);
    }

    public static void h(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }
}
