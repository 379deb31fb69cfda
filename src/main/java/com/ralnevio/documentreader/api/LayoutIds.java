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
}
