package app.camera;

import com.ralnevio.documentreader.api.R;

/**
 * Sizes of the reader screens: frame corners and offset, stroke widths.
 */
public abstract class DimenRes {
    public static int cornerRadius = R.dimen.docreader_corner_radius;
    public static int dimenStrokeWidth = R.dimen.docreader_focus_stroke_width;
    public static int frameOffset = R.dimen.docreader_frame_offset;
    public static int strokeWidth = R.dimen.docreader_stroke_width;
}
