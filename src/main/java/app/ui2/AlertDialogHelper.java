/*
 * Builds and shows themed, non-cancelable alert dialogs from one shared instance. The static theme
 * colours and typefaces are set through setTheme and read each time a dialog is built: addMessage
 * makes the title, createContentView makes the body and image, and styleButton and applyTypeface
 * restyle the buttons after show. An alert with no button listeners counts as an information
 * alert, and at most one is tracked at a time. The lock guards that tracked dialog across
 * showAlertDialog, the dismiss listener and resetInformationDialog.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.core.widget.TextViewCompat;

import com.solvenix.wrcore.util.DimenUtil;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.ResourceManager;

import java.lang.ref.WeakReference;

public class AlertDialogHelper {

    private static final AlertDialogHelper instance = new AlertDialogHelper();
    /**
     * Guards informationDialog, so the check for a showing information alert and the recording of
     * a new one happen as one step.
     */
    private final Object lock = new Object();
    // The information alert (one without any button listeners) currently shown, if any
    private AlertDialog informationDialog = null;
    /**
     * Static and null until setTheme runs; while null, every colour step below is skipped and the
     * dialog keeps its style resource look.
     */
    private static ResourceManager.ThemeData theme;
    private static ResourceManager.ThemeData accentTheme;
    private static Typeface normalTypeface, boldTypeface;

    private AlertDialogHelper() {}

    /**
     * The title view is bold before applyTypeface runs, so it picks up boldTypeface when one is
     * set. With a non-empty body the top padding is 10dp, otherwise 27.5dp, which gives a
     * title-only alert more space above it. A null subject becomes the text "null" through
     * String.valueOf.
     */
    private static void addMessage(AlertDialog alertDialog, Activity activityRef, String subjectText, boolean hasBulletPoints) {
        TextView headingView = new TextView(activityRef);
        headingView.setText(ResourceManager.getInstance(activityRef).toSpannable(String.valueOf(subjectText)));
        int startDps = DimenUtil.dpToPx(activityRef, 15f);
        int endDps = DimenUtil.dpToPx(activityRef, 22.5f);
        int topDps = DimenUtil.dpToPx(activityRef, hasBulletPoints ? 10f : 27.5f);
        headingView.setPadding(startDps, topDps, endDps, 0);
        headingView.setTypeface(null, Typeface.BOLD);
        if (theme != null) {
            int bgColorValue = Color.parseColor(theme.background);
            headingView.setTextColor(Color.parseColor(theme.text));
            headingView.setBackgroundColor(bgColorValue);
        }
        applyTypeface(headingView);
        alertDialog.setCustomTitle(headingView);
    }

    private View createContentView(final Activity activityRef, Spanned message, Bitmap graphic) {
        View customView = LayoutInflater.from(activityRef).inflate(LayoutIds.alertContent, null);
        // An empty message leaves the inflated message view as the layout defines it; only the
        // image below may still be filled in.
        if (!message.toString().isEmpty()) {
            TextView bodyView = customView.findViewById(ViewIds.alertMessage);
            TextViewCompat.setTextAppearance(bodyView, StyleIds.alertMessageText);
            bodyView.setLineSpacing(0, 1.25f);
            int leftDpx = DimenUtil.dpToPx(activityRef, 17.5f);
            int rightDpx = DimenUtil.dpToPx(activityRef, 2.5f);
            int endDpx = DimenUtil.dpToPx(activityRef, 15f);
            // The padding is applied as 17.5dp left, 2.5dp top, 15dp right and 0 bottom, in the
            // order setPadding takes.
            bodyView.setPadding(leftDpx, rightDpx, endDpx, 0);
            bodyView.setText(ResourceManager.getInstance(activityRef).wrapBullets(message));
            // LinkMovementMethod makes clickable spans in the wrapped message react to taps.
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            if (theme != null) {
                int msgBgColor = Color.parseColor(theme.background);
                bodyView.setTextColor(Color.parseColor(theme.text));
                bodyView.setBackgroundColor(msgBgColor);
                applyTypeface(bodyView);
            }
        }
        if (graphic != null) {
            ImageView mediaView = customView.findViewById(ViewIds.alertImage);
            mediaView.setImageBitmap(graphic);
            mediaView.setVisibility(View.VISIBLE);
        }
        return customView;
    }

    public static synchronized AlertDialogHelper getInstance() {
        return instance;
    }

    /**
     * Runs for every dismissal. It clears the tracked dialog only when the dismissed alert had no
     * listeners and is the same object being tracked, so dismissing an action alert never frees
     * the slot held by a showing information alert.
     */
    private void onAlertDismissed(
            DialogInterface.OnClickListener primaryHandler,
            DialogInterface.OnClickListener secondaryHandler,
            DialogInterface.OnClickListener tertiaryHandler,
            DialogInterface dialogInterface) {
        synchronized (lock) {
            if (primaryHandler == null && secondaryHandler == null && tertiaryHandler == null
                    && informationDialog == dialogInterface) {
                Logger2.getInstance().info("WRAlertDialogImp", "OnDismiss called on an information alert, reset counter");
                informationDialog = null;
            }
        }
        Logger2.getInstance().info("WRAlertDialogImp", "OnDismiss called on an action alert");
    }

    /**
     * Callers must first check that accentTheme and theme are non-null, because both are read
     * without a check. The button text takes the accent text colour, and both the button and its
     * bar take the page background. The padding is read before recolouring and written back
     * afterwards, so the button keeps its spacing. The button's parent is cast to ButtonBarLayout.
     */
    private static void styleButton(Button target) {
        int accentColor = Color.parseColor(accentTheme.text);
        int pageColor = Color.parseColor(theme.background);
        int startPadx = target.getPaddingLeft();
        int topPadx = target.getPaddingTop();
        int endPadx = target.getPaddingRight();
        int bottomPadx = target.getPaddingBottom();
        target.setTextColor(accentColor);
        target.setBackgroundColor(pageColor);
        ButtonBarLayout barLayout = (ButtonBarLayout) target.getParent();
        if (barLayout != null) {
            barLayout.setBackgroundColor(pageColor);
        }
        target.setPadding(startPadx, topPadx, endPadx, bottomPadx);
    }

    /**
     * Only a plain bold or a plain normal style is swapped for the matching custom typeface. Other
     * styles, such as italic, and a style whose custom typeface is null, keep the current
     * typeface.
     */
    private static void applyTypeface(TextView activeView) {
        Typeface currentTypeface = activeView.getTypeface();
        boolean isBold = currentTypeface.getStyle() == Typeface.BOLD;
        if (isBold && boldTypeface != null) {
            activeView.setTypeface(boldTypeface);
        } else if (currentTypeface.getStyle() == Typeface.NORMAL && normalTypeface != null) {
            activeView.setTypeface(normalTypeface);
        }
    }

    public static void setTheme(
            ResourceManager.ThemeData inputTheme, ResourceManager.ThemeData alertTheme,
            Typeface newNormalTypeface, Typeface newBoldTypeface) {
        theme = inputTheme;
        accentTheme = alertTheme;
        normalTypeface = newNormalTypeface;
        boldTypeface = newBoldTypeface;
    }

    /**
     * Called under the lock. It returns true only while the tracked information alert is still on
     * screen. A tracked alert that is no longer showing is dismissed, and false is returned so the
     * new alert can go ahead.
     */
    private boolean shouldStopInformationAlert() {
        if (informationDialog != null) {
            Logger2.getInstance().info("WRAlertDialogImp", "shouldStopThisAlertDialog: Information alert being displayed, max count reached");
            if (informationDialog.isShowing()) {
                Logger2.getInstance().info("WRAlertDialogImp", "shouldStopThisAlertDialog: Information alert is still showing, stop it");
                return true;
            } else {
                Logger2.getInstance().info("WRAlertDialogImp", "shouldStopThisAlertDialog: Information alert is not showing, dismiss it");
                informationDialog.dismiss();
            }
        }
        return false;
    }

    /**
     * Returns null when the activity is null or finishing, or when an information alert is already
     * showing. Otherwise it returns the built dialog, even if show failed. The message must be
     * non-null, because its text is read to choose the title padding. A button appears only when
     * its title is non-null; a null listener on such a button still gives a button that closes the
     * dialog.
     */
    public AlertDialog showAlertDialog(Activity activity, String yesButtonTitle, String noButtonTitle, String cancelButtonTitle,
                                String title, Spanned message, Bitmap image, String titleImage,
                                final DialogInterface.OnClickListener positiveButtonClick,
                                final DialogInterface.OnClickListener negativeButtonClick,
                                final DialogInterface.OnClickListener neutralButtonClick) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            Logger2.getInstance().error("WRAlertDialogImp", "Cannot show alert as activity is gone");
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activityRef.get(), StyleIds.alertDialogTheme).create();

        boolean hasBullets = !message.toString().isEmpty();
        addMessage(alertDialog, activityRef.get(), title, hasBullets);
        View customView = createContentView(activity, message, image);
        alertDialog.setView(customView);
        if (yesButtonTitle != null) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yesButtonTitle, positiveButtonClick);
        }
        if (noButtonTitle != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, noButtonTitle, negativeButtonClick);
        }
        if (cancelButtonTitle != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, cancelButtonTitle, neutralButtonClick);
        }
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(dialogInterface ->
                onAlertDismissed(positiveButtonClick, negativeButtonClick, neutralButtonClick,
                        dialogInterface));
        // For example, if two listener-less alerts are requested in a row, the first is shown and
        // recorded. The second finds the first still showing and returns null.
        synchronized (lock) {
            if (positiveButtonClick == null && negativeButtonClick == null && neutralButtonClick == null) {
                if (shouldStopInformationAlert()) {
                    Logger2.getInstance().info("WRAlertDialogImp", "Information alert being displayed, max count reached");
                    return null;
                }
            }
            Logger2.getInstance().info("WRAlertDialogImp", "Information alert being displayed");
            try {
                // Button styling follows show() because getButton returns null until the dialog
                // has been shown and its views are created.
                alertDialog.show();
                if (positiveButtonClick == null && negativeButtonClick == null && neutralButtonClick == null) {
                    informationDialog = alertDialog;
                }
                if (alertDialog.getWindow() != null && theme != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.background)));
                }
                if (accentTheme != null & theme != null) {
                    if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        styleButton(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE));
                        applyTypeface(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE));
                    }
                    if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                        styleButton(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
                        applyTypeface(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
                    }
                    if (alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
                        styleButton(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
                        applyTypeface(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
                    }
                }
            } catch (WindowManager.BadTokenException e) {
                if (positiveButtonClick == null && negativeButtonClick == null
                        && neutralButtonClick == null) {
                    informationDialog = null;
                }
                Logger2.getInstance()
                        .errorWithException("WRAlertDialogImp", "Cannot show alert due to WindowsManager.BadTokenException", e);
            }
            return alertDialog;
        }
    }

    /**
     * Forgets the tracked information alert without dismissing it, so the next listener-less alert
     * is shown even if the earlier one is still on screen.
     */
    public void resetInformationDialog() {
        synchronized (lock) {
            Logger2.getInstance().info("WRAlertDialogImp", "resetInformationAlertDialog: Information alert has been reset");
            informationDialog = null;
        }
    }
}
