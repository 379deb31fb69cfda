/*
 * Holds the view ids the liveness pages look up; the retry page binds its two buttons through the
 * alt ids.
 */
package liveness;

public abstract class ViewIds {
    public static int titleId = R.id.title;
    public static int messageId = R.id.message;

    /**
     * onOptionsItemSelected leaves this menu item to the superclass.
     */
    public static int menuRetryId  = R.id.option_menu_retry_id;

    public static int retryButtonIdAlt = R.id.retry_button_alt_id;
    public static int skipButtonIdAlt = R.id.skip_button_alt_id;
    public static int retryButtonId = R.id.retry_button_id;
    public static int skipButtonId = R.id.skip_button_id;
    public static int cameraViewId = R.id.camera_view_id;
}
