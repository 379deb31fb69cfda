/*
 * Runs MrtdSessionManager against a local HTTPS server that stubs three connector endpoints:
 * configuration, a single challenge, and a multipart batch. Starting a manager fetches the
 * configuration and the challenge and passes a ReadIDSession to the callback, and the tests wait
 * for it with await. Committing that session posts to the batch endpoint. Its single part answers
 * 201 Created with a session that carries a client id, and the recorded request body lets a test
 * check what was sent.
 */
package app.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static http.TestConnector.await;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import connector.MrtdConnector;
import connector.ReadIDSessionVariant;
import http.TestConnector;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13/J14: a read session set up from the connector's configuration and challenge, and committed. */
@RunWith(RobolectricTestRunner.class)
public class MrtdSessionManagerTest {

    private HttpsServer server;

    /**
     * Sends a 200 JSON reply whose length is given exactly, adding the same extra date header to
     * every stub answer.
     */
    private static void reply(HttpExchange exchange, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("X-Galtatia-Date", "2026-01-01T12:00:00");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Holds the last $batch request body. It is written on the server's handler thread and read on
     * the test thread, which is why an atomic reference is used.
     */
    private final AtomicReference<String> batchRequest = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = TestConnector.httpsServer();
        // The configuration stub sets a standard session type, turns the data-group filter off,
        // turns VIZ and OCR commits on and turns analytics posting off.
        server.createContext("/getConfig()", exchange -> reply(exchange, "{\"version\":5,\"config\":{"
                + "\"application_session_type\":\"STANDARD\",\"dgs_filter_enabled\":false,\"viz\":{\"commit\":true},"
                + "\"ocr\":{\"commit\":true},\"analytics\":{\"posting_enabled\":false,\"exclude_viz_and_data_groups_data\":false}}}"));
        // One challenge, whose Base64 value and session id are what the first test expects the
        // created session to carry.
        server.createContext("/getChallenges(number=1)", exchange -> reply(exchange, "{\"value\":[{\"challenge\":\"AQIDBAUGBwg=\","
                + "\"expiryTime\":0,\"sessionId\":\"5e55-10n\",\"jwtToken\":\"token\"}]}"));
        server.createContext("/$batch", exchange -> {
            batchRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = "{\"sessionId\":\"5e55-10n\",\"clientId\":\"client-7\"}";
            // A multipart/mixed body with one part. Its boundary must match the Content-Type
            // header set below. The inner Content-Length counts the JSON's characters, which
            // equals its bytes because the text is ASCII.
            byte[] bytes = ("--batch_1\r\nContent-Type: application/http\r\n\r\nHTTP/1.1 201 Created\r\n"
                    + "Content-Type: application/json\r\nContent-Length: " + json.length() + "\r\n\r\n" + json
                    + "\r\n--batch_1--\r\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=batch_1");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private ReadIDSession newSession() throws Exception {
        // The URL uses whichever port the stub server is bound to.
        MrtdConnector connector = TestConnector.connector("https://127.0.0.1:" + server.getAddress().getPort() + "/");
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The same setter is given as both the success and the failure callback, so await returns
        // whichever arrives first. A failure object would make the cast below throw.
        new MrtdSessionManager(connector).start(RuntimeEnvironment.getApplication(), outcome::set, outcome::set);
        return (ReadIDSession) await(outcome);
    }

    @Test
    public void sessionTakesTheServersChallengeAndSessionId() throws Exception {
        ReadIDSession session = newSession();

        assertEquals("5e55-10n", session.getSessionId());
        // The NFC session's active-authentication challenge must be the stub's challenge, decoded
        // to bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, ((ClientServerNFCSession) session.getNFCSession()).getAAChallenge());
    }

    @Test
    public void commitPostsTheSessionAndParsesTheCreatedOne() throws Exception {
        ClientServerSession session = (ClientServerSession) newSession();
        AtomicReference<Object> outcome = new AtomicReference<>();

        // commit reports through callbacks just as start does. The client id of the resulting
        // session comes from the batch reply.
        session.commit(outcome::set, outcome::set);

        assertEquals("client-7", ((ReadIDSession) await(outcome)).getClientId());
        assertTrue(batchRequest.get().contains("newSession"));
        // After the reply, the original session object records its commit state as COMMITTED.
        assertEquals(ReadIDSessionVariant.State.COMMITTED, session.getCommitStatus());
    }
}
