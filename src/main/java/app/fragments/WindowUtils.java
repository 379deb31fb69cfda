/*
 * Sets the display cutout mode on the given window attributes object in place.
 */
package app.fragments;

import android.view.WindowManager;

public abstract class WindowUtils {

    public static void setLayoutInDisplayCutoutMode(
            WindowManager.LayoutParams params, int mode
    ) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
