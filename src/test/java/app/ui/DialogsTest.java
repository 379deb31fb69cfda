/*
 * Shows HTML alerts through Dialogs.showHtmlDialog on a RestClientTest.TestActivity and checks
 * which calls return a dialog and which return null. Whether a call returns a dialog depends on
 * whether an action-less alert is already open.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.fenrotec.appbase.restapi.RestClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One information alert at a time; alerts with an action always show. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void secondInfoAlertWaitsUntilTheFirstIsDismissed() {
        RestClientTest.TestActivity activity = Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();

        AlertDialog info = Dialogs.showHtmlDialog(activity, "OK", "", "No connection", "<b>Check</b>", null, null);
        assertNotNull(info);
        // While the first alert is open, a second action-less call returns null.
        assertNull(Dialogs.showHtmlDialog(activity, "OK", "", "Again", "body", null, null));

        DialogInterface.OnClickListener action = (dialog, which) -> { };
        AlertDialog withAction = Dialogs.showHtmlDialog(activity, "Yes", "No", "Close the app?", "", action, null);
        Button positive = withAction.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes", positive.getText().toString());

        // Dismissing the first alert frees its place, so the same call now returns a dialog.
        info.dismiss();
        assertNotNull(Dialogs.showHtmlDialog(activity, "OK", "", "Again", "body", null, null));
    }
}
