package app.valvono;

/**
 * Layout ids, also not final, so they cannot be used as switch case labels either.
 */
public abstract class LayoutIds {

    public static int activityValvoNo = R.layout.activity_doc_scan;
    public static int valvoNoSelectItemLayout = R.layout.doc_scan_select_item_layout;
    public static int docSummaryFragment = R.layout.doc_summary_fragment;
    public static int docViewItemLayout = R.layout.doc_view_item_layout;
}
