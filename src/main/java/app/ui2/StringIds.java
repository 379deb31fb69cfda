/*
 * Maps string resource ids to static fields so other classes can read strings without naming the
 * generated resource class. The fields are not final, so any class can reassign them at run time.
 */
package app.ui2;

public abstract class StringIds {
    public static int closeAction = R.string.closeAction;
    public static int closeMessage = R.string.closeMessage;
    public static int closeNoText = R.string.closeNoText;
    public static int closeTitle = R.string.closeTitle;
    public static int defaultAction = R.string.defaultAction;
    public static int defaultTitle = R.string.defaultTitle;
    /**
     * The exit entries provide a key and a default for both the message and the no-text string,
     * while the action and the title have a key only.
     */
    public static int exitActionKey = R.string.exitActionKey;
    public static int exitMessageDefault = R.string.exitMessageDefault;
    public static int exitMessageKey = R.string.exitMessageKey;
    public static int exitNoTextDefault = R.string.exitNoTextDefault;
    public static int exitNoTextKey = R.string.exitNoTextKey;
    public static int exitTitleKey = R.string.exitTitleKey;
    public static int help_content = R.string.help_content;
    public static int homeDescription = R.string.homeDescription;
    public static int navBarLogoKey = R.string.navBarLogoKey;
    public static int slowNetworkButton = R.string.slowNetworkButton;
    public static int slowNetworkMessage = R.string.slowNetworkMessage;
    public static int slowNetworkTitle = R.string.slowNetworkTitle;
    /**
     * The ids with the tag prefix, twelve of them, are listed in name order.
     */
    public static int tagButtonSpinner = R.string.tagButtonSpinner;
    public static int tagClearButton = R.string.tagClearButton;
    public static int tagFixedFont = R.string.tagFixedFont;
    public static int tagImageButton = R.string.tagImageButton;
    public static int tagIntroButton = R.string.tagIntroButton;
    public static int tagIntroLayout = R.string.tagIntroLayout;
    public static int tagIntroSpinner = R.string.tagIntroSpinner;
    public static int tagIntroText = R.string.tagIntroText;
    public static int tagInvertedText = R.string.tagInvertedText;
    public static int tagNavBarText = R.string.tagNavBarText;
    public static int tagPlainText = R.string.tagPlainText;
    public static int tagSecondaryButton = R.string.tagSecondaryButton;
    /**
     * The timeout entries mirror the exit entries one for one, with keys and defaults in the same
     * pattern.
     */
    public static int timeoutActionKey = R.string.timeoutActionKey;
    public static int timeoutMessageDefault = R.string.timeoutMessageDefault;
    public static int timeoutMessageKey = R.string.timeoutMessageKey;
    public static int timeoutNoTextDefault = R.string.timeoutNoTextDefault;
    public static int timeoutNoTextKey = R.string.timeoutNoTextKey;
    public static int timeoutTitleKey = R.string.timeoutTitleKey;
}
