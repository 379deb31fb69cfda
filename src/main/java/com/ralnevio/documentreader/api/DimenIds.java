package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to dimension resources.
 */
public abstract class DimenIds {
    /**
     * Non-final; reassigning it changes the dimension for all readers.
     */
    public static int doubleMargin = R.dimen.double_margin;

    /**
     * Inset of the crop polygon.
     */
    public static int polygonPadding = R.dimen.docreader_polygon_padding;
}
