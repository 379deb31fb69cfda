/*
 * Holds one mutable static resource id, shared across the package.
 */
package app.idcard;

public abstract class AppConstants {
    public static int defaultResId = 2131100449;
}
