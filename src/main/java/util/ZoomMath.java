package util;

import app.camera.VideoCameraFragment;

/**
 * Turns a pinch gesture's scale into the camera's zoom step.
 */
public abstract class ZoomMath {

    public static int scaleToZoom(VideoCameraFragment camera, float scaleFactor) {
        int index = ZoomCalculator.findZoomIndex(camera, camera.getZoomValue() * scaleFactor);
        return Math.max(0, Math.min(index, camera.getMaxZoomLevel()));
    }
}
