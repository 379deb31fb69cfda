/*
 * Exposes layout resource IDs from R.layout as static, non-final int fields set when the class
 * loads.
 */
package app.resources;

public abstract class LayoutIds {
    public static int buttonsView = R.layout.uc_buttons_view;
    public static int camera2Fragment = R.layout.fragment_camera2;
    public static int cameraLowApiFragment = R.layout.fragment_camera_low_api;
    public static int dtcDetailsContent = R.layout.dtc_details_content;
    public static int fragmentDtcDetails = R.layout.fragment_dtc_details;
    public static int fragmentDtcSelection = R.layout.fragment_dtc_selection;
}
