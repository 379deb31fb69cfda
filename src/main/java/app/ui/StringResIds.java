/*
 * Holds string identifiers as public static ints. stringA to stringT are fixed literals, and the
 * rest alias those or copy values from the generated R.string class of another package.
 */
package app.ui;

/**
 * Class that contains string identifiers consumed by the screen/view objects here.
 */

public abstract class StringResIds {

    /**
     * NfcBaseActivity passes these to getString, which throws when an id names no string resource.
     */
    public static int stringA = 2131951763;
    public static int stringB = 2131951764;
    public static int stringC = 2131951775;
    public static int stringD = 2131951916;
    public static int stringE = 2131951917;
    public static int stringF = 2131951923;

    public static int stringG = 2131952057;
    public static int stringH = 2131952058;
    public static int stringI = 2131952059;
    public static int stringJ = 2131952060;
    public static int stringK = 2131952083;
    public static int stringL = 2131952162;
    public static int stringM = 2131952250;
    public static int stringN = 2131952483;
    public static int stringO = 2131952484;
    public static int stringP = 2131952511;

    public static int stringQ = 2131952512;

    public static int stringR = 2131952518;
    public static int stringS = 2131952519;
    public static int stringT = 2131954172;

    /**
     * buttonOk and genericError copy stringC and stringP at class initialisation. Since the fields
     * are not final, later changes to stringC or stringP do not reach these aliases.
     */
    public static int buttonOk = stringC;
    public static int genericError = stringP;
    public static int serviceErrorTitle = com.fenrotec.gidv.R.string.app_service_error_title;
    public static int authTokenExpiredTitle = com.fenrotec.gidv.R.string.app_auth_expired_title;
    public static int authTokenExpiredBody = com.fenrotec.gidv.R.string.app_auth_expired_body;
    public static int noInternetConnectionTitle = com.fenrotec.gidv.R.string.app_no_internet_title;
    public static int noInternetConnectionBody = com.fenrotec.gidv.R.string.app_no_internet_body;
}
