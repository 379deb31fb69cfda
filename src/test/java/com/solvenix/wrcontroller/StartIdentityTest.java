/*
 * Checks the two ways startIdentity opens the verification journey against a local journey server
 * serving a fresh context. With the loading screen on, MainActivity is started at once, for
 * result, carrying the caller's ids, language and colours as extras. With it off, nothing starts
 * until the preload reports through the WRLoadControllerCallBack: proceedWithIDV then starts
 * MainActivity with the preloaded session, while errorOccurred ends the preload with no activity
 * started. The preload helper polls the main looper until one of the two callbacks has fired.
 */
package com.solvenix.wrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.solvenix.wrcore.util.IdvSession;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;
import playservices.ShadowGoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** WRController.startIdentity hands the journey to MainActivity at once, or after LoadController has preloaded it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartIdentityTest {
    /**
     * A random UUID per test instance, so each run's server context and asserted extras are
     * unique.
     */
    private final String context = UUID.randomUUID().toString();
    private JourneyServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The server serves this context with an Mrz step and a Slf step; the host activity below
        // is driven through its lifecycle to resumed.
        server = JourneyStandIn.start(context, "Mrz", "Slf");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withTheLoadingScreenMainActivityStartsAtOnceWithTheExtras() {
        String correlationId = UUID.randomUUID().toString();
        // Request code 42 must come back on the started intent; the true flag of WRPreferences is
        // what turns on displayLoadingScreen and passes the two colours through.
        WRController.startIdentity(host, context, correlationId, "fr_CA", server.url(), 42, 1,
                new WRPreferences(true, Color.BLUE, Color.RED), null, null);

        // Pops the next start-for-result that Robolectric recorded on the host, so one start is
        // expected here.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        Intent intent = started.intent;
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(correlationId, intent.getStringExtra("correlationId"));
        assertEquals(context, intent.getStringExtra("clientContext"));
        assertEquals("fr_CA", intent.getStringExtra("language"));
        assertTrue(intent.getBooleanExtra("displayLoadingScreen", false));
        assertEquals(Color.BLUE, intent.getIntExtra("loadingScreenColor", 0));
        assertEquals(Color.RED, intent.getIntExtra("loadingScreenProgressColor", 0));
    }

    @Test
    public void withoutItTheSessionPreloadsThenProceedStartsMainActivityWithIt() throws Exception {
        // A null correlation id is accepted by the preload path.
        Object ready = preload(context, null);
        assertTrue("ready, not " + ready, ready instanceof WRClientCallBack);

        ((WRClientCallBack) ready).proceedWithIDV();

        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Request code 7 is the one the preload helper passes to startIdentity.
        assertEquals(7, started.requestCode);
        // The session travels as a parcelable extra under this key, so its userInfo and deviceInfo
        // must already be filled by the preload.
        IdvSession session = started.intent.getParcelableExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
        assertNotNull(session.userInfo);
        assertTrue(session.userInfo.AllowConnection);
        assertEquals(Integer.valueOf(20), session.deviceInfo.SessionTimeout);
    }

    @Test
    public void theReadersRefusedStartEndsThePreloadOfAJourneyWithNoDocumentStep() throws Exception {
        String noDocument = UUID.randomUUID().toString();
        // A second context whose steps are Info, Liv1 and Slf, with no document step.
        server.addContext(noDocument, "Info", "Liv1", "Slf");

        // The device's id, which the reader's licence request carries.
        android.provider.Settings.Secure.putString(host.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");

        Object outcome = preload(noDocument, UUID.randomUUID().toString());
        // The outcome must be the errorOccurred string, whose result id is 121, not a proceed
        // callback.
        assertTrue(String.valueOf(outcome), String.valueOf(outcome).startsWith("121 "));
        // null here shows MainActivity was never started after the refusal.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }

    /** Starts the journey without the loading screen; what the preload reports: the host's proceed callback, or "code message". */
    private Object preload(String clientContext, String correlationId) throws InterruptedException {
        // Written by whichever callback fires and read by the polling loop, so the write is
        // visible across threads.
        AtomicReference<Object> outcome = new AtomicReference<>();
        WRController.startIdentity(host, clientContext, correlationId, "en-CA", server.url(), 7, 1,
                new WRPreferences(false, Color.WHITE, Color.BLACK), new WRLoadControllerCallBack() {
                    @Override
                    public void readyToProceedWithIDV(WRClientCallBack clientCallBack) {
                        outcome.set(clientCallBack);
                    }

                    @Override
                    public void errorOccurred(int resultID, String errorMessage) {
                        outcome.set(resultID + " " + errorMessage);
                    }
                }, null);
        // With the loading screen off, nothing may be started before the preload has reported.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
        // At most 1000 rounds of 10 ms, about 10 seconds; each round idles the main looper so
        // callbacks posted to it run; a null return means neither callback fired in time.
        for (int i = 0; i < 1000 && outcome.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }
}
