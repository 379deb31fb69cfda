package app.fragments;

/**
 * Static alias for the options menu resource id.
 */
public abstract class DrawableIds {
    public static int logoDrawable = R.menu.ic_brand;
}
