/*
 * Static, non-final aliases for string resource ids. Several alias names differ from their
 * resource names; for example, bodyLabel points at R.string.bodyText.
 */
package app.fragments;

public abstract class StringIds {
    public static int defaultError = R.string.defaultError;
    public static int bodyLabel = R.string.bodyText;
    public static int primaryButtonLabel = R.string.primaryButton;
    public static int titleLabel = R.string.titleText;
    public static int closeLabel = R.string.close;
    public static int cancelLabel = R.string.cancelText;
    public static int retryLabel = R.string.retryButtonLabel;
    public static int settingsLabel = R.string.openSettings;
    public static int helpLabel = R.string.help;
    public static int errorTitle = R.string.errorTitle;
}
