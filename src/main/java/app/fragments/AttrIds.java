package app.fragments;

/**
 * Static aliases for theme attribute resource ids; the fields are not final.
 */
public abstract class AttrIds {
    public static int attrCardRadius = R.attr.cardRadius;
    public static int attrCardElevation = R.attr.cardElevation;
    public static int attrCardPadding = R.attr.cardPadding;
    public static int attrCardMargin = R.attr.cardMargin;
}
