/*
 * Exposes view IDs from R.id as static, non-final int fields. They cover the overlay and scanning
 * UI containers, the animation layout, a menu item, and the buttons and progress views of the
 * details and selection screens.
 */
package app.resources;

public abstract class ViewIds {
    public static int overlay = R.id.fl_overlay;
    public static int overlayUi = R.id.fl_overlay_ui;
    public static int guideOverlayUi = R.id.fl_guide_overlay_ui;
    public static int scanUi = R.id.gl_scan_ui;
    public static int mrzUi = R.id.gl_mrz_ui;
    public static int uiGroup = R.id.vg_ui;
    public static int animationLayout = R.id.ll_animation_layout;
    public static int menuItem = R.id.menuItem;
    public static int dtcDetailsContainer = R.id.dtcDetailsContainer;
    public static int confirmButton = R.id.confirmButton;
    public static int dtcDetailsProgress = R.id.dtcDetailsProgress;
    public static int continueButton = R.id.continueButton;
    public static int selectFileButton = R.id.selectFileButton;
    public static int dtcSelectionProgress = R.id.dtcSelectionProgress;
}
