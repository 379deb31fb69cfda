/*
 * Static, non-final aliases for the page background and accent color resource ids.
 */
package app.fragments;

public abstract class ColorIds {
    public static int pageBackground = R.color.pageBackground;
    public static int accentColor = R.color.accentColor;
}
