package com.solvenix.wrphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.ResourceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

/** The selfie step: the camera's photo is sent to Selfie.svc and the accepted photo opens the review page (403). */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            setContentView(res.R.layout.activity_main);
        }

        void use(IdvSession session) {
            setState(session);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedSelfieOpensTheReview() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v5/Selfie.svc/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = "{\"SelfiePhoto\":\"cGhvdG8=\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            RestClient.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ConfigManager.getInstance().load(new Gson().fromJson("{\"Configs\":[{\"Key\":\"ShowPhotoBackgroundGuidelines\",\"Value\":false},"
                    + "{\"Key\":\"ShowPhotoLightingGuidelines\",\"Value\":false}]}", UserJourneyApi.UserJourneyContext.class).Configs);
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            IdvSession session = new IdvSession();
            session.journeyState.sessionId = "t-1";
            session.deviceInfo.SessionTimeout = 10;
            session.deviceInfo.SessionTimeoutWarning = 60;
            host.use(session);
            String colors = "{\"background\":\"#FFFFFF\",\"text\":\"#000000\"}";
            host.getResourceManager().applyTheme(new Gson().fromJson("{\"colors\":{\"navigationBar\":" + colors
                    + ",\"introPage\":" + colors + ",\"introButton\":" + colors + ",\"page\":" + colors + ",\"button\":" + colors
                    + ",\"secondaryButton\":" + colors + "},\"fonts\":{},\"styles\":{\"button\":{\"corner\":\"rounded\"},"
                    + "\"introSpinner\":{\"color\":\"#000000\"},\"pageSpinner\":{\"color\":\"#000000\"}}}", ResourceManager.UITheme.class));

            BaseFragment instructions = PhotoFlow.start(host, session, () -> { });
            host.getFragmentHelper().showFragment(instructions, 400, "Selfie", false);
            idle();

            WRCameraXActivity.setCapturedImage("c2VsZmll");
            instructions.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("CameraId", 1).putExtra("LogMessage", "taken"));
            for (int i = 0; i < 200 && host.getFragmentHelper().getRequestCode() != 403; i++) {
                idle();
            }
            assertEquals(403, host.getFragmentHelper().getRequestCode());
            assertTrue(requests.toString(), requests.get(0).startsWith("/v5/Selfie.svc/t-1 "));
            assertTrue(requests.toString(), requests.get(0).contains("c2VsZmll"));
        } finally {
            server.stop(0);
        }
    }
}
