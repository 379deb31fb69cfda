/*
 * Holds view resource ids for the widgets of the NFC screens. Like the other id holders here, they
 * are non-final public statics, so their values are read at run time rather than inlined where
 * they are used.
 */
package app.nfc;

public abstract class ViewIds {
    public static int progressBar = 2131361838;
    public static int waitSpinner = 2131361839;
    public static int phoneAnimation = 2131361999;
    public static int phoneImage = 2131362498;
    public static int cardAnimation = 2131362499;
    public static int cardImage = 2131362500;
    public static int titleView = 2131362501;
    public static int subtitleView = 2131362662;
    public static int messageView = 2131362702;
    public static int instructionsPanel = 2131362703;
    public static int scanPanel = 2131362704;
    public static int headerPanel = 2131362705;
    public static int frontPhonePanel = 2131362706;
    public static int backPhonePanel = 2131362707;
    public static int retryButton = 2131362708;
    public static int hintView = 2131362709;
    public static int errorView = 2131362710;
    public static int skipIcon = 2131362712;
    public static int skipText = 2131362716;
    public static int skipButton = 2131362717;
    public static int primaryButton = 2131362719;
    public static int actionMenuItem = 2131362739;
}
