package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Rect;

import app.camera.VideoCameraFragment;
import app.docparams.ImageParams;

/**
 * Builds the image parameters of a camera frame and crops them to the document frame.
 */
public abstract class ImageParamsUtils {

    public static ImageParams createParams(VideoCameraFragment camera, int width, int height, int type, int orientation, int light) {
        ImageParams params = new ImageParams(width, height, type);
        params.light = light;
        params.cameraSide = camera.isFrontCamera() ? "front" : "back";
        params.autoFocus = camera.isAutoFocus();
        return params;
    }

    /**
     * The crop rect is in preview pixels; the frame bounds are set in video pixels.
     */
    public static void applyCropArea(ImageParams params, Rect crop, int videoWidth, int videoHeight, int previewWidth, int previewHeight) {
        if (crop == null || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        params.frameLeft = crop.left * videoWidth / previewWidth;
        params.frameRight = crop.right * videoWidth / previewWidth;
        params.frameTop = crop.top * videoHeight / previewHeight;
        params.frameBottom = crop.bottom * videoHeight / previewHeight;
    }
}
