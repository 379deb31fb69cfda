/*
 * Maps HTTP failures of a REST call to journey result codes, using a host that extends
 * BaseActivity and a local server that always answers {} with a chosen status. Each test issues
 * one STO verify call, polls the main looper until the host is finishing, and then reads the
 * result code and intent the host set.
 */
package com.solvenix.wrcore.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.ui2.BaseActivity;

/** A failed REST call ends the journey with the result code that the status maps to. */
@RunWith(RobolectricTestRunner.class)
public class RestResultCodeTest {
    /**
     * Extends BaseActivity so the result handling under test is the one BaseActivity provides.
     */
    public static class Host extends BaseActivity {
    }

    private RecordingServer server;

    @Before
    public void startServer() throws Exception {
        server = new RecordingServer("/", "{}");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private ShadowActivity callWithStatus(int httpStatus) throws InterruptedException {
        // Set before the call, since the server reads the field on each request.
        server.status = httpStatus;
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // The theme is set before setup, ahead of the activity's creation.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        Host host = controller.setup().get();
        new StoService.StoClient(host, null).VerifySTO("{}", new RestErrorHandler(host) {
        });
        ShadowActivity shadow = Shadows.shadowOf(host);
        // At most 200 rounds of 25 ms, about 5 seconds, idling the main looper each time.
        for (int i = 0; i < 200 && !host.isFinishing(); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.isFinishing());
        return shadow;
    }

    @Test
    public void expiredSessionGives105() throws Exception {
        ShadowActivity shadow = callWithStatus(401);
        // A 401 status gives result code 105 along with this description extra.
        assertEquals(105, shadow.getResultCode());
        assertEquals("Session token expired", shadow.getResultIntent().getStringExtra("RESULT_DESCRIPTION"));
    }

    @Test
    public void outdatedLibraryGives110() throws Exception {
        assertEquals(110, callWithStatus(410).getResultCode());
    }
}
