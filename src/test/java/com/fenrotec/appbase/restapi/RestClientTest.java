package com.fenrotec.appbase.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.models.ErrorResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.fragments.RootCheck;
import app.ui.StringResIds;
import app.ui.NfcBaseActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Response;

/** RestClient routes each status to one RestCallback hook. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    public static class TestActivity extends NfcBaseActivity {
    }

    private final MockWebServer server = new MockWebServer();
    private TestActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        RestClient.setup(RootCheck.paths, server.url("/").toString(), TestActivity.class);
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs one call and returns the hooks that fired, in order, with what they received. */
    private List<Object> complete(MockResponse answer) throws Exception {
        server.enqueue(answer);
        // The hooks are recorded; the default ones are in defaultHooksShowTheErrorAndReportIt.
        List<Object> fired = new CopyOnWriteArrayList<>();
        new SessionApi.SessionClient(activity).completeJourneyAsync("s1", new RestCallback<Void>(activity) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                fired.add("success");
            }

            @Override
            public void onUnauthorized(Call<Void> call, Response<Void> response) {
                fired.add("unauthorized");
            }

            @Override
            public void onValidationError(Call<Void> call, Response<Void> response, ErrorResponse error) {
                fired.addAll(Arrays.asList("validation", error));
            }

            @Override
            public void onServerError(Call<Void> call, Response<Void> response, ErrorResponse error) {
                fired.addAll(Arrays.asList("server", response.code()));
            }

            @Override
            public void onNotImplemented(Call<Void> call, Response<Void> response, ErrorResponse error) {
                fired.addAll(Arrays.asList("notImplemented", error));
            }
        });
        for (int i = 0; i < 500 && fired.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fired;
    }

    /** RestCallback's own hooks: a 500 or an unknown status shows the service error and reports it; a 401 asks to start again. */
    @Test
    public void defaultHooksShowTheErrorAndReportIt() throws Exception {
        activity.appConfig = new ApplicationResource();
        List<String> failures = new CopyOnWriteArrayList<>();
        RestCallback<Void> callback = new RestCallback<Void>(activity) {
            @Override
            public void onFailure(Call<Void> call, Response<Void> response, String title, Throwable error) {
                failures.add(title + ": " + error.getMessage());
            }
        };
        for (int status : new int[] {500, 418, 401}) {
            server.enqueue(new MockResponse().setResponseCode(status));
            new SessionApi.SessionClient(activity).completeJourneyAsync("s1", callback);
            server.takeRequest();
            for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        String title = activity.getString(StringResIds.serviceErrorTitle);
        assertEquals(Arrays.asList(title + ": RESTCall: session/complete?sessionId=s1 - failed with code: 500",
                title + ": RESTCall: session/complete?sessionId=s1 - failed with code: 418"), failures);
    }

    @Test
    public void routesEachStatusToItsHook() throws Exception {
        assertEquals("success", complete(new MockResponse().setResponseCode(200)).get(0));
        assertEquals("/session/complete?sessionId=s1", server.takeRequest().getPath());

        List<Object> validation = complete(new MockResponse().setResponseCode(400)
                .setBody("{\"code\":12615,\"message\":\"already applied\"}"));
        assertEquals("validation", validation.get(0));
        assertEquals(12615, ((ErrorResponse) validation.get(1)).code);

        assertEquals("unauthorized", complete(new MockResponse().setResponseCode(401)).get(0));

        assertEquals("server", complete(new MockResponse().setResponseCode(500)).get(0));

        List<Object> notImplemented = complete(new MockResponse().setResponseCode(501).setBody("not json"));
        assertEquals("notImplemented", notImplemented.get(0));
        assertNull(notImplemented.get(1));
    }
}
