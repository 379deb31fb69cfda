/*
 * View ids the onboarding fragments look up with findViewById: the email ids belong to the contact
 * step, the phone ids and countryCodePicker to the phone step, and the code ids, confirmButton and
 * resendText to the code confirmation step.
 */
package app.onboarding;

public abstract class ViewIds {
    public static int submitEmailButton = R.id.submitEmailButton;
    public static int emailProgress = R.id.emailProgress;
    public static int emailInput = R.id.emailInput;
    public static int emailLayout = R.id.emailLayout;
    public static int phoneInput = R.id.phoneInput;
    public static int phoneLayout = R.id.phoneLayout;
    public static int phoneProgress = R.id.phoneProgress;
    public static int countryCodePicker = R.id.countryCodePicker;
    public static int submitPhoneButton = R.id.submitPhoneButton;
    public static int confirmButton = R.id.confirmButton;
    public static int codeLayout = R.id.codeLayout;
    public static int resendText = R.id.resendText;
    public static int codeProgress = R.id.codeProgress;
    public static int codeInput = R.id.codeInput;
}
