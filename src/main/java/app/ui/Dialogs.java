/*
 * Static shortcuts to AlertDialogManager. Each fills in missing buttons, listeners or title and
 * turns HTML text into Spanned before calling the shared manager. Calls made with no click
 * listeners create information alerts, which the manager refuses while another is showing, so a
 * returned dialog can be null.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

/**
 * Exposes simplified methods for showing dialogs, like various alerts.
 */
public abstract class Dialogs {

    public static AlertDialog showSpannedDialog(Activity activity, String firstBtnTxt, String secondBtnTxt, String title, Spanned message, DialogInterface.OnClickListener firstClickListener, DialogInterface.OnClickListener secondClickListener) {
        return showFullDialog(activity, firstBtnTxt, secondBtnTxt, null, title, message,
                firstClickListener, secondClickListener, null);
    }

    /**
     * Html.fromHtml turns the markup into styled Spanned text. An empty message gives an empty
     * body and a title-only dialog.
     */
    public static AlertDialog showHtmlDialog(Activity activity, String firstBtnTxt, String secondBtnTxt, String title,
                                     String message, DialogInterface.OnClickListener firstClickListener,
                                     DialogInterface.OnClickListener secondClickListener) {
        return showSpannedDialog(activity, firstBtnTxt, secondBtnTxt,
                title, Html.fromHtml(message),
                firstClickListener, secondClickListener);
    }

    public static AlertDialog showFullDialog(Activity activity, String firstBtnTxt, String secondBtnTxt, String neutralBtnTxt, String title, Spanned message,
                                     DialogInterface.OnClickListener firstClickListener,
                                     DialogInterface.OnClickListener secondClickListener,
                                     DialogInterface.OnClickListener thirdClickListener) {

        // Returns null when the activity is gone or finishing, or when an information alert is
        // refused.
        return AlertDialogManager.getInstance().showTextAlert(activity, firstBtnTxt, secondBtnTxt, neutralBtnTxt, title, message,
                firstClickListener, secondClickListener, thirdClickListener);

    }

    /**
     * Passes an empty title and an empty second button text, and discards the returned dialog. It
     * is an information alert when firstClickListener is null.
     */
    public static void showInfoDialog(Activity activity, Spanned message, String firstBtnTxt, DialogInterface.OnClickListener firstClickListener) {
        showSpannedDialog(activity, firstBtnTxt, "", "", message,
                firstClickListener, null);
    }

    /**
     * Sends an empty HTML body, so only the title and buttons appear.
     */
    public static void showDialog(Activity activity, String firstBtnTxt, String secondBtnTxt, String title, DialogInterface.OnClickListener firstClickListener, DialogInterface.OnClickListener secondClickListener) {
        showHtmlDialog(activity, firstBtnTxt, secondBtnTxt,
                title, "",
                firstClickListener, secondClickListener);
    }

    /**
     * The url argument goes to showHtmlAlert, which loads it into a WebView as HTML markup. No
     * neutral button is ever added.
     */
    public static AlertDialog showWebDialog(Activity activity,
                                    String firstBtnTxt, String secondBtnTxt,
                                    String title, String url,
                                    DialogInterface.OnClickListener firstClickListener,
                                    DialogInterface.OnClickListener secondClickListener) {
        return AlertDialogManager.getInstance().showHtmlAlert(activity,
                firstBtnTxt, secondBtnTxt, null, title, url,
                firstClickListener, secondClickListener, null);
    }
}
