/*
 * Verifies STO through verifySTO against a local HTTP server whose status and JSON body each test
 * sets before calling. The server records each request as method and path, so a test can check
 * which endpoint was hit. verify() builds an activity, makes the call and polls the main looper
 * until either callback writes the outcome.
 */
package com.solvenix.wrsto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** STO verification through the journey's REST client against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class WRSTOTest {
    private HttpServer server;
    /**
     * Filled by the server's handler with method, space and path for each request.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Set by each test before verify() runs; the handler reads both on every request.
     */
    private int status;
    private String body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The answer is marked as JSON for the client.
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs verifySTO and waits (idling the main looper) for its one outcome. */
    private String verify() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] outcome = new String[1];
        // The base URL is built from the port the server bound, as port 0 asked for any free port.
        WRSTO.verifySTO(activity, "{\"hash\":\"h\"}", "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                new WRSTO.WRSTOVerifySuccess() {
                    @Override
                    public void onSuccess(boolean result) {
                        outcome[0] = "verified=" + result;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        outcome[0] = "error=" + errorCode;
                    }
                });
        // At most 200 rounds of 25 ms, about 5 seconds, idling the main looper so the callback
        // runs.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void verifiedStoComesBack() throws Exception {
        status = 200;
        body = "{\"Verified\":true}";
        assertEquals("verified=true", verify());
        // The client must have posted to /v5/STO.svc/verify under the given base URL.
        assertTrue(paths.toString(), paths.contains("POST /v5/STO.svc/verify"));
    }

    @Test
    public void serverFailureIsReportedAs108() throws Exception {
        // A 503 answer is reported through onError with code 108.
        status = 503;
        body = "{}";
        assertEquals("error=108", verify());
    }
}
