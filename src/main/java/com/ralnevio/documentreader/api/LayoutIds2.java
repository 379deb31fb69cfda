package com.ralnevio.documentreader.api;

/**
 * Layouts of the scan screen, its overlay (one for each orientation) and the chip-reading screen.
 */
public abstract class LayoutIds2 {
    public static int activityRfid = R.layout.docreader_activity_rfid;
    public static int layoutMain = R.layout.docreader_capture_main;
    public static int overlayDefault = R.layout.docreader_overlay_default;
    public static int overlayRotated = R.layout.docreader_overlay_rotated;
    public static int overlayRotatedReverse = R.layout.docreader_overlay_rotated_reverse;
}
