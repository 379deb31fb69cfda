/*
 * Static front end for the AlertDialogHelper singleton. Each show method converts its arguments
 * and goes through buildDialog, which calls showAlertDialog and returns the dialog. The HTML
 * variants turn newlines into <br /> tags and parse the result with Html.fromHtml before
 * delegating. applyTheme sets the dialog theme once for all later dialogs.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;

import com.solvenix.wrcore.util.ResourceManager;

public abstract class DialogHelper {
    public static androidx.appcompat.app.AlertDialog showDialog(Activity activity, String yesButtonTitle, String noButtonTitle, String title, Spanned message, DialogInterface.OnClickListener confirmationAcceptListener, DialogInterface.OnClickListener cancelConfirmationListener) {
        // No cancel button or call-cancel listener is used for plain dialogs.
        return buildDialog(activity, yesButtonTitle, noButtonTitle, null, title, message, null, null, confirmationAcceptListener, cancelConfirmationListener, null);
    }

    /**
     * Same as showDialog but passes a photo and caption through to the alert dialog.
     */
    public static androidx.appcompat.app.AlertDialog showDialogWithImage(Activity activity, String yesButtonTitle, String noButtonTitle, String title, Spanned message, Bitmap bitmap, String caption, DialogInterface.OnClickListener confirmationAcceptListener, DialogInterface.OnClickListener cancelConfirmationListener) {
        return buildDialog(activity, yesButtonTitle, noButtonTitle, null, title, message, bitmap, caption, confirmationAcceptListener, cancelConfirmationListener, null);
    }

    public static androidx.appcompat.app.AlertDialog showHtmlDialog(Activity activity, String yesButtonTitle, String noButtonTitle, String title, String message, DialogInterface.OnClickListener confirmationAcceptListener, DialogInterface.OnClickListener cancelConfirmationListener) {
        // Html.fromHtml treats plain newlines as whitespace, so they are turned into breaks first:
        // "A\nB" becomes "A<br />B" and renders on two lines.
        return showDialog(activity, yesButtonTitle, noButtonTitle, title, Html.fromHtml(message.replace("\n", "<br />")), confirmationAcceptListener, cancelConfirmationListener);
    }

    public static androidx.appcompat.app.AlertDialog showHtmlDialogWithImage(Activity activity, String yesButtonTitle, String noButtonTitle, String title, String message, Bitmap bitmap, String caption, DialogInterface.OnClickListener confirmationAcceptListener, DialogInterface.OnClickListener cancelConfirmationListener) {
        return showDialogWithImage(activity, yesButtonTitle, noButtonTitle, title, Html.fromHtml(message.replace("\n", "<br />")), bitmap, caption, confirmationAcceptListener, cancelConfirmationListener);
    }

    /**
     * Single delegation point; every wrapper here passes null for cancelButtonTitle and
     * cancelCallListener.
     */
    public static androidx.appcompat.app.AlertDialog buildDialog(Activity activity, String yesButtonTitle, String noButtonTitle, String cancelButtonTitle, String title, Spanned message, Bitmap photo, String caption, DialogInterface.OnClickListener confirmationAcceptListener, DialogInterface.OnClickListener cancelConfirmationListener, DialogInterface.OnClickListener cancelCallListener) {
        return AlertDialogHelper.getInstance().showAlertDialog(activity, yesButtonTitle, noButtonTitle, cancelButtonTitle, title, message, photo, caption, confirmationAcceptListener, cancelConfirmationListener, cancelCallListener);
    }

    /**
     * Sets the theme statically on AlertDialogHelper, so it applies to every dialog built
     * afterwards.
     */
    public static void applyTheme(ResourceManager.ThemeData themeData, ResourceManager.ThemeData navTheme, Typeface fontRegular, Typeface fontBold) {
        AlertDialogHelper.setTheme(themeData, navTheme, fontRegular, fontBold);
    }

    public static void showSimpleDialog(Activity activity, java.lang.String yesButtonTitle, java.lang.String noButtonTitle, java.lang.String message, DialogInterface.OnClickListener confirmationAccept, DialogInterface.OnClickListener cancelConfirmationListener) {
        // Passes an empty string as the title.
        showHtmlDialog(activity, yesButtonTitle, noButtonTitle, "", message, confirmationAccept, cancelConfirmationListener);
    }

    public static void showSpannedDialog(Activity activity, Spanned content, String yesButtonTitle, DialogInterface.OnClickListener confirmationAcceptListener) {
        // Passes an empty second button title, an empty title and a null cancel listener.
        showDialog(activity, yesButtonTitle, "", "", content, confirmationAcceptListener, null);
    }
}
