package http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpsServer;

import appserver.AppServer;
import connector.MrtdConnector;
import connectorserver.ConnectorServer;

/** For tests: a connector's server on this machine that HttpRequest trusts, the connector that reaches it, and its answers awaited. */
public final class TestConnector {
    /** An HTTPS server, not yet started, under the test certificate (/http/server.p12, trusted as /http/server.pem). */
    public static HttpsServer httpsServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(TestConnector.class.getResourceAsStream("/http/server.p12"), "changeit".toCharArray());
        HttpsServer server = AppServer.loopbackHttps(keys, "changeit".toCharArray());
        HttpRequest.Companion.addCertificates(TestConnector.class.getResourceAsStream("/http/server.pem"));
        return server;
    }

    /** The connector stand-in, with access key "key", under the certificate the app pins (res/raw/root). */
    public static ConnectorServer standIn() throws Exception {
        ConnectorServer server = new ConnectorServer(Paths.get("stubs/appserver/server.p12"), AppServer.KEY_STORE_PASSWORD, "key");
        HttpRequest.Companion.addCertificates(new FileInputStream("src/main/res/raw/root.crt"));
        return server;
    }

    /** The connector at url, with the access key "key". */
    public static MrtdConnector connector(String url) throws Exception {
        MrtdConnector connector = new MrtdConnector();
        connector.setServerUrl(new URL(url));
        connector.setAccessKey("key");
        return connector;
    }

    /** Waits, running the main looper, for an outcome to be set. */
    public static Object await(AtomicReference<Object> outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }
}
