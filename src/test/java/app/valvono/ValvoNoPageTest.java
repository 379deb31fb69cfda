/*
 * Tests page 800 of the document step and holds helpers that the other document tests share.
 * configure loads ConfigManager from "Key: value" text, host builds a TestHost after clearing the
 * FragmentNavigator singleton, and shows searches a view tree for exact text. Each test configures
 * first, then builds the host, opens the instructions page through ValvoNoFactory with an empty
 * callback, clicks Start and pumps the looper.
 */
package app.valvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.FragmentNavigator;

import app.ui2.BaseFragment;
import app.ui2.TestHost;

import java.lang.reflect.Field;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The document step's page 800: Start counts an attempt and runs the capture; a reader that refuses it gives the capture-error dialog. */
@RunWith(RobolectricTestRunner.class)
public class ValvoNoPageTest {

    /** Loads the journey's configs, given as JSON "Key": value pairs. */
    static void configure(String pairs) {
        // For example, "DocTimeout: 45, DocOptional: false" becomes
        // {"Key":"DocTimeout","Value":45},{"Key":"DocOptional","Value":false}. Values are inserted
        // unquoted, so each must already be a JSON literal, and neither keys nor values may hold a
        // comma or a colon, because the text is split on both.
        StringBuilder items = new StringBuilder();
        for (String pair : pairs.split(",")) {
            String[] keyValue = pair.split(":");
            // The comma goes in only before the second and later items, so the array never starts
            // with one.
            items.append(items.length() == 0 ? "" : ",").append("{\"Key\":\"").append(keyValue[0].trim())
                    .append("\",\"Value\":").append(keyValue[1].trim()).append("}");
        }
        // The items are wrapped as a Configs array and parsed by Gson into UserJourneyContext. Its
        // Configs list then goes to the ConfigManager singleton that every test reads.
        ConfigManager.getInstance().load(new Gson().fromJson("{\"Configs\":[" + items + "]}", UserJourneyApi.UserJourneyContext.class).Configs);
    }

    /** A fresh journey host; the navigator, which keeps the first live host's fragments, is dropped first. */
    static TestHost host() throws Exception {
        // The static instance field is cleared through reflection before setup runs. The new
        // activity therefore starts with no navigator left over from an earlier host.
        Field navigator = FragmentNavigator.class.getDeclaredField("instance");
        navigator.setAccessible(true);
        navigator.set(null, null);
        return Robolectric.buildActivity(TestHost.class).setup().get();
    }

    /**
     * A depth-first search over the view tree. It returns true only when some TextView's whole
     * text equals the given string, and false for a null view.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The Doc step's instructions page (800), as the journey shows it. */
    private static BaseFragment openDocInstructions(TestHost host) throws Exception {
        // The callback ignores results, because these tests check only the page, the attempt count
        // and the dialogs.
        BaseFragment page = ValvoNoFactory.create(host, host.getState(), new ValvoNoFactory.ValvoNoCallback() {
            @Override
            public void onResult(boolean passed, int code, boolean flagged) {
            }

            @Override
            public void onCancel() {
            }
        });
        host.getFragmentHelper().showFragment(page, 800, "DOC Instructions", false);
        TestHost.idle();
        return page;
    }

    @Test
    public void startWithoutALicensedReaderShowsTheCaptureError() throws Exception {
        configure("DocTimeout: 45, DocOptional: false, DocAttempts: 3, DocDocumentImageQuality: 80,"
                + "DocPortraitCaptureAttempts: 3, DocPortraitCaptureOptional: false");
        TestHost host = host();
        // With the camera permission granted, Start reaches the capture itself instead of a
        // permission request.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BaseFragment page = openDocInstructions(host);

        page.getView().findViewById(ViewIds.startButton).performClick();
        TestHost.idle();

        // One click gives a count of 1.
        assertEquals(1, host.getState().journeyState.transientCount);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Document not read"));
        assertEquals("Try again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Start stays enabled after the error, so the page can be started again.
        assertTrue(page.getView().findViewById(ViewIds.startButton).isEnabled());

        // Before the attempt limit, Try again starts a new scan.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // The count reaches 2, still below DocAttempts 3.
        assertEquals(2, host.getState().journeyState.transientCount);
    }

    @Test
    public void deniedCameraPermissionEnablesStartAgain() throws Exception {
        configure("DocTimeout: 45, DocOptional: false, DocAttempts: 3, DocDocumentImageQuality: 80,"
                + "DocPortraitCaptureAttempts: 3, DocPortraitCaptureOptional: false");
        TestHost host = host();
        BaseFragment page = openDocInstructions(host);
        page.getView().findViewById(ViewIds.startButton).performClick();
        TestHost.idle();

        // Without a grant, Start asks for the permission. The test answers that request, using its
        // own request code, with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        TestHost.idle();

        // A denied permission leaves the count at 0 and Start enabled.
        assertEquals(0, host.getState().journeyState.transientCount);
        assertTrue(page.getView().findViewById(ViewIds.startButton).isEnabled());
    }
}
