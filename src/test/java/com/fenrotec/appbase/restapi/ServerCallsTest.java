/*
 * Drives the app's REST clients through one whole session against a local AppServer loaded from
 * stubs/appserver: start initialization, complete it, read the journey context, then request and
 * check a security code. Each call goes through await, which hands the client method a
 * RestCallback and then alternates short sleeps with draining the Robolectric main looper until an
 * answer lands. RestClient keeps a static token that each step reads, so the order matters: the
 * start token must be set before completing, and the verdict token before the journey and code
 * calls. setUp sets the JVM trust store before any client is built.
 */
package com.fenrotec.appbase.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.restapi.InitializeApi.InitializeConfigResponse;
import com.fenrotec.appbase.restapi.InitializeApi.InitializeResponse;
import com.fenrotec.appbase.restapi.SecurityCodeApi.SecurityCodeResult;
import com.fenrotec.appbase.restapi.SecurityCodeApi.SecurityCodeStatus;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.fragments.RootCheck;
import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;

/** The app's REST clients start a session and confirm a contact with the server, over the pinned HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * A new server is built for each test in setUp and stopped in tearDown, so no journeys or
     * codes carry over between tests.
     */
    private AppServer server;
    private RestClientTest.TestActivity activity;

    @Before
    public void setUp() throws Exception {
        // Off a device OkHttp trusts the JVM's trust store: the stand-in's own certificate, as a
        // device would trust res/raw/root.
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        // Read from AppServer so the password always matches the keystore the server serves its
        // certificate from.
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEY_STORE_PASSWORD);
        server = new AppServer(Paths.get("stubs/appserver"));
        // RestClient's setup is static and shared across tests, so each test points it again at
        // its own server's URL.
        RestClient.setup(RootCheck.paths, server.url(), RestClientTest.TestActivity.class);
        // Clears any token an earlier test left, so the first initialize call goes out without
        // one.
        RestClient.setToken(null);
        // The activity is only needed as the RestCallback constructor argument; the calls
        // themselves go over the network.
        activity = Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start its own server.
        server.stop();
    }

    /** Runs one call and returns what reached onSuccess or onValidationError. */
    private <T> Object await(Consumer<RestCallback<T>> call) throws Exception {
        // Holds the first answer from whichever callback runs; null means nothing has come yet.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new RestCallback<T>(activity) {
            @Override
            public void onSuccess(Call<T> c, Response<T> response) {
                answer.set(response.body());
            }

            @Override
            public void onValidationError(Call<T> c, Response<T> response, ErrorResponse error) {
                answer.set(error);
            }

            @Override
            public void onFailure(Call<T> c, Response<T> response, String title, Throwable error) {
                // A transport failure stores the Throwable, which ends the wait early; the
                // caller's cast to the expected body type then throws ClassCastException.
                answer.set(error);
            }
        });
        // At most 500 rounds of 10 ms, about 5 s plus looper work; a success whose body is null
        // looks the same as no answer and runs every round, after which the caller dereferences
        // null.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void startsASessionAndChecksTheSecurityCode() throws Exception {
        InitializeApi.InitializeClient init = new InitializeApi.InitializeClient(activity);
        // await returns Object, so each result is cast; the type witness fixes T for the callback
        // that the method reference receives.
        InitializeConfigResponse start = (InitializeConfigResponse) this.<InitializeConfigResponse>await(init::startInitializeAsync);
        // completeInitializeAsync runs under the token from the start response, so this must be
        // set first.
        RestClient.setToken(start.token);
        InitializeResponse verdict = (InitializeResponse) this.<InitializeResponse>await(
                callback -> init.completeInitializeAsync("", start.sessionId, start.nonce, callback));
        assertTrue(verdict.allowed);
        // Replaces the start token with the one from the verdict for every later call.
        RestClient.setToken(verdict.token);

        // The correlation id returned here is what the context call looks up, and the mobile
        // number given here is checked against it below.
        String correlationId = server.openJourney("person@mail.example", "+447700900123", null, null);
        UserJourneyApi.UserJourneyClient journey = new UserJourneyApi.UserJourneyClient(activity);
        CorrelationContext context = (CorrelationContext) this.<CorrelationContext>await(
                callback -> journey.getUserJourneyContextAsync(start.sessionId, correlationId, callback));
        assertEquals("+447700900123", context.primaryContact.mobile);

        SecurityCodeApi.SecurityCodeClient pin = new SecurityCodeApi.SecurityCodeClient(activity);
        SecurityCodeStatus sent = (SecurityCodeStatus) this.<SecurityCodeStatus>await(
                callback -> pin.requestSecurityCodeAsync("PrimaryMobile", start.sessionId, callback));
        assertFalse(sent.maxAttemptsReached);
        // Reads back from the server the code it issued to that number.
        String code = server.securityCodeSentTo("+447700900123");
        // Always differs from the issued code: 000000 unless the issued code is 000000, in which
        // case 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // The wrong code is tried first and fails; the right code still passes afterwards, so one
        // failed attempt does not void it.
        assertFalse(((SecurityCodeResult) this.<SecurityCodeResult>await(
                callback -> pin.validateSecurityCodeAsync("PrimaryMobile", start.sessionId, wrong, callback))).pass);
        assertTrue(((SecurityCodeResult) this.<SecurityCodeResult>await(
                callback -> pin.validateSecurityCodeAsync("PrimaryMobile", start.sessionId, code, callback))).pass);
    }
}
