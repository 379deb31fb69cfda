package app.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import connector.MrtdConnector;
import http.HttpRequest;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: a read session set up with the connector's configuration and an active authentication challenge. */
@RunWith(RobolectricTestRunner.class)
public class MrtdSessionManagerTest {

    private HttpsServer server;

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

    @Test
    public void sessionTakesTheServersChallengeAndSessionId() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/http/server.p12"), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/getConfig()", exchange -> reply(exchange, "{\"version\":5,\"config\":{"
                + "\"application_session_type\":\"STANDARD\",\"dgs_filter_enabled\":false,\"viz\":{\"commit\":true},"
                + "\"ocr\":{\"commit\":true},\"analytics\":{\"posting_enabled\":false,\"exclude_viz_and_data_groups_data\":false}}}"));
        server.createContext("/getChallenges(number=1)", exchange -> reply(exchange, "{\"value\":[{\"challenge\":\"AQIDBAUGBwg=\","
                + "\"expiryTime\":0,\"sessionId\":\"5e55-10n\",\"jwtToken\":\"token\"}]}"));
        server.start();
        HttpRequest.Companion.addCertificates(getClass().getResourceAsStream("/http/server.pem"));
        MrtdConnector connector = new MrtdConnector();
        connector.setServerUrl(new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/"));
        connector.setAccessKey("key");

        AtomicReference<Object> outcome = new AtomicReference<>();
        new MrtdSessionManager(connector).start(RuntimeEnvironment.getApplication(), outcome::set, outcome::set);
        for (int i = 0; i < 200 && outcome.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ReadIDSession session = (ReadIDSession) outcome.get();
        assertEquals("5e55-10n", session.getSessionId());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, ((ClientServerNFCSession) session.getNFCSession()).getAAChallenge());
    }
}
