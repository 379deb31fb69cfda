package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.IdvSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.ui2.BaseActivity;

/** Queued navigation events are posted to TelemetryLog.svc for the traveller once flushed. */
@RunWith(RobolectricTestRunner.class)
public class LogQueueFlushTest {
    public static class Host extends BaseActivity {
        void use(IdvSession session) {
            setState(session);
        }
    }

    @Test
    public void flushPostsTheNavigationBatch() throws Exception {
        final String[] received = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v5/TelemetryLog.svc/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received[0] = exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        try {
            RestClient.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            Host host = controller.setup().get();
            host.use(new IdvSession());
            host.setTravellerId("t-1");

            NavigationLogQueue.getInstance().addNavigationEvent("Summary", "enter").flush(host);
            for (int i = 0; i < 200 && received[0] == null; i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(received[0], received[0].startsWith("/v5/TelemetryLog.svc/Navigation/t-1 "));
            assertTrue(received[0], received[0].contains("\"ViewName\":\"Summary\""));
            assertEquals("[]", NavigationLogQueue.getInstance().toJson());
        } finally {
            server.stop(0);
        }
    }
}
