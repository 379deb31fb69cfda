package liveness;

import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.jallelor.sdk.CapturedFrame;
import com.jallelor.sdk.JalleLorCallbackLauncher;
import com.jallelor.sdk.JalleLorState;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.google.gson.Gson;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui2.BaseFragment;
import app.ui2.TestHost;
import livenessserver.LivenessServer;

/** The liveness page: Start fetches a token, and the capture's success is submitted with it (1000). */
@RunWith(RobolectricTestRunner.class)
public class LivenessPageTest {
    @Test
    public void successfulCaptureIsSubmittedWithItsToken() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = (exchange.getRequestMethod().equals("GET")
                    ? "{\"UserName\":\"u\",\"Token\":\"enrol-1\",\"VerifyToken\":\"verify-1\"}" : "{}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        LivenessServer liveness = new LivenessServer();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            RestClient.setServiceUrl(url);
            ConfigManager.getInstance().load(new Gson().fromJson("{\"Configs\":[{\"Key\":\"IProovSDKBaseUrlV3\",\"Value\":\"" + liveness.url() + "\"}]}",
                    UserJourneyApi.UserJourneyContext.class).Configs);
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            IdvSession session = host.getState();
            session.deviceInfo.Liveness = new ApplicationConfigApi.LivenessConfig();
            session.deviceInfo.Liveness.LivenessTimeOut = 60;
            session.deviceInfo.Liveness.LivenessMaxAttempts = 0;
            session.deviceInfo.Liveness.LivenessOptional = false;
            session.deviceInfo.Liveness.JalleLorAssuranceType = "";
            session.deviceInfo.ShareScreenMode = false;

            BaseFragment page = Liveness.startLiveness(host, session, () -> { });
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, PageTitles.pageTitle(300)).commitNow();
            TestHost.idle();
            page.getView().findViewById(R.id.camera_view_id).performClick();
            Field token = JalleLorLivenessFragment.class.getDeclaredField("sessionToken");
            token.setAccessible(true);
            for (int i = 0; i < 200 && token.get(page) == null; i++) {
                TestHost.idle();
            }

            Field launcher = JalleLorLivenessFragment.class.getDeclaredField("jalleLorLauncher");
            launcher.setAccessible(true);
            ((JalleLorCallbackLauncher) launcher.get(page)).getStates().tryEmit(new JalleLorState.Success(new CapturedFrame(null)));
            for (int i = 0; i < 200 && requests.stream().noneMatch(r -> r.startsWith("POST ") && r.contains("Liveness.svc")); i++) {
                TestHost.idle();
            }
            String submit = requests.stream().filter(r -> r.startsWith("POST ") && r.contains("Liveness.svc")).findFirst().orElse(requests.toString());
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET ") && r.contains("Liveness.svc/t-1")));
            assertTrue(submit, submit.contains("Liveness.svc/t-1") && submit.contains("\"result\":\"1000\"") && submit.contains("verify-1"));
        } finally {
            server.stop(0);
            liveness.stop();
        }
    }
}
