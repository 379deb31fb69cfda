/*
 * Byte-array helpers: JPEG encoding of a bitmap at full quality, joining arrays in order, and
 * writing a long as eight bytes.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Byte helpers: an image's encoded bytes, joined arrays, a long as 8 bytes.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * A null part throws because its length is read; with no parts the result is an empty array.
     */
    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static byte[] longToBytes(long value) {
        // ByteBuffer defaults to big-endian, so 1L becomes seven zero bytes and then 1.
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }
}
