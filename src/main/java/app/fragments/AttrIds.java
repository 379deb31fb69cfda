package app.fragments;

/**
 * Static aliases for the page transition animations; the fields are not final.
 */
public abstract class AttrIds {
    public static int attrCardRadius = R.anim.slide_in_left;
    public static int attrCardElevation = R.anim.slide_in_right;
    public static int attrCardPadding = R.anim.slide_out_left;
    public static int attrCardMargin = R.anim.slide_out_right;
}
