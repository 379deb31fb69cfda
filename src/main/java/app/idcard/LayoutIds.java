/*
 * Holds layout identifiers as public static int fields, some as literal numbers and some read from
 * R.layout; IdCardNonMrzFragment inflates idcard_nonmrz from here.
 */
package app.idcard;

public abstract class LayoutIds {
    /**
     * The fields aren't final, so they aren't compile-time constants, can't be switch case labels,
     * and can be reassigned at runtime.
     */
    public static int layout_2131558573 = 2131558573;
    public static int layout_2131558577 = 2131558577;
    public static int layout_2131558585 = 2131558585;
    public static int layout_2131558586 = 2131558586;
    public static int layout_2131558587 = 2131558587;
    public static int layout_2131558588 = 2131558588;
    public static int layout_2131558592 = 2131558592;
    public static int layout_2131558593 = 2131558593;
    /**
     * The layout that IdCardNonMrzFragment.onCreateView inflates; it must hold BUTTON_SCAN and
     * SCAN_PROGRESS_BAR.
     */
    public static int idcard_nonmrz = 2131558594;
    public static int layout_2131558596 = 2131558596;
    public static int layout_2131558597 = 2131558597;
    public static int layout_2131558598 = 2131558598;
    public static int layout_2131558603 = 2131558603;
    public static int layout_2131558623 = 2131558623;
    /**
     * These take their values from R.layout when the class initializes, not from a literal.
     */
    public static int cardType = R.layout.card_type;
    public static int documentChoice = R.layout.document_choice;
    public static int documentIntro = R.layout.document_intro;
    public static int documentSelector = R.layout.document_selector;
    public static int fragmentDocumentImage = R.layout.fragment_document_image;
    public static int fragmentIdDocumentFront = R.layout.fragment_id_document_front;
    public static int fragmentIdDocumentSummary = R.layout.fragment_id_document_summary;
    public static int fragment_confirm_name_dob = R.layout.fragment_confirm_name_dob;
    public static int fragment_residence_document = R.layout.fragment_residence_document;
    public static int idCardMrz = R.layout.id_card_mrz;
    public static int idDocumentBackLayout = R.layout.id_document_back_layout;
    public static int fragmentPassportMrz = R.layout.fragment_passport_mrz;
    public static int fragmentPassportSelect = R.layout.fragment_passport_select;
}
