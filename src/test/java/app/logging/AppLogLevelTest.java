package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvenix.wrcore.restapi.RestClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui2.TestHost;

/** The app log is posted to AppLog.svc only for levels up to the session's mode. */
@RunWith(RobolectricTestRunner.class)
public class AppLogLevelTest {

    @Test
    public void onlyLevelsWithinTheModeArePosted() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v5/AppLog.svc/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posted.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        try {
            RestClient.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            host.setTravellerId("t-1");
            host.getState().mode = 2;

            host.reportLevel3("phase", "level three");
            host.reportLevel2("phase", "level two");
            for (int i = 0; i < 200 && posted.isEmpty(); i++) {
                TestHost.idle();
            }
            for (int i = 0; i < 10; i++) {
                TestHost.idle();
            }
            assertEquals(posted.toString(), 1, posted.size());
            assertTrue(posted.get(0), posted.get(0).contains("level two"));
        } finally {
            server.stop(0);
        }
    }
}
