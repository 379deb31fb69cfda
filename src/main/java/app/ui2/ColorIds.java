/*
 * Holds one color resource id, for error text, as a static field.
 */
package app.ui2;

public abstract class ColorIds {
    public static int errorText = R.color.errorText;
}
