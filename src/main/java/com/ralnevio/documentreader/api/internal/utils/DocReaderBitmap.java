package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An encoded image of a result; decoded on demand.
 */
public class DocReaderBitmap {
    public byte[] data;

    public Bitmap getBitmap() {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
