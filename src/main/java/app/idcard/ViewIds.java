/*
 * Holds view identifiers as public static int fields, which callers pass to findViewById. The
 * first group holds literal numbers and the second takes values from R.id. IdCardNonMrzFragment
 * reads only SCAN_PROGRESS_BAR and BUTTON_SCAN. No other field is read in the code shown here.
 */
package app.idcard;

/**
 * The class is abstract and only has static fields, so it is used through the class name and never
 * instantiated.
 */
public abstract class ViewIds {
    /**
     * Each literal field's name repeats its value. Change both together, or a search for the
     * number will point to the wrong field.
     */
    public static int ID_2131362338 = 2131362338;
    public static int ID_2131362443 = 2131362443;
    public static int ID_2131362444 = 2131362444;
    public static int ID_2131362447 = 2131362447;
    public static int ID_2131362448 = 2131362448;
    public static int ID_2131362451 = 2131362451;
    public static int ID_2131362452 = 2131362452;
    public static int ID_2131362454 = 2131362454;
    public static int ID_2131362455 = 2131362455;
    public static int ID_2131362457 = 2131362457;
    public static int ID_2131362461 = 2131362461;
    public static int ID_2131362463 = 2131362463;
    public static int ID_2131362464 = 2131362464;
    public static int ID_2131362466 = 2131362466;
    public static int ID_2131362470 = 2131362470;
    public static int ID_2131362472 = 2131362472;
    public static int ID_2131362476 = 2131362476;
    public static int ID_2131362478 = 2131362478;
    public static int ID_2131362479 = 2131362479;
    /**
     * updateScanUi shows this bar while a scan is pending and hides it otherwise; it must exist in
     * the idcard_nonmrz layout, or setVisibility fails on null.
     */
    public static int SCAN_PROGRESS_BAR = 2131362481;
    /**
     * The fragment's click listener, its wait state and its enable toggling all look up the button
     * through this field.
     */
    public static int BUTTON_SCAN = 2131362484;
    public static int ID_2131362739 = 2131362739;
    public static int ID_2131362754 = 2131362754;
    public static int ID_2131362775 = 2131362775;
    public static int ID_2131362811 = 2131362811;
    public static int ID_2131362812 = 2131362812;
    /**
     * The literal fields are not in numeric order, and nothing here depends on their order.
     */
    public static int ID_2131362097 = 2131362097;
    public static int ID_2131362841 = 2131362841;
    public static int ID_2131362098 = 2131362098;
    public static int ID_2131362958 = 2131362958;
    public static int ID_2131362099 = 2131362099;
    public static int ID_2131362992 = 2131362992;
    public static int ID_2131362102 = 2131362102;
    public static int ID_2131363011 = 2131363011;
    public static int ID_2131362104 = 2131362104;
    public static int ID_2131363013 = 2131363013;
    public static int ID_2131362105 = 2131362105;
    public static int ID_2131363015 = 2131363015;
    public static int ID_2131362107 = 2131362107;
    public static int ID_2131363019 = 2131363019;
    public static int ID_2131362110 = 2131362110;
    public static int ID_2131363031 = 2131363031;
    public static int ID_2131362111 = 2131362111;
    public static int ID_2131363032 = 2131363032;
    public static int ID_2131362112 = 2131362112;
    public static int ID_2131363033 = 2131363033;
    public static int ID_2131362113 = 2131362113;
    public static int ID_2131363037 = 2131363037;
    public static int ID_2131362115 = 2131362115;
    public static int ID_2131363126 = 2131363126;
    public static int ID_2131362116 = 2131362116;
    public static int ID_2131363128 = 2131363128;
    public static int ID_2131362117 = 2131362117;
    public static int ID_2131363129 = 2131363129;
    public static int ID_2131362146 = 2131362146;
    public static int ID_2131362195 = 2131362195;
    public static int ID_2131362198 = 2131362198;
    public static int ID_2131362199 = 2131362199;
    public static int ID_2131362200 = 2131362200;
    public static int ID_2131362319 = 2131362319;
    public static int ID_2131362322 = 2131362322;
    public static int ID_2131362327 = 2131362327;
    public static int ID_2131362330 = 2131362330;
    public static int ID_2131362334 = 2131362334;
    public static int ID_2131362335 = 2131362335;
    public static int ID_2131362337 = 2131362337;
    /**
     * These fields are set from R.id when the class initializes; because they aren't final,
     * assigning to one changes every later lookup that uses it.
     */
    public static int alt_section = R.id.alt_section;
    public static int brcButton = R.id.brcButton;
    public static int brcHelp = R.id.brcHelp;
    public static int brcLabel = R.id.brcLabel;
    public static int brpButton = R.id.brpButton;
    public static int brpHelp = R.id.brpHelp;
    public static int brpLabel = R.id.brpLabel;
    public static int btnDocumentImageContinue = R.id.btnDocumentImageContinue;
    public static int btnScanFront = R.id.btnScanFront;
    public static int btnSummaryContinue = R.id.btnSummaryContinue;
    public static int cancel_link = R.id.cancel_link;
    public static int chipCardButton = R.id.chipCardButton;
    public static int continueButton = R.id.continueButton;
    public static int current_year_radio = R.id.current_year_radio;
    public static int date_options_section = R.id.date_options_section;
    public static int divider = R.id.divider;
    public static int edit_link = R.id.edit_link;
    public static int edit_section = R.id.edit_section;
    public static int first_name_edit = R.id.first_name_edit;
    public static int first_name_layout = R.id.first_name_layout;
    public static int given_name_text = R.id.given_name_text;
    public static int header_text = R.id.header_text;
    public static int idCardButton = R.id.idCardButton;
    public static int idCardLabel = R.id.idCardLabel;
    public static int imgDocument = R.id.imgDocument;
    public static int imgSummaryDocument = R.id.imgSummaryDocument;
    public static int imgVideo = R.id.imgVideo;
    public static int instructionText = R.id.instructionText;
    public static int last_name_edit = R.id.last_name_edit;
    public static int last_name_layout = R.id.last_name_layout;
    public static int nfcDescription = R.id.nfcDescription;
    public static int nfcTitle = R.id.nfcTitle;
    public static int otherCardButton = R.id.otherCardButton;
    public static int passportButton = R.id.passportButton;
    public static int passportLabel = R.id.passportLabel;
    public static int previous_year_radio = R.id.previous_year_radio;
    public static int primaryButton = R.id.primaryButton;
    /**
     * progressBar, progress_bar, progressDocumentImage, progressScanFront, progressSummary and
     * waitProgress are separate fields. The fragment uses none of them for its own progress bar.
     */
    public static int progressBar = R.id.progressBar;
    public static int progressDocumentImage = R.id.progressDocumentImage;
    public static int progressScanFront = R.id.progressScanFront;
    public static int progressSummary = R.id.progressSummary;
    public static int progress_bar = R.id.progress_bar;
    public static int residence_next_button = R.id.residence_next_button;
    public static int residence_text = R.id.residence_text;
    public static int residence_title = R.id.residence_title;
    /**
     * This is a separate field from BUTTON_SCAN; the fragment looks up BUTTON_SCAN, so editing
     * scanButton does not affect its scan button.
     */
    public static int scanButton = R.id.scanButton;
    public static int scrollSummary = R.id.scrollSummary;
    public static int secondaryButton = R.id.secondaryButton;
    public static int submit_button = R.id.submit_button;
    public static int surname_text = R.id.surname_text;
    public static int txtAddress = R.id.txtAddress;
    public static int txtDob = R.id.txtDob;
    public static int txtDocType1 = R.id.txtDocType1;
    public static int txtDocType2 = R.id.txtDocType2;
    public static int txtExpDate = R.id.txtExpDate;
    public static int txtInvestorName = R.id.txtInvestorName;
    public static int txtStreet = R.id.txtStreet;
    /**
     * As with every field here, there is no final modifier, so the value can be changed at
     * runtime.
     */
    public static int waitProgress = R.id.waitProgress;
}
