package app.valvono;

/**
 * View ids held in static fields. The fields are not final, so they are not compile-time constants
 * and cannot be used as switch case labels.
 */
public abstract class ViewIds {

    public static int btnCancel = R.id.btn_cancel;
    public static int btnProceed = R.id.btn_proceed;
    public static int btnSelectDefault = R.id.btn_select_default;
    public static int btnSubmit = R.id.btn_submit;
    public static int btnTrigger = R.id.btn_trigger;
    public static int captureText2 = R.id.capture_text2;
    public static int captureText3 = R.id.capture_text3;
    public static int cardContainer = R.id.cardContainer;
    public static int docTypeList = R.id.doc_type_list;
    public static int docViewHost = R.id.doc_view_host;
    public static int storedImage = R.id.storedImage;
    public static int storedText = R.id.storedText;
    public static int textView1 = R.id.textView1;
    public static int toolbar = R.id.toolbar;
}
