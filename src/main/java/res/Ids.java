/*
 * Holds the view ids of the journey's layouts as public static int fields, each assigned once from
 * the matching R.id entry when the class is first initialised. Since the fields are neither final
 * nor compile-time constants, every use goes through the field, so an assignment to one of them
 * changes what all later readers get.
 */
package res;

/**
 * Non-final copies of the journey's R.id values, read at run time.
 */
public abstract class Ids {
    /**
     * Another class named Ids lives in package resources with the menu ids; code that needs both
     * must write one of them with its package.
     */
    public static int aboutContent = R.id.aboutContent;
    public static int aboutTitle = R.id.aboutTitle;
    public static int accessibilityRoot = R.id.accessibilityRoot;
    public static int appName = R.id.appName;
    public static int buttonCancel = R.id.buttonCancel;
    public static int buttonConfirm = R.id.buttonConfirm;
    public static int buttonEdit = R.id.buttonEdit;
    public static int buttonSave = R.id.buttonSave;
    public static int contentRoot = R.id.contentRoot;
    public static int editDateOfBirth = R.id.editDateOfBirth;
    public static int editDateOfExpiry = R.id.editDateOfExpiry;
    public static int editDocumentNumber = R.id.editDocumentNumber;
    public static int editName = R.id.editName;
    public static int editSurname = R.id.editSurname;
    public static int layoutDateOfBirth = R.id.layoutDateOfBirth;
    public static int layoutDateOfExpiry = R.id.layoutDateOfExpiry;
    public static int layoutDocumentNumber = R.id.layoutDocumentNumber;
    public static int layoutName = R.id.layoutName;
    public static int layoutSurname = R.id.layoutSurname;
    /**
     * loading_layout keeps the underscore spelling of its R.id name; renaming the Java field
     * leaves the resource id unchanged.
     */
    public static int loading_layout = R.id.loading_layout;
    public static int openSourceLink = R.id.openSourceLink;
    public static int openSourceWebView = R.id.openSourceWebView;
    public static int privacyPolicyRoot = R.id.privacyPolicyRoot;
    public static int progressBar = R.id.progressBar;
    public static int progressConfirm = R.id.progressConfirm;
    /**
     * progress_bar is a separate R.id entry from progressBar; the two fields hold different ids
     * and cannot stand in for each other.
     */
    public static int progress_bar = R.id.progress_bar;
    public static int qrCancelButton = R.id.qrCancelButton;
    public static int qrOverlay = R.id.qrOverlay;
    public static int qrScanText = R.id.qrScanText;
    public static int qrSurface = R.id.qrSurface;
    public static int qrViewfinder = R.id.qrViewfinder;
    /**
     * The country and nationality spinners have their own ids, distinct from textCountry and
     * textNationality below.
     */
    public static int spinnerCountry = R.id.spinnerCountry;
    public static int spinnerNationality = R.id.spinnerNationality;
    public static int textCountry = R.id.textCountry;
    public static int textDateOfBirth = R.id.textDateOfBirth;
    public static int textDateOfExpiry = R.id.textDateOfExpiry;
    public static int textDocumentNumber = R.id.textDocumentNumber;
    public static int textMrzConfirmHelp = R.id.textMrzConfirmHelp;
    public static int textMrzConfirmLine = R.id.textMrzConfirmLine;
    public static int textMrzEditHelp = R.id.textMrzEditHelp;
    public static int textMrzEditLine = R.id.textMrzEditLine;
    public static int textName = R.id.textName;
    public static int textNationality = R.id.textNationality;
    public static int textSurname = R.id.textSurname;
    public static int versionText = R.id.versionText;
    public static int webView = R.id.webView;
}
