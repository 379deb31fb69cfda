/*
 * Holds view identifiers as public static ints for findViewById lookups. The first group are fixed
 * literals named by letter, most with a 0-suffixed partner. The second group copies ids from the
 * generated R.id class of another package when this class initialises.
 */
package app.ui;

/**
 * Class that contains view identifiers consumed by the screen/view objects here.
 */
public abstract class ViewIds {

    /**
     * No value here is computed from another, so each one must be changed on its own. The fields
     * are not final, so they can be reassigned at runtime and cannot be switch case labels.
     */
    public static int viewIdA = 2131362057;
    public static int viewIdA0 = 2131362876;
    public static int viewIdB = 2131362058;
    public static int viewIdB0 = 2131362877;
    public static int viewIdC = 2131362059;
    public static int viewIdC0 = 2131362878;
    public static int viewIdD = 2131362060;
    public static int viewIdD0 = 2131362879;
    public static int viewIdE = 2131362061;
    public static int viewIdE0 = 2131362880;
    public static int viewIdF = 2131362062;
    public static int viewIdF0 = 2131362881;
    public static int viewIdG = 2131362063;
    public static int viewIdG0 = 2131362882;
    public static int viewIdH = 2131362064;
    public static int viewIdH0 = 2131362916;
    public static int viewIdI = 2131362065;
    public static int viewIdI0 = 2131362961;
    public static int viewIdJ = 2131362066;
    public static int viewIdJ0 = 2131362962;
    public static int viewIdK = 2131362067;
    public static int viewIdK0 = 2131362978;
    public static int viewIdL = 2131362068;
    public static int viewIdL0 = 2131362979;
    public static int viewIdM = 2131362069;
    public static int viewIdM0 = 2131362980;
    public static int viewIdN = 2131362070;
    public static int viewIdN0 = 2131363087;
    public static int viewIdO = 2131362071;
    public static int viewIdO0 = 2131363099;
    public static int viewIdP = 2131362072;
    public static int viewIdP0 = 2131363105;
    public static int viewIdQ = 2131362073;
    public static int viewIdQ0 = 2131363142;
    public static int viewIdR = 2131362118;
    public static int viewIdR0 = 2131363143;
    public static int viewIdS = 2131362119;
    public static int viewIdS0 = 2131363144;
    public static int viewIdT = 2131362120;
    public static int viewIdT0 = 2131363145;
    public static int viewIdU = 2131362121;
    public static int viewIdU0 = 2131363146;
    public static int viewIdV = 2131362122;
    public static int viewIdV0 = 2131363147;
    public static int viewIdW = 2131362123;
    public static int viewIdW0 = 2131363148;
    public static int viewIdX = 2131362124;
    public static int viewIdX0 = 2131363149;
    /**
     * viewIdY and viewIdZ have no 0-suffixed partner.
     */
    public static int viewIdY = 2131362125;
    public static int viewIdZ = 2131362145;
    public static int viewIdLowerA = 2131361878;
    public static int viewIdLowerA0 = 2131362413;
    public static int viewIdLowerB = 2131361880;
    public static int viewIdLowerB0 = 2131362414;
    public static int viewIdLowerC = 2131361884;
    public static int viewIdLowerC0 = 2131362415;
    public static int viewIdLowerD = 2131361885;
    public static int viewIdLowerD0 = 2131362416;
    public static int viewIdLowerE = 2131361886;
    public static int viewIdLowerE0 = 2131362417;
    public static int viewIdLowerF = 2131361889;
    public static int viewIdLowerF0 = 2131362418;
    public static int viewIdLowerG = 2131361987;
    public static int viewIdLowerG0 = 2131362428;
    public static int viewIdLowerH = 2131362034;
    public static int viewIdLowerH0 = 2131362515;
    public static int viewIdLowerI = 2131362035;
    public static int viewIdLowerI0 = 2131362516;
    public static int viewIdLowerJ = 2131362036;
    public static int viewIdLowerJ0 = 2131362520;
    public static int viewIdLowerK = 2131362037;
    public static int viewIdLowerK0 = 2131362521;
    public static int viewIdLowerL = 2131362038;
    public static int viewIdLowerL0 = 2131362522;
    public static int viewIdLowerM = 2131362039;
    public static int viewIdLowerM0 = 2131362573;
    public static int viewIdLowerN = 2131362040;
    public static int viewIdLowerN0 = 2131362735;
    public static int viewIdLowerO = 2131362041;
    public static int viewIdLowerO0 = 2131362738;
    public static int viewIdLowerP = 2131362042;
    /**
     * NfcBaseActivity.handleMenuKey looks this up with findViewById. It finds a view only when
     * this literal equals an id in the current layout, and otherwise gets null.
     */
    public static int viewIdLowerP0 = 2131362739;
    public static int viewIdLowerQ = 2131362043;
    public static int viewIdLowerQ0 = 2131362765;
    public static int viewIdLowerR = 2131362044;
    public static int viewIdLowerR0 = 2131362803;
    public static int viewIdLowerS = 2131362045;
    public static int viewIdLowerS0 = 2131362804;
    public static int viewIdLowerT = 2131362046;
    public static int viewIdLowerT0 = 2131362805;
    public static int viewIdLowerU = 2131362051;
    public static int viewIdLowerU0 = 2131362806;
    public static int viewIdLowerV = 2131362052;
    public static int viewIdLowerV0 = 2131362807;
    public static int viewIdLowerW = 2131362053;
    public static int viewIdLowerW0 = 2131362808;
    public static int viewIdLowerX = 2131362054;
    public static int viewIdLowerX0 = 2131362828;
    public static int viewIdLowerY = 2131362055;
    public static int viewIdLowerY0 = 2131362874;
    public static int viewIdLowerZ = 2131362056;
    public static int viewIdLowerZ0 = 2131362875;

    // Ids of the layouts rebuilt from their bindings (no numeric value given).
    public static int buttonListCancelButton = com.fenrotec.gidv.R.id.buttonListCancelButton;
    /**
     * Copied once from R.id at class initialisation.
     */
    public static int buttonListConfirmButton = com.fenrotec.gidv.R.id.buttonListConfirmButton;
    public static int buttonListContent = com.fenrotec.gidv.R.id.buttonListContent;
    public static int buttonListDivider1 = com.fenrotec.gidv.R.id.buttonListDivider1;
    public static int buttonListDivider2 = com.fenrotec.gidv.R.id.buttonListDivider2;
    public static int buttonListDivider3 = com.fenrotec.gidv.R.id.buttonListDivider3;
    public static int buttonListDivider4 = com.fenrotec.gidv.R.id.buttonListDivider4;
    public static int buttonListDivider5 = com.fenrotec.gidv.R.id.buttonListDivider5;
    public static int buttonListFooter = com.fenrotec.gidv.R.id.buttonListFooter;
    public static int buttonListHeader = com.fenrotec.gidv.R.id.buttonListHeader;
    public static int buttonListMessage = com.fenrotec.gidv.R.id.buttonListMessage;
    public static int buttonListPrimaryButton = com.fenrotec.gidv.R.id.buttonListPrimaryButton;
    public static int buttonListProgress = com.fenrotec.gidv.R.id.buttonListProgress;
    public static int buttonListScroll = com.fenrotec.gidv.R.id.buttonListScroll;
    public static int buttonListSecondaryButton = com.fenrotec.gidv.R.id.buttonListSecondaryButton;
    public static int buttonListTitle = com.fenrotec.gidv.R.id.buttonListTitle;
    public static int buttonTextScrollBody = com.fenrotec.gidv.R.id.buttonTextScrollBody;
    public static int buttonTextScrollButton = com.fenrotec.gidv.R.id.buttonTextScrollButton;
    public static int buttonTextScrollLayout = com.fenrotec.gidv.R.id.buttonTextScrollLayout;
    public static int buttonTextScrollProgress = com.fenrotec.gidv.R.id.buttonTextScrollProgress;
    public static int buttonTextScrollScroll = com.fenrotec.gidv.R.id.buttonTextScrollScroll;
    public static int buttonTextScrollSubtitle = com.fenrotec.gidv.R.id.buttonTextScrollSubtitle;
    public static int buttonTextScrollTitle = com.fenrotec.gidv.R.id.buttonTextScrollTitle;
    public static int contentProgressBar = com.fenrotec.gidv.R.id.contentProgressBar;
    public static int contentProgressContent = com.fenrotec.gidv.R.id.contentProgressContent;
    public static int guidelineImageBody = com.fenrotec.gidv.R.id.guidelineImageBody;
    public static int guidelineImageBottom = com.fenrotec.gidv.R.id.guidelineImageBottom;
    public static int guidelineImageCenter = com.fenrotec.gidv.R.id.guidelineImageCenter;
    public static int guidelineImageImage = com.fenrotec.gidv.R.id.guidelineImageImage;
    public static int guidelineImageLeft = com.fenrotec.gidv.R.id.guidelineImageLeft;
    public static int guidelineImageTitle = com.fenrotec.gidv.R.id.guidelineImageTitle;
    public static int guidelineImageTop = com.fenrotec.gidv.R.id.guidelineImageTop;
    public static int imageProgressBar = com.fenrotec.gidv.R.id.imageProgressBar;
    public static int imageProgressImage = com.fenrotec.gidv.R.id.imageProgressImage;
    public static int pinEntryContent = com.fenrotec.gidv.R.id.pinEntryContent;
    public static int pinEntryError = com.fenrotec.gidv.R.id.pinEntryError;
    public static int pinEntryHint = com.fenrotec.gidv.R.id.pinEntryHint;
    public static int pinEntryInput = com.fenrotec.gidv.R.id.pinEntryInput;
    public static int pinEntryInputLayout = com.fenrotec.gidv.R.id.pinEntryInputLayout;
    public static int pinEntryProgress = com.fenrotec.gidv.R.id.pinEntryProgress;
    public static int pinEntryScroll = com.fenrotec.gidv.R.id.pinEntryScroll;
    public static int pinEntrySubmitButton = com.fenrotec.gidv.R.id.pinEntrySubmitButton;
    public static int pinEntrySubtitle = com.fenrotec.gidv.R.id.pinEntrySubtitle;
    public static int pinEntryTitle = com.fenrotec.gidv.R.id.pinEntryTitle;
    public static int qrWaitBody = com.fenrotec.gidv.R.id.qrWaitBody;
    public static int qrWaitContent = com.fenrotec.gidv.R.id.qrWaitContent;
    public static int qrWaitProgress = com.fenrotec.gidv.R.id.qrWaitProgress;
    public static int scrollTextActionButton = com.fenrotec.gidv.R.id.scrollTextActionButton;
    public static int scrollTextBody = com.fenrotec.gidv.R.id.scrollTextBody;
    public static int scrollTextFooter = com.fenrotec.gidv.R.id.scrollTextFooter;
    public static int scrollTextScroll = com.fenrotec.gidv.R.id.scrollTextScroll;
    public static int scrollTextSubtitle = com.fenrotec.gidv.R.id.scrollTextSubtitle;
    public static int scrollTextTitle = com.fenrotec.gidv.R.id.scrollTextTitle;
    public static int textProgressBar = com.fenrotec.gidv.R.id.textProgressBar;
    public static int textProgressCaption = com.fenrotec.gidv.R.id.textProgressCaption;
    public static int textProgressContent = com.fenrotec.gidv.R.id.textProgressContent;
    public static int textProgressDetail = com.fenrotec.gidv.R.id.textProgressDetail;
    public static int textProgressFooter = com.fenrotec.gidv.R.id.textProgressFooter;
    public static int textProgressPrimary = com.fenrotec.gidv.R.id.textProgressPrimary;
    public static int textProgressSecondary = com.fenrotec.gidv.R.id.textProgressSecondary;
    public static int textProgressTitle = com.fenrotec.gidv.R.id.textProgressTitle;
    public static int waitToConnectConnected = com.fenrotec.gidv.R.id.waitToConnectConnected;
    public static int waitToConnectConnecting = com.fenrotec.gidv.R.id.waitToConnectConnecting;
    public static int waitToConnectIcon = com.fenrotec.gidv.R.id.waitToConnectIcon;
    /**
     * These two take R.id.contentFrame and R.id.bodyText rather than ids matching their own names,
     * so lookups through them find those views.
     */
    public static int webButtonAction = com.fenrotec.gidv.R.id.contentFrame;
    public static int webButtonProgress = com.fenrotec.gidv.R.id.bodyText;
    public static int webButtonWebView = com.fenrotec.gidv.R.id.webButtonWebView;
    public static int webProgressBar = com.fenrotec.gidv.R.id.webProgressBar;
    public static int webProgressWebView = com.fenrotec.gidv.R.id.webProgressWebView;
}
