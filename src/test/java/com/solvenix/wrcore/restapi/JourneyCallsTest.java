/*
 * Drives the journey's REST clients in the order the app uses them against a local journey server
 * with five steps. start() first asks for device integrity, whose attestation id serves as the
 * traveller id, then initializes the session and requires every initialize flag to allow going on.
 * The tests then fetch the journey context and submit MRZ confirmations with that id. The static
 * service URL must be set before any client is built, and each test gets its own session.
 */
package com.solvenix.wrcore.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static journeyserver.JourneyStandIn.await;

import android.app.Activity;

import com.solvenix.wrcore.restapi.InitializeApi.AttestationConfig;
import com.solvenix.wrcore.restapi.InitializeApi.InitializeResponse;
import com.solvenix.wrcore.restapi.UserJourneyApi.ContextStepItem;
import com.solvenix.wrcore.restapi.UserJourneyApi.UserJourneyContext;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.IdvSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.telemetry.TelemetrySession;
import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The journey's REST clients start a session, load the journey and confirm an MRZ, over the pinned HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class JourneyCallsTest {
    /**
     * Two 44-character MRZ lines joined into 88 characters, so index 44 starts the second line.
     */
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    private final String context = UUID.randomUUID().toString();
    private final String correlationId = UUID.randomUUID().toString();
    private JourneyServer server;
    private Activity activity;
    private IdvSession session;

    @Before
    public void setUp() throws Exception {
        // The server serves this context with the steps Info, Mrz, Nfc, Liv1 and Slf, in that
        // order.
        server = JourneyStandIn.start(context, "Info", "Mrz", "Nfc", "Liv1", "Slf");
        // The service URL is static in RestClient, so it is set before any client below is
        // constructed.
        RestClient.setServiceUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new IdvSession();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Device integrity then initialize, as the loading page starts; returns the traveller id. */
    private String start() throws InterruptedException {
        // The value await returns is what the call handed to its handler, cast to the expected
        // response type.
        AttestationConfig attestation = (AttestationConfig) await(handler ->
                new InitializeApi.InitializeService(activity, session).InitilizeDeviceIntegrityAsync(AppHelper.getAppVersion(), handler));
        InitializeResponse init = (InitializeResponse) await(handler ->
                new InitializeApi.InitializeService(activity, session).InitializeAsync(AppHelper.getAppVersion(), context, correlationId, handler));
        // Connection allowed, device integrity passed, not throttled and outside a maintenance
        // window must all hold at once.
        assertTrue(init.AllowConnection && init.DeviceIntegrity && !init.Throttled && !init.MaintenanceWindow);
        return attestation.Id;
    }

    @Test
    public void initializeThenJourneyContextGivesTheCatalog() throws Exception {
        String travellerId = start();
        UserJourneyContext journey = (UserJourneyContext) await(handler ->
                new UserJourneyApi.UserJourneyClient(activity, session).GetUserJourneyContextAsync(travellerId, 1, context, correlationId, "en-CA", handler));
        // Sorted by the items' own ordering, which must give back the server's step order, not the
        // alphabetical one.
        Collections.sort(journey.ContextCatalogSteps);
        List<String> steps = new ArrayList<>();
        for (ContextStepItem step : journey.ContextCatalogSteps) {
            steps.add(step.StepName);
        }
        assertEquals(Arrays.asList("Info", "Mrz", "Nfc", "Liv1", "Slf"), steps);

        // A random context unknown to the server comes back as an ErrorResponse whose first error
        // has code -2.
        ErrorResponse unknown = (ErrorResponse) await(handler -> new UserJourneyApi.UserJourneyClient(activity, session)
                .GetUserJourneyContextAsync(travellerId, 1, UUID.randomUUID().toString(), correlationId, "en-CA", handler));
        assertEquals(-2, unknown.Errors.get(0).Code);
    }

    @Test
    public void mrzConfirmWithAWrongCheckDigitOrFieldIsRefused() throws Exception {
        String travellerId = start();
        // Each field matches the MRZ: document number L898902C3, names, nationality and issuer
        // UTO, birth 740812 and expiry 120415.
        Object confirmed = await(handler -> new MrzApi.MrzService(activity, session).SubmitConfirmMRZ(travellerId, MRZ,
                "L898902C3", "ERIKSSON", "ANNA MARIA", "UTO", "UTO", "740812", "120415", new TelemetrySession(), handler));
        assertTrue(confirmed instanceof IdResponse);

        // Index 53 is the tenth character of the second line, the check digit 6 after L898902C3,
        // replaced by 7.
        String wrongDigit = MRZ.substring(0, 53) + "7" + MRZ.substring(54);
        ErrorResponse refused = (ErrorResponse) await(handler -> new MrzApi.MrzService(activity, session).SubmitConfirmMRZ(travellerId, wrongDigit,
                "L898902C3", "ERIKSSON", "ANNA MARIA", "UTO", "UTO", "740812", "120415", new TelemetrySession(), handler));
        assertEquals("MRZ check digit wrong at 53", refused.Errors.get(0).Message);

        // The MRZ is intact but the document number field L898902C8 disagrees with it, and that
        // mismatch is refused with code 2.
        ErrorResponse wrongField = (ErrorResponse) await(handler -> new MrzApi.MrzService(activity, session).SubmitConfirmMRZ(travellerId, MRZ,
                "L898902C8", "ERIKSSON", "ANNA MARIA", "UTO", "UTO", "740812", "120415", new TelemetrySession(), handler));
        assertEquals(2, wrongField.Errors.get(0).Code);
    }
}
