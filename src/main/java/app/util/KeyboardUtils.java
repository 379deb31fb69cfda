/*
 * Hides the soft keyboard from the activity's focused view. The context is used only to fetch the
 * input method service.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public abstract class KeyboardUtils {

    public static void hideKeyboard(Context context, Activity activity) {
        if (context == null || activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (manager != null && focused != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
