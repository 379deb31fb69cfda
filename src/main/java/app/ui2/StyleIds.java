/*
 * Holds three style resource ids, for the alert dialog theme, alert message text and HTML text.
 */
package app.ui2;

public abstract class StyleIds {
    public static int alertDialogTheme = R.style.alertDialogTheme;
    public static int alertMessageText = R.style.alertMessageText;
    public static int htmlText = R.style.htmlText;
}
