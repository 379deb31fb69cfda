/*
 * Maps the scanning, image, summary and data-row screens to their layout resource ids as static
 * int fields.
 */
package app.valvono;

public abstract class LayoutIds {

    public static int fragmentValvoNo = R.layout.activity_doc_scan;
    public static int documentImage = R.layout.doc_scan_select_item_layout;
    public static int documentSummary = R.layout.doc_summary_fragment;
    public static int dataRow = R.layout.doc_view_item_layout;
}
