package app.fragments;

/**
 * Static alias for the brand logo drawable resource id.
 */
public abstract class DrawableIds {
    public static int logoDrawable = R.drawable.ic_brand;
}
