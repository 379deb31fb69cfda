/*
 * Builds a 256-bin histogram of the blue channel of every pixel in a bitmap, then finds the blue
 * value at which a given fraction of the pixels is reached.
 */
package com.jallelor.sdk.capture;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BlueHistogram {
    private final int[] counts = new int[256];
    private final int total;

    public BlueHistogram(Bitmap bitmap) {
        int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int color : pixels) {
            int blue = Color.blue(color);
            this.counts[blue] = this.counts[blue] + 1;
        }
        this.total = pixels.length;
    }

    /**
     * Returns the first blue value whose cumulative count exceeds floor(total * fraction); with
     * 100 pixels and 0.5, the count must pass 50. A fraction of 1 or more, or an empty bitmap,
     * yields -1.
     */
    public final int percentileIndex(double fraction) {
        int target = (int) (((double) this.total) * fraction);
        int cumulative = 0;
        for (int index = 0; index < this.counts.length; index++) {
            cumulative += this.counts[index];
            if (cumulative > target) {
                return index;
            }
        }
        return -1;
    }
}
