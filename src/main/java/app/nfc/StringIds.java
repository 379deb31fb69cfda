/*
 * The fields are non-final statics, so they are not compile-time constants and cannot be used as
 * switch case labels. Ids whose names start with reg are read by NfcRegTimeOutFragment. Their
 * unprefixed counterparts are read by NfcTimeOutFragment.
 */
package app.nfc;

/**
 * String resource ids read through getLocalizedString. Each value is the decimal form of the hex
 * in its name, for example nfcAnimationFront = 0x7f13091d = 2131953949.
 */
public abstract class StringIds {
    public static int nfcAnimationFront = 2131953949;
    public static int nfcDialogTitle = 2131953950;
    public static int nfcDisabledMessage = 2131953951;
    public static int nfcDisabledMessageReg = 2131953952;
    public static int nfcDisabledSkip = 2131953953;
    public static int nfcDisabledSkipReg = 2131953954;
    /**
     * Read twice in NfcRegTimeOutFragment. It is appended after regHelpPrompt to complete the
     * message, and it is also passed alone to helpText as the text to turn into the help link.
     */
    public static int regHelpLink = 2131953955;
    /**
     * Joined to regHelpLink with no separator, so any space between them must come from the
     * strings themselves.
     */
    public static int regHelpPrompt = 2131953956;
    public static int nfcDisabledTitle = 2131953958;
    public static int nfcEarlyPlacementButton = 2131953959;
    public static int nfcEarlyPlacementMessage = 2131953960;
    public static int nfcErrorButton = 2131953961;
    public static int nfcErrorMessage = 2131953962;
    public static int nfcHintBack = 2131953963;
    public static int nfcHintFront = 2131953964;
    public static int nfcImageBack = 2131953965;
    public static int nfcImageDescriptionBack = 2131953966;
    public static int nfcImageDescriptionFront = 2131953969;
    public static int nfcImageFront = 2131953970;
    public static int nfcNotFoundButton = 2131953971;
    /**
     * Cancel label of the skip dialog in NfcRegTimeOutFragment.
     */
    public static int regSkipCancelLabel = 2131953972;
    /**
     * Confirm label of that skip dialog; confirming calls skipNfc.
     */
    public static int regSkipConfirmLabel = 2131953973;
    public static int nfcNotFoundButtonReg = 2131953974;
    public static int nfcNotFoundMessage = 2131953975;
    public static int nfcNotFoundMessageReg = 2131953976;
    public static int nfcNotFoundTitle = 2131953977;
    public static int backHint = 2131951618;
    public static int backPhoneAnimation = 2131953218;
    /**
     * Sent by ReaderFragmentBase.helpIntent to HelpActivity as the PARAMETER_IN_ENVIRONMENT extra.
     */
    public static int helpEnvironment = 2131953392;
    /**
     * Message of the skip dialog, shared by both time-out fragments. Only the button labels differ
     * between the two screens.
     */
    public static int skipDialogMessage = 2131953422;
    /**
     * Title of the skip dialog, also shared by both time-out fragments.
     */
    public static int skipDialogTitle = 2131953475;
    public static int backPhoneAnimationDescription = 2131953514;
    public static int backPhoneImage = 2131953515;
    public static int backPhoneImageDescription = 2131953516;
    public static int backTitle = 2131953517;
    public static int frontHint = 2131953518;
    public static int frontPhoneAnimation = 2131953637;
    public static int frontPhoneAnimationDescription = 2131953638;
    public static int frontPhoneImage = 2131953934;
    public static int frontPhoneImageDescription = 2131953935;
    public static int frontTitle = 2131953936;
    public static int helpLinkReg = 2131953937;
    public static int helpPrefix = 2131953938;
    public static int helpPrefixReg = 2131953939;
    public static int interruptedHeading = 2131953940;
    public static int interruptedHeadingReg = 2131953941;
    public static int interruptedText = 2131953943;
    public static int interruptedTextReg = 2131953944;
    /**
     * First paragraph of the error text in NfcRegTimeOutFragment, followed by a blank line and
     * then the reg-prefixed prompt and link.
     */
    public static int regTimeoutMessage = 2131953945;
    public static int nfcAnimationBack = 2131953946;
    public static int nfcAnimationDescriptionBack = 2131953947;
    public static int nfcAnimationDescriptionFront = 2131953948;
    public static int nfcReadFailed = 2131953978;
    public static int nfcReadingProgress = 2131953979;
    public static int nfcRetryPrompt = 2131953982;
    public static int nfcRetryPromptFrontFacing = 2131953983;
    public static int nfcSettingsButton = 2131953984;
    public static int nfcSettingsButtonReg = 2131953985;
    public static int nfcSuccessButton = 2131953986;
    public static int nfcSuccessMessage = 2131953987;
    public static int nfcTitleBack = 2131953988;
    public static int nfcTitleFront = 2131953989;
    public static int readingAnnouncement = 2131953991;
    public static int restartMessage = 2131953992;
    /**
     * First paragraph of the error text in NfcTimeOutFragment, followed by a blank line,
     * helpPrompt and helpLink.
     */
    public static int timeoutMessage = 2131953993;
    public static int restartMessageReg = 2131953994;
    public static int retryHeading = 2131953995;
    public static int scanErrorHeading = 2131953996;
    public static int scanErrorHeadingReg = 2131953997;
    /**
     * Read twice in NfcTimeOutFragment: once at the end of the message, and once as the link text
     * given to helpText.
     */
    public static int helpLink = 2131953998;
    /**
     * Placed directly before helpLink with no separator between them.
     */
    public static int helpPrompt = 2131953999;
    public static int scanErrorText = 2131954001;
    public static int scanErrorTextReg = 2131954002;
    public static int scanNotStartedButton = 2131954003;
    public static int scanNotStartedMessage = 2131954005;
    public static int scanTitle = 2131954006;
    public static int scanTitleBackSide = 2131954007;
    public static int scanTitleBackSideReg = 2131954008;
    public static int scanTitleFrontNfc = 2131954009;
    /**
     * Cancel label of the skip dialog in NfcTimeOutFragment.
     */
    public static int skipCancelLabel = 2131954010;
    /**
     * Confirm label of the skip dialog in NfcTimeOutFragment; confirming calls skipNfc.
     */
    public static int skipConfirmLabel = 2131954011;
    public static int scanTitleFrontNfcReg = 2131954013;
    public static int scanTitleReg = 2131954014;
    public static int sessionErrorButton = 2131954015;
    public static int sessionErrorMessage = 2131954016;
    public static int skipText = 2131954017;
    public static int skipTextReg = 2131954018;
    public static int dialogTitle = 2131954020;
    public static int step1Title = 2131954035;
    public static int step1TitleBackSide = 2131954036;
    public static int step1TitleBackSideReg = 2131954037;
    public static int step1TitleFrontNfc = 2131954038;
    public static int step1TitleFrontNfcReg = 2131954039;
    public static int step1TitleReg = 2131954040;
    public static int step2Message = 2131954123;
    public static int step2MessageBackSide = 2131954154;
    public static int step2MessageBackSideReg = 2131954155;
    public static int step2MessageFrontNfc = 2131954161;
    public static int step2MessageFrontNfcReg = 2131954240;
    public static int step2MessageReg = 2131954241;
    public static int step3Message = 2131954242;
    public static int step3MessageBackSide = 2131954243;
    public static int step3MessageBackSideReg = 2131954244;
    public static int step3MessageFrontNfc = 2131954245;
    public static int step3MessageFrontNfcReg = 2131954246;
    public static int step3MessageReg = 2131954247;
    public static int step4Title = 2131954248;
    public static int step4TitleReg = 2131954249;
    public static int tryAgain = 2131954250;
}
