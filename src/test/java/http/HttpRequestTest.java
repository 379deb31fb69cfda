/*
 * Runs a local HTTPS server whose certificate TestConnector registers with HttpRequest, and sends
 * HttpRequests to it through an MrtdConnector pointed at that server with the access key "key". A
 * new server is built and started before each test and stopped after it. One test waits on send()
 * with a timeout and reads the text body. The other subscribes with success and error callbacks
 * and expects a 404 to arrive as an HttpStatusException.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import app.http.JsonObjectContent;
import app.response.ConnectorResponse;
import app.response.TextResponse;
import connector.MrtdConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: a metadata request to the connector over pinned TLS, with its access key. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpsServer server;
    private MrtdConnector connector;

    @Before
    public void startServer() throws Exception {
        server = TestConnector.httpsServer();
        // Answers 200 with body "7" only when the header carries exactly "key", and 401 otherwise,
        // so the success test also proves that the connector's access key was sent in that header.
        server.createContext("/metadata/device/nfclocation", exchange -> {
            boolean authorized = "key".equals(exchange.getRequestHeaders().getFirst("X-Galtatia-Authorization"));
            reply(exchange, authorized ? 200 : 401, "7");
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, ""));
        server.start();
        // The base URL ends in "/" so that new URL(base, path) appends the relative path instead
        // of replacing the last segment.
        connector = TestConnector.connector("https://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        // Drains the POST body before the response is written.
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // For sendResponseHeaders, 0 would mean a chunked body of unknown length and -1 means no
        // body, so an empty reply must pass -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postWithAccessKeyGivesText() throws Exception {
        // Posts the JSON object {"model":"SM-X"} and accepts only text/plain, which the cast to
        // TextResponse relies on.
        HttpRequest request = new HttpRequest(new URL(connector.getBaseUrl(), "metadata/device/nfclocation"), connector,
                new JsonObjectContent(Collections.singletonMap("model", "SM-X")), new String[] {"text/plain"});

        ConnectorResponse response = request.send().get(10, TimeUnit.SECONDS);

        assertEquals("7", ((TextResponse) response).getText());
    }

    @Test
    public void notFoundReachesTheErrorHandler() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();

        // No content and no accepted types are given. Both callbacks return null because they are
        // functions with a result; the error callback records the throwable and releases the
        // latch.
        new HttpRequest(new URL(connector.getBaseUrl(), "missing"), connector, null, null).send().subscribe(
                response -> null,
                throwable -> {
                    error.set(throwable);
                    done.countDown();
                    return null;
                });

        // await returns false if the latch is not released within 10 s, so a lost error fails the
        // test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The cast fails if the error that arrived is of another type than HttpStatusException.
        assertEquals(404, ((HttpStatusException) error.get()).getStatusCode());
    }
}
