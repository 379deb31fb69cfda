package app.idcard;

public abstract class LayoutIds {
    public static int layout_2131558573 = 2131558573;
    public static int layout_2131558577 = 2131558577;
    public static int layout_2131558585 = 2131558585;
    public static int layout_2131558586 = 2131558586;
    public static int layout_2131558587 = 2131558587;
    public static int layout_2131558588 = 2131558588;
    public static int layout_2131558592 = 2131558592;
    public static int layout_2131558593 = 2131558593;
    /**
     * Inflated by IdCardNonMrzFragment. This layout must contain BUTTON_SCAN and
     * SCAN_PROGRESS_BAR.
     */
    public static int idcard_nonmrz = 2131558594;
    public static int layout_2131558596 = 2131558596;
    public static int layout_2131558597 = 2131558597;
    public static int layout_2131558598 = 2131558598;
    public static int layout_2131558603 = 2131558603;
    public static int layout_2131558623 = 2131558623;
}
