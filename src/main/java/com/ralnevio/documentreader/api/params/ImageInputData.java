/*
 * Holds one recognition input either as a decoded bitmap or as encoded bytes with explicit size.
 * Each public constructor fills one form and leaves the other null. Both route through the private
 * constructor, and every field is final, so an instance never changes after construction.
 */
package com.ralnevio.documentreader.api.params;

import android.graphics.Bitmap;

/**
 * One image of a series to recognise: a bitmap or encoded bytes, with its page, light and type.
 */
public class ImageInputData {
    private final Bitmap bitmap;
    private final byte[] imgBytes;
    private final int width;
    private final int height;
    private final int pageIndex;
    private final int light;
    private final int type;

    /**
     * Bitmap form: imgBytes is null, width and height stay 0, and type is 0, the only value either
     * public constructor gives it.
     */
    public ImageInputData(Bitmap bitmap, int light, int pageIndex) {
        this(bitmap, null, 0, 0, pageIndex, light, 0);
    }

    /**
     * Byte form: the arguments arrive as light then pageIndex, but the private constructor takes
     * pageIndex before light, so the call below swaps them into place.
     */
    public ImageInputData(byte[] imgBytes, int width, int height, int light, int pageIndex) {
        this(null, imgBytes, width, height, pageIndex, light, 0);
    }

    private ImageInputData(Bitmap bitmap, byte[] imgBytes, int width, int height, int pageIndex, int light, int type) {
        this.bitmap = bitmap;
        this.imgBytes = imgBytes;
        this.width = width;
        this.height = height;
        this.pageIndex = pageIndex;
        this.light = light;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getLight() {
        return light;
    }

    public int getType() {
        return type;
    }
}
