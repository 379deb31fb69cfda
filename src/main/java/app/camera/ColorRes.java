package app.camera;

import com.ralnevio.documentreader.api.R;

/**
 * Colours of the reader screens: list bullets, focus success and failure, the default text.
 */
public abstract class ColorRes {
    public static int bullet = R.color.docreader_bullet;
    public static int colorFocusSuccess = R.color.docreader_focus_success;
    public static int colorFocusFailure = R.color.docreader_focus_failure;
    public static int defaultColor = R.color.docreader_default;
}
