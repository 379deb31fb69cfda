package app.resources;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public abstract class ViewIds {
    public static int overlay = R.id.fl_overlay;
    public static int overlayUi = R.id.fl_overlay_ui;
    public static int guideOverlayUi = R.id.fl_guide_overlay_ui;
    public static int scanUi = R.id.gl_scan_ui;
    public static int mrzUi = R.id.gl_mrz_ui;
    public static int uiGroup = R.id.vg_ui;
    public static int animationLayout = R.id.ll_animation_layout;
}
