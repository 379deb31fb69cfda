/*
 * Collects the string resource ids of the liveness pages as static fields read from R.
 */
package liveness;

public abstract class StringIds {
    public static int titleString = R.string.titleString;
    public static int messageString = R.string.messageString;

    public static int warningString = R.string.warningString;
    public static int errorString = R.string.errorString;
    public static int confirmString = R.string.confirmString;

    public static int retryString = R.string.retryString;
    public static int skipString = R.string.skipString;

    public static int tryAgainString = R.string.tryAgainString;
    public static int cancelString = R.string.cancelString;
    public static int closeString = R.string.closeString;

    /**
     * showSkipWarning looks up these four through the host activity's localized strings and passes
     * the positive label before the negative one.
     */
    public static int skipWarningTitle = R.string.skipWarningTitle;
    public static int skipWarningMessage = R.string.skipWarningMessage;
    public static int skipWarningNegative = R.string.skipWarningNegative;
    public static int skipWarningPositive = R.string.skipWarningPositive;

    public static int retryMessage = R.string.retryMessage;
    public static int retryTitle = R.string.retryTitle;

    public static int livenessHint = R.string.livenessHint;
    public static int livenessFooter = R.string.livenessFooter;
}
