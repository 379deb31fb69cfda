package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.IdvSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui2.TestHost;

/** The Info step's first page: a valid email requests a security code and moves on to page 701. */
@RunWith(RobolectricTestRunner.class)
public class ContactInformationTest {
    @Test
    public void validEmailRequestsACode() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v5/SecurityCode.svc/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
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
            IdvSession session = host.getState();
            host.getFragmentHelper().showFragment(WRInfoLauncher.start(host, session, () -> { }), 700, "Info", false);
            TestHost.idle();

            EditText email = host.findViewById(ViewIds.emailInput);
            email.setText("jane@example.org");
            host.findViewById(ViewIds.submitEmailButton).performClick();
            for (int i = 0; i < 200 && host.getFragmentHelper().getRequestCode() != 701; i++) {
                TestHost.idle();
            }
            assertEquals(701, host.getFragmentHelper().getRequestCode());
            assertTrue(requests.toString(), requests.get(0).startsWith("/v5/SecurityCode.svc/request"));
            assertTrue(requests.toString(), requests.get(0).contains("jane@example.org"));
        } finally {
            server.stop(0);
        }
    }
}
