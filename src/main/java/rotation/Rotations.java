package rotation;

import android.view.Surface;

/**
 * Display rotation constants as degrees.
 */
public abstract class Rotations {

    /**
     * Surface.ROTATION_0..270 give 0, 90, 180 and 270; any other value gives 0.
     */
    public static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
