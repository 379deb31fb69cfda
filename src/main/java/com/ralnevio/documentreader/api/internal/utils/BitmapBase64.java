/*
 * Encodes a bitmap as JPEG at quality 95 and returns it as single-line Base64 text, or null when
 * the bitmap is null.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import app.scan.ConfigSource;

/**
 * Bitmap to Base64 text for the request JSON.
 */
public final class BitmapBase64 {
    private BitmapBase64() {
    }

    public static String toBase64(Bitmap bitmap) {
        return toBase64(bitmap, null);
    }

    public static String toBase64(Bitmap bitmap, ConfigSource config) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // NO_WRAP keeps the text on one line, with no line breaks inside the JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
