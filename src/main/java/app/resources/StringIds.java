/*
 * Exposes string resource IDs from R.string as static int fields set when the class loads. They
 * cover camera messages, picture and video labels, and the error and submit dialogs. The fields
 * are not final, so any code can reassign them at runtime.
 */
package app.resources;

public abstract class StringIds {
    public static int cameraAccessRequired = R.string.msg_camera_access_required;
    public static int cameraFragment = R.string.msg_camera_frament;
    public static int cameraFrameworkBug = R.string.msg_camera_framework_bug;
    public static int cameraNotAvailable = R.string.msg_camera_not_available;
    public static int picture = R.string.picture;
    public static int takePicture = R.string.take_picture;
    public static int video = R.string.video;
    public static int errorDialogTitle = R.string.errorDialogTitle;
    public static int errorDialogMessage = R.string.errorDialogMessage;
    public static int errorDialogButton = R.string.errorDialogButton;
    public static int photoContentDescription = R.string.photoContentDescription;
    public static int submitDialogTitle = R.string.submitDialogTitle;
    public static int submitDialogMessage = R.string.submitDialogMessage;
    public static int submitDialogButton = R.string.submitDialogButton;
}
