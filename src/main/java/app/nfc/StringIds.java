package app.nfc;

/**
 * String resource ids read through getLocalizedString. Each value is the decimal form of the hex
 * in its name, for example stringRes7f13091d = 0x7f13091d = 2131953949.
 */
public abstract class StringIds {
    public static int stringRes7f13091d = 2131953949;
    public static int stringRes7f13091e = 2131953950;
    public static int stringRes7f13091f = 2131953951;
    public static int stringRes7f130920 = 2131953952;
    public static int stringRes7f130921 = 2131953953;
    public static int stringRes7f130922 = 2131953954;
    /**
     * Used twice by NfcRegTimeOutFragment: it ends the help text and is passed as its link text.
     */
    public static int regHelpLink = 2131953955;
    public static int regHelpPrompt = 2131953956;
    public static int stringRes7f130926 = 2131953958;
    public static int stringRes7f130927 = 2131953959;
    public static int stringRes7f130928 = 2131953960;
    public static int stringRes7f130929 = 2131953961;
    public static int stringRes7f13092a = 2131953962;
    public static int stringRes7f13092b = 2131953963;
    public static int stringRes7f13092c = 2131953964;
    public static int stringRes7f13092d = 2131953965;
    public static int stringRes7f13092e = 2131953966;
    public static int stringRes7f130931 = 2131953969;
    public static int stringRes7f130932 = 2131953970;
    public static int stringRes7f130933 = 2131953971;
    /**
     * The cancel and confirm labels for the NFC_2 skip dialog. NfcTimeOutFragment uses
     * skipCancelLabel and skipConfirmLabel instead.
     */
    public static int regSkipCancelLabel = 2131953972;
    public static int regSkipConfirmLabel = 2131953973;
    public static int stringRes7f130936 = 2131953974;
    public static int stringRes7f130937 = 2131953975;
    public static int stringRes7f130938 = 2131953976;
    public static int stringRes7f130939 = 2131953977;
    public static int stringRes7f130002 = 2131951618;
    public static int stringRes7f130642 = 2131953218;
    /**
     * Sent to HelpActivity as the PARAMETER_IN_ENVIRONMENT extra.
     */
    public static int helpEnvironment = 2131953392;
    /**
     * The skip dialog message and title are shared by both timeout fragments.
     */
    public static int skipDialogMessage = 2131953422;
    public static int skipDialogTitle = 2131953475;
    public static int stringRes7f13076a = 2131953514;
    public static int stringRes7f13076b = 2131953515;
    public static int stringRes7f13076c = 2131953516;
    public static int stringRes7f13076d = 2131953517;
    public static int stringRes7f13076e = 2131953518;
    public static int stringRes7f1307e5 = 2131953637;
    public static int stringRes7f1307e6 = 2131953638;
    public static int stringRes7f13090e = 2131953934;
    public static int stringRes7f13090f = 2131953935;
    public static int stringRes7f130910 = 2131953936;
    public static int stringRes7f130911 = 2131953937;
    public static int stringRes7f130912 = 2131953938;
    public static int stringRes7f130913 = 2131953939;
    public static int stringRes7f130914 = 2131953940;
    public static int stringRes7f130915 = 2131953941;
    public static int stringRes7f130917 = 2131953943;
    public static int stringRes7f130918 = 2131953944;
    /**
     * The NFC_2 timeout text. timeoutMessage is the NFC_1 counterpart.
     */
    public static int regTimeoutMessage = 2131953945;
    public static int stringRes7f13091a = 2131953946;
    public static int stringRes7f13091b = 2131953947;
    public static int stringRes7f13091c = 2131953948;
    public static int stringRes7f13093a = 2131953978;
    public static int stringRes7f13093b = 2131953979;
    public static int stringRes7f13093e = 2131953982;
    public static int stringRes7f13093f = 2131953983;
    public static int stringRes7f130940 = 2131953984;
    public static int stringRes7f130941 = 2131953985;
    public static int stringRes7f130942 = 2131953986;
    public static int stringRes7f130943 = 2131953987;
    public static int stringRes7f130944 = 2131953988;
    public static int stringRes7f130945 = 2131953989;
    public static int stringRes7f130947 = 2131953991;
    public static int stringRes7f130948 = 2131953992;
    /**
     * Shown by NfcTimeOutFragment before the helpPrompt and helpLink strings.
     */
    public static int timeoutMessage = 2131953993;
    public static int stringRes7f13094a = 2131953994;
    public static int stringRes7f13094b = 2131953995;
    public static int stringRes7f13094c = 2131953996;
    public static int stringRes7f13094d = 2131953997;
    /**
     * Like regHelpLink, it is used both inside the text and as the link text.
     */
    public static int helpLink = 2131953998;
    public static int helpPrompt = 2131953999;
    public static int stringRes7f130951 = 2131954001;
    public static int stringRes7f130952 = 2131954002;
    public static int stringRes7f130953 = 2131954003;
    public static int stringRes7f130955 = 2131954005;
    public static int stringRes7f130956 = 2131954006;
    public static int stringRes7f130957 = 2131954007;
    public static int stringRes7f130958 = 2131954008;
    public static int stringRes7f130959 = 2131954009;
    public static int skipCancelLabel = 2131954010;
    public static int skipConfirmLabel = 2131954011;
    public static int stringRes7f13095d = 2131954013;
    public static int stringRes7f13095e = 2131954014;
    public static int stringRes7f13095f = 2131954015;
    public static int stringRes7f130960 = 2131954016;
    public static int stringRes7f130961 = 2131954017;
    public static int stringRes7f130962 = 2131954018;
    public static int stringRes7f130964 = 2131954020;
    public static int stringRes7f130973 = 2131954035;
    public static int stringRes7f130974 = 2131954036;
    public static int stringRes7f130975 = 2131954037;
    public static int stringRes7f130976 = 2131954038;
    public static int stringRes7f130977 = 2131954039;
    public static int stringRes7f130978 = 2131954040;
    public static int stringRes7f1309cb = 2131954123;
    public static int stringRes7f1309ea = 2131954154;
    public static int stringRes7f1309eb = 2131954155;
    public static int stringRes7f1309f1 = 2131954161;
}
