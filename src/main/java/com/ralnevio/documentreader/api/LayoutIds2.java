package com.ralnevio.documentreader.api;

/**
 * Layouts of the scan screen, its overlay (one for each orientation), the two camera previews and
 * the chip-reading screen.
 */
public abstract class LayoutIds2 {
    public static int activityRfid = R.layout.docreader_activity_rfid;
    public static int layoutMain = R.layout.docreader_capture_main;
    public static int overlayDefault = R.layout.docreader_overlay_default;
    public static int overlayRotated = R.layout.docreader_overlay_rotated;
    public static int overlayRotatedReverse = R.layout.docreader_overlay_rotated_reverse;
    public static int cameraLegacy = R.layout.docreader_camera_legacy;
    public static int camera2 = R.layout.docreader_camera2;
}
