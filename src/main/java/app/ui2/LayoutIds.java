/*
 * Maps layout resource ids to static fields so other classes, including the picker dialog and its
 * row adapter, can inflate layouts without naming the generated resource class.
 */
package app.ui2;

public abstract class LayoutIds {
    public static int activity_help = R.layout.activity_help;
    public static int alertContent = R.layout.alert_content;
    public static int wr_document_mrz_portrait_view = R.layout.wr_document_mrz_portrait_view;
    public static int wr_document_summary_data_view = R.layout.wr_document_summary_data_view;
    public static int wr_image_text_button = R.layout.wr_image_text_button;
    public static int pickerLayout = R.layout.item_picker;
    public static int itemLayout = R.layout.picker_item;
    public static int wr_selfie_error_message_view = R.layout.wr_selfie_error_message_view;
}
