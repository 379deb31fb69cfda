package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to color resources.
 */
public abstract class ColorIds {
    /**
     * Non-final; reassigning it changes the color resource for all readers.
     */
    public static int indicatorRunning = R.color.indicator_running;

    /**
     * Colour of the chip-reading progress and comments.
     */
    public static int primaryColor = R.color.docreader_primary;
}
