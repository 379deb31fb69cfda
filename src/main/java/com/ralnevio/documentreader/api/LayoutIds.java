package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to layout resources.
 */
public abstract class LayoutIds {
    /**
     * Each field holds an R.layout id for inflation; non-final, so reassigning one changes what
     * gets inflated.
     */
    public static int compactCameraTemplate = R.layout.compact_camera_template;
    public static int controlPanel = R.layout.control_panel;
    public static int layOut = R.layout.lay_out;
    public static int layOutWrapper = R.layout.lay_out_wrapper;

    /**
     * Crop and Bluetooth dialog layouts, and the screens' animation timings (integer resources).
     */
    public static int cropLayout = R.layout.docreader_crop_layout;
    public static int cropFragment = R.layout.docreader_crop_fragment;
    public static int blePermissionDialog = R.layout.docreader_ble_permission_dialog;
    public static int animationDuration = R.integer.animationDuration;
    public static int cameraDistance = R.integer.cameraDistance;
    public static int fadeInDuration = R.integer.fadeInDuration;
    public static int flipDuration = R.integer.flipDuration;
    public static int resultAnimDuration = R.integer.resultAnimDuration;
    public static int retryDelay = R.integer.retryDelay;
}
