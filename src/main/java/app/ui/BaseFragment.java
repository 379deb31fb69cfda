/*
 * Supplies shared helpers for the app's fragments: overridable defaults for back handling,
 * timeouts and flags, the Context saved in onAttach, showing and hiding the keyboard, literal-text
 * link spans and navigation logging through the NavigationLogQueue singleton.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.fenrotec.appbase.models.ApplicationState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppLogger;
import app.util.KeyboardUtils;
import logging.NavigationLogQueue;

/**
 * This class standardizes methods that all fragments have in common across app.
 */

public class BaseFragment extends Fragment {

    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * Null until onAttach runs. Nothing in this class clears it on detach.
     */
    private Context attachedContext;

    protected Context getAttachedContext() {
        return attachedContext;
    }

    protected int getTimeoutSeconds(ApplicationState state) {
        return state.getSessionTimeout();
    }

    protected int getDefaultFlags() {
        return 0;
    }

    /**
     * Starts at -1, and this class never changes it.
     */
    protected int currentIndex = -1;

    public AppLogger logger = AppLogger.getInstance();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    protected void hideKeyboard() {
        logger.debug("WRFragmentBase_1",
                "hideKeyboard: Hiding keyboard");
        KeyboardUtils.hideKeyboard(getContext(), getActivity());
    }

    /**
     * Returns a new SpannableString copy in which only the first literal match gets the span.
     * Example: message "Tap Help now" with pattern "Help" spans characters 4 to 8, and tapping
     * them starts clickIntent from this fragment. With no match, the copy comes back with no new
     * span.
     */
    protected SpannableString linkifyText(Spannable message,
                                          String pattern, Intent clickIntent) {
        SpannableString commentToCheck = new SpannableString(message);
        // The pattern is matched as literal text
        Matcher matcher = Pattern.compile(pattern,
                Pattern.LITERAL).matcher(commentToCheck);

        if (matcher.find()) {

            ClickableSpan linkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(clickIntent);
                }

                // Only delegates to the default ClickableSpan drawing, so the span keeps the
                // standard link colour and underline.
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                }
            };

            commentToCheck.setSpan(linkSpan, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return commentToCheck;
    }

    /**
     * Shows no dialog. It appends title and body to the shared navigation queue and returns that
     * queue so the caller can flush it.
     */
    protected NavigationLogQueue createMessageDialog(String title, String body) {
        NavigationLogQueue msgDialog =
                NavigationLogQueue.getInstance();
        msgDialog.addNavigation(title, body);
        return msgDialog;
    }

    /**
     * Focus is requested first. If getActivity() yields null, no keyboard is shown.
     */
    protected void showKeyboard(View focusedView) {
        focusedView.requestFocus();
        Context appContext = getActivity();
        if (null != appContext) {
            InputMethodManager imm =
                    (InputMethodManager) appContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusedView, 0);
        }
    }
}
