package util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Text helpers for the server's strings: HTML to Spanned, and the empty check.
 */
public abstract class ErrorHandler {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Server strings may carry HTML markup; a TextView shows them formatted. */
    public static CharSequence localize(String text) {
        return fromHtml(text);
    }
}
