/*
 * Grayscale cropping of bitmaps through a zero-saturation color filter, and the physical screen
 * area in square millimetres taken from the system display metrics.
 */
package com.jallelor.sdk.capture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public final class BitmapUtils {
    /**
     * The output size is clamped to the source size. A 640x480 source with sizeX 800, sizeY 200
     * and left 100 gives a 640x200 bitmap whose columns 540 onward stay transparent, because
     * source x only reaches 639.
     */
    public static Bitmap cropGrayscale(Bitmap crop, int left, int top, int sizeX, int sizeY) {
        Bitmap croppedBitmap = Bitmap.createBitmap(Math.min(sizeX, crop.getWidth()), Math.min(sizeY, crop.getHeight()), Bitmap.Config.ARGB_8888);
        if (croppedBitmap == null) {
            return null;
        }

        Canvas croppedCanvas = new Canvas(croppedBitmap);
        Paint greyscalePaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {0.2126F, 0.7152F, 0.0722F, 0.0F, 0.0F, 0.2126F, 0.7152F, 0.0722F, 0.0F, 0.0F, 0.2126F, 0.7152F, 0.0722F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});

        colorMatrix.setSaturation(0.0F);
        greyscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Negative offsets shift the source so that its pixel (left, top) lands at the output
        // origin.
        croppedCanvas.drawBitmap(crop, -left, -top, greyscalePaint);

        return croppedBitmap;
    }

    static double screenAreaMm() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by dpi give inches, and times 25.4 give millimetres. For example,
        // 1080x2340 at 400 dpi is 68.58 by 148.59 mm, about 10190 square mm.
        return dm.widthPixels / dm.xdpi * 25.4d * (dm.heightPixels / dm.ydpi * 25.4d);
    }
}
