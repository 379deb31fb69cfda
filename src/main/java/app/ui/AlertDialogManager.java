/*
 * Builds and shows styled AlertDialogs through one shared instance. The public show methods wrap
 * the message in a TextView or WebView, and showAlertDialog adds a custom title, up to three
 * buttons and a dismiss listener before showing the dialog. A dialog with no click listeners
 * counts as an information alert. Only one of those is tracked, in informationDialog, and a new
 * one is refused while the tracked one is still showing. The lock guards that field during
 * showing, dismissal and resetInfoAlert.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import util.AppLogger;
import util.ViewUtils;

/**
 * Internal class that handles implementation details of handling alert dialogs.
 * This class is thread-safe for handling shared methods and variables.
 */

public class AlertDialogManager {

    /**
     * Created when the class loads, so getInstance only returns it and every caller shares the
     * same informationDialog state.
     */
    private static final AlertDialogManager instance = new AlertDialogManager();

    /**
     * Monitor for informationDialog. shouldStopInfoAlert reads the field without taking the lock,
     * so it may only be called while the lock is held.
     */
    private final Object lock = new Object();

    /**
     * The tracked information alert, or null. It is set only after a successful show and cleared
     * on dismissal, on resetInfoAlert or when show throws.
     */
    private AlertDialog informationDialog = null;

    private AlertDialogManager() {
    }

    public static synchronized AlertDialogManager getInstance() {
        return instance;
    }

    /**
     * Sets the title string as the dialog's custom title TextView, using the message font, the
     * colour resource and 18sp text. Top padding is 10dp when a body view follows and 27.5dp for a
     * title-only dialog. Side padding is 15dp left and 22.5dp right, all converted with
     * ViewUtils.dpToPx.
     */
    private void styleMessageView(AlertDialog dlg, Activity ctx, String message, boolean hasContext) {
        TextView newView = new TextView(ctx);
        newView.setText(message);
        int paddingLeft = ViewUtils.dpToPx(ctx, 15);
        int paddingRight = ViewUtils.dpToPx(ctx, 22.5f);
        int paddingTop;
        if (hasContext) {
            paddingTop = ViewUtils.dpToPx(ctx, 10);
        } else {
            paddingTop = ViewUtils.dpToPx(ctx, 27.5f);
        }
        newView.setPadding(paddingLeft, paddingTop, paddingRight, 0);

        newView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        Typeface face = ResourcesCompat.getFont(ctx, FontResIds.messageFont);

        newView.setTextColor(ContextCompat.getColor(ctx, ColorResIds.messageTextColor));
        newView.setTypeface(face, Typeface.NORMAL);
        dlg.setCustomTitle(newView);
    }

    public AlertDialog showTextAlert(Activity activity, String firstBtn, String secondBtn,
                             String thirdBtn, String title, Spanned content,
                             DialogInterface.OnClickListener firstClicked,
                             DialogInterface.OnClickListener secondClicked,
                             DialogInterface.OnClickListener thirdClicked) {
        return showSpannedAlert(activity, firstBtn, secondBtn, thirdBtn, title, content, null,
                firstClicked, secondClicked, thirdClicked);
    }

    public AlertDialog showSpannedAlert(Activity activity,
                                String firstBtn, String secondBtn, String thirdBtn,
                                String title, Spanned content, Spanned the_tv_description,
                                DialogInterface.OnClickListener firstClicked,
                                DialogInterface.OnClickListener secondClicked,
                                DialogInterface.OnClickListener thirdClicked) {

        Reference<Activity> ctx = new WeakReference<>(activity);
        TextView tv = null;
        // content must not be null, because toString is called on it. Empty content gives no body
        // view, which leaves a title-only dialog.
        if (!content.toString().isEmpty()) {
            tv = new TextView(ctx.get());
            // The body gets the text style, 1.25 line spacing and padding of 17.5dp left, 2.5dp
            // top and 15dp right. Since it carries its own padding, showAlertDialog attaches it
            // with no extra spacing.
            TextViewCompat.setTextAppearance(tv, StyleResIds.textStyle);
            tv.setLineSpacing(0, (float) 1.25);
            tv.setPadding(ViewUtils.dpToPx(ctx.get(), 17.5f), ViewUtils.dpToPx(ctx.get(), 2.5f), ViewUtils.dpToPx(ctx.get(), 15), 0);
            tv.setText(content);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // The description is set only when non-empty, so accessibility services otherwise read
            // the text itself.
            if (the_tv_description != null && !the_tv_description.toString().isEmpty())
                tv.setContentDescription(the_tv_description);
        }

        return showAlertDialog(activity, firstBtn, secondBtn,
                thirdBtn, title, tv, firstClicked,
                secondClicked, thirdClicked);
    }

    public AlertDialog showHtmlAlert(Activity activity, String firstBtn, String secondBtn,
                             String thirdBtn, String title, String urlToLoad,
                             DialogInterface.OnClickListener firstClicked,
                             DialogInterface.OnClickListener secondClicked,
                             DialogInterface.OnClickListener thirdClicked) {
        Reference<Activity> ctx = new WeakReference<>(activity);
        WebView wv = null;
        // The urlToLoad string is passed to loadDataWithBaseURL as HTML markup with no base URL;
        // it is not fetched as an address. An empty string skips the WebView.
        if (!urlToLoad.toString().isEmpty()) {
            wv = new WebView(ctx.get());
            wv.getSettings().setDefaultFontSize(18);
            wv.loadDataWithBaseURL(null, urlToLoad, "text/html", "UTF-8", "");
        }

        return showAlertDialog(activity, firstBtn, secondBtn,
                thirdBtn, title, wv, firstClicked,
                secondClicked, thirdClicked);
    }


    /**
     * Returns null when the activity is gone or finishing, or when an information alert is
     * refused. If show throws BadTokenException, the unshown dialog is still returned.
     */
    private AlertDialog showAlertDialog(Activity activity,
                                String firstBtn, String secondBtn, String thirdBtn,
                                String title, View context,
                                DialogInterface.OnClickListener firstClicked,
                                DialogInterface.OnClickListener secondClicked,
                                DialogInterface.OnClickListener thirdClicked) {
        Reference<Activity> ctx = new WeakReference<>(activity);
        AlertDialog dialog;
        // Showing a window on a finishing activity risks BadTokenException, so in that case the
        // dialog is not built at all.
        if (ctx.get() != null && !ctx.get().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx.get(), StyleResIds.dialogThemeStyle);

            dialog = builder.create();
            boolean hasContext = (context != null);
            styleMessageView(dialog, ctx.get(), title, hasContext);

            if (hasContext) {
                if (context instanceof WebView) {
                    // The WebView has no padding of its own, so it gets view spacing of 10dp left,
                    // 2.5dp top and 15dp right.
                    dialog.setView(context, ViewUtils.dpToPx(ctx.get(), 10), ViewUtils.dpToPx(ctx.get(), 2.5f), ViewUtils.dpToPx(ctx.get(), 15), 0);
                } else {
                    dialog.setView(context);
                }
            }


            // A button is added only when its text is non-null. The first, second and third
            // buttons map to positive, negative and neutral.
            if (firstBtn != null) {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        firstBtn, firstClicked);
            }
            if (secondBtn != null) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        secondBtn, secondClicked);
            }
            if (thirdBtn != null) {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        thirdBtn, thirdClicked);
            }
            // Back and outside taps do not close the dialog, so it closes only through a button or
            // dismiss().
            dialog.setCancelable(false);

            dialog.setOnDismissListener(
                    di -> onAlertDismissed(firstClicked, secondClicked, thirdClicked,
                            di));
            synchronized (lock) {
                // Example: Dialogs.showHtmlDialog with both listeners null makes an information
                // alert. A second such call while the first still shows returns null here, and the
                // new dialog is dropped unshown. The check and the later assignment share one
                // lock, so two threads cannot both pass it.
                boolean isInfo = (firstClicked == null &&
                        secondClicked == null && thirdClicked == null);
                if (isInfo &&
                        shouldStopInfoAlert()) {
                    AppLogger.getInstance().debug("WRAlertDialogImp",
                            "Information alert being displayed, max count reached");
                    /*
                     * Do not display more info messages.
                     * An info alert is only displayed if there is currently
                     * none being displayed.
                     */
                    return null;
                }

                AppLogger.getInstance().debug("WRAlertDialogImp",
                        "Information alert being displayed");
                try {
                    dialog.show();
                    // Tracked only after show returns, so a dialog that failed to show never
                    // blocks later information alerts.
                    if (isInfo) {
                        informationDialog = dialog;
                    }
                } catch (WindowManager.BadTokenException e) {
                    // An exception can be thrown when showing the dialog,
                    // specially if there is some activity
                    // that is being left.
                    if (isInfo) {
                        informationDialog = null;
                    }

                    AppLogger.getInstance().error("WRAlertDialogImp", "Cannot show " +
                            "alert due to WindowsManager.BadTokenException", e);
                }
            }
        } else {
            AppLogger.getInstance().warn("WRAlertDialogImp", "Cannot show alert as activity is" +
                    " gone");
            return null;
        }

        return dialog;
    }

    /**
     * Runs on dismissal of any dialog built here. The same no-listener test decides whether to
     * clear informationDialog, and the dismissed DialogInterface is not compared with the tracked
     * dialog.
     */
    private void onAlertDismissed(DialogInterface.OnClickListener firstClicked, DialogInterface.OnClickListener secondClicked, DialogInterface.OnClickListener thirdClicked, DialogInterface di) {
        synchronized (lock) {
            if (firstClicked == null &&
                    secondClicked == null && thirdClicked == null) {
                AppLogger.getInstance().debug("WRAlertDialogImp",
                        "OnDismiss called on an information alert, " +
                                "reset counter");
                informationDialog = null;
            }
        }
        AppLogger.getInstance().debug("WRAlertDialogImp",
                "OnDismiss called on an action alert");
    }

    /**
     * Forgets the tracked alert without dismissing it, so the next information alert is allowed
     * even while that dialog stays on screen.
     */
    public void resetInfoAlert() {
        synchronized (lock) {
            AppLogger.getInstance().debug("WRAlertDialogImp",
                    "resetInformationAlertDialog: Information alert has been reset");
            informationDialog = null;
        }
    }


    /**
     * Returns true only while a tracked alert is still showing. A tracked dialog that is no longer
     * showing is dismissed and false is returned. The field keeps pointing at that dialog until
     * the caller overwrites it.
     */
    private boolean shouldStopInfoAlert() {
        if (informationDialog != null) {
            AppLogger.getInstance().debug("WRAlertDialogImp",
                    "shouldStopThisAlertDialog: Information alert being displayed, " +
                            "max count reached");
            if (informationDialog.isShowing()) {
                AppLogger.getInstance().debug("WRAlertDialogImp",
                        "shouldStopThisAlertDialog: Information alert is still showing, stop it");
                return true;
            } else {
                AppLogger.getInstance().debug("WRAlertDialogImp",
                        "shouldStopThisAlertDialog: Information alert is not showing, dismiss it");
                informationDialog.dismiss();
            }
        }

        return false;
    }
}
