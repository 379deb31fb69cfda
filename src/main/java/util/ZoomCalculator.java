package util;

import java.util.List;

import app.camera.VideoCameraFragment;

/**
 * Picks the camera's zoom step for a zoom ratio.
 */
public abstract class ZoomCalculator {

    /**
     * The first step whose ratio (in percent) reaches the wanted one, else the last step; 0 when
     * the camera lists no steps.
     */
    public static int findZoomIndex(VideoCameraFragment fragment, float ratio) {
        List ratios = fragment.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return 0;
        }
        int wanted = Math.round(ratio * 100);
        for (int i = 0; i < ratios.size(); i++) {
            if ((Integer) ratios.get(i) >= wanted) {
                return i;
            }
        }
        return ratios.size() - 1;
    }
}
