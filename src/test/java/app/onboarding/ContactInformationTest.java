/*
 * Drives the Info step's email page in Robolectric against a RecordingServer set up with the
 * SecurityCode.svc path and an empty JSON reply, then checks where the journey went and what was
 * sent. The launcher's fragment is shown with request code 700, the email is typed and submitted,
 * and the main looper is pumped until the fragment helper reports 701.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solvenix.wrcore.restapi.RecordingServer;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui2.TestHost;

/** The Info step's first page: a valid email requests a security code and moves on to page 701. */
@RunWith(RobolectricTestRunner.class)
public class ContactInformationTest {
    @Test
    public void validEmailRequestsACode() throws Exception {
        // The try-with-resources block closes the server even when an assertion inside it fails.
        try (RecordingServer server = new RecordingServer("/v5/SecurityCode.svc/", "{}")) {
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            IdvSession session = host.getState();
            host.getFragmentHelper().showFragment(WRInfoLauncher.start(host, session, () -> { }), 700, "Info", false);
            TestHost.idle();

            EditText email = host.findViewById(ViewIds.emailInput);
            email.setText("jane@example.org");
            host.findViewById(ViewIds.submitEmailButton).performClick();
            // The submit finishes through a background call. Each TestHost.idle sleeps 25 ms and
            // then runs the main looper, so the loop allows up to 200 rounds, about five seconds,
            // and stops as soon as the code reads 701.
            for (int i = 0; i < 200 && host.getFragmentHelper().getRequestCode() != 701; i++) {
                TestHost.idle();
            }
            assertEquals(701, host.getFragmentHelper().getRequestCode());
            // The whole recorded request list is the failure message, so a wrong path shows every
            // URL that was actually called.
            assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/v5/SecurityCode.svc/request"));
            assertTrue(server.requests.toString(), server.requests.get(0).contains("jane@example.org"));
        }
    }
}
