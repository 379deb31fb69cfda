package com.solvenix.wrdtc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** DTC decoding through STO.svc/decode: a decoded credential reaches the host, a refused one gives 109. */
@RunWith(RobolectricTestRunner.class)
public class WRDTCTest {

    private static String decode(String answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v5/STO.svc/decode", exchange -> {
            byte[] bytes = answer.getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final String[] outcome = new String[1];
            WRDTC.decodeDTC(activity, "ZHRj", "http://127.0.0.1:" + server.getAddress().getPort() + "/", new WRDTC.WRDTCComplete() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    outcome[0] = "error=" + errorCode;
                }

                @Override
                public void onSuccess(DecodedDTC result) {
                    outcome[0] = result.MRZ + "|" + result.Photo;
                }
            });
            for (int i = 0; i < 200 && outcome[0] == null; i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            return outcome[0];
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void decodedDtcReachesTheHost() throws Exception {
        assertEquals("P<UTODOE|cGhvdG8=", decode("{\"DecodeDTCSuccessful\":true,\"DTCMrz\":\"P<UTODOE\",\"DTCPhoto\":\"cGhvdG8=\"}"));
        assertEquals("error=109", decode("{\"DecodeDTCSuccessful\":false}"));
    }
}
