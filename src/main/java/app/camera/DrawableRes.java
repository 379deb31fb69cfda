package app.camera;

import com.ralnevio.documentreader.api.R;

/**
 * Default icons of the scan screen's buttons and of its icon backgrounds.
 */
public abstract class DrawableRes {
    public static int backIcon = R.drawable.docreader_back;
    public static int closeIcon = R.drawable.docreader_close;
    public static int helpIcon = R.drawable.docreader_help;
    public static int iconBackground = R.drawable.docreader_icon_background;
    public static int iconForeground = R.drawable.docreader_icon_foreground;
    public static int infoIcon = R.drawable.docreader_info;
    public static int nextIcon = R.drawable.docreader_next;
}
