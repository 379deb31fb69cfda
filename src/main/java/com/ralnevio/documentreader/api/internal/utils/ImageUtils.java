package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Geometry between the overlay and the camera preview.
 */
public abstract class ImageUtils {

    /**
     * The overlay's card rect in the camera container's coordinates, mirrored left to right when
     * the camera's picture is.
     */
    public static Rect toCropRect(Rect cardRect, View overlayContainer, View cameraContainer, boolean mirrored) {
        int[] overlayAt = new int[2];
        int[] cameraAt = new int[2];
        overlayContainer.getLocationOnScreen(overlayAt);
        cameraContainer.getLocationOnScreen(cameraAt);
        Rect rect = new Rect(cardRect);
        rect.offset(overlayAt[0] - cameraAt[0], overlayAt[1] - cameraAt[1]);
        if (mirrored) {
            int width = cameraContainer.getWidth();
            rect.set(width - rect.right, rect.top, width - rect.left, rect.bottom);
        }
        rect.intersect(0, 0, cameraContainer.getWidth(), cameraContainer.getHeight());
        return rect;
    }
}
