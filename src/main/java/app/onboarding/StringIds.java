/*
 * Localized string ids that the onboarding fragments resolve through getLocalizedString for hints,
 * field errors and dialog text.
 */
package app.onboarding;

public abstract class StringIds {

    public static int resendDialogNegative = R.string.resendDialogNegative;
    public static int resendDialogTitle = R.string.resendDialogTitle;
    public static int resendDialogPositive = R.string.resendDialogPositive;
    public static int resendDialogMessage = R.string.resendDialogMessage;
    public static int emailErrorText = R.string.emailErrorText;
    public static int retryButtonLabel = R.string.retryButtonLabel;
    public static int invalidCodeTitle = R.string.invalidCodeTitle;
    public static int invalidCodeMessage = R.string.invalidCodeMessage;
    public static int emailHint = R.string.emailHint;
    /**
     * ContactInformationFragment shows this as the email field's error message.
     */
    public static int emailSubmitLabel = R.string.emailSubmitLabel;
    /**
     * PhoneNumberFragment uses phoneHint as the field's error text and phoneSubmitLabel as its
     * hint.
     */
    public static int phoneHint = R.string.phoneHint;
    public static int phoneSubmitLabel = R.string.phoneSubmitLabel;
}
