package app.ui;

/**
 * Class that contains style identifiers consumed by the screen/view objects here.
 */
public abstract class StyleResIds {
    /**
     * AlertDialogManager passes this theme to AlertDialog.Builder for every dialog it builds.
     */
    public static int dialogThemeStyle = 2132018286;
    /**
     * This style is applied to the body text view of spanned alerts.
     */
    public static int textStyle = 2132018282;
}
