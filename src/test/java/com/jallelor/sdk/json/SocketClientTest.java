package com.jallelor.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.cameray.CameraController;
import com.jallelor.sdk.codec.CodecType;
import com.jallelor.sdk.core.FrameConfig;
import com.jallelor.sdk.core.SdkConfig;
import com.jallelor.sdk.core.Session;
import com.jallelor.sdk.core.SessionResult;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.jallelor.sdk.core.exception.ServerException;
import com.jallelor.sdk.flow.CameraSession;
import com.jallelor.sdk.model.ServerConfig;
import com.jallelor.sdk.new_.VerificationMode;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import livenessserver.LivenessServer;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    /** Records what the client tells its listener, in order. */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    private final SocketClient.SocketListener listener = new SocketClient.SocketListener() {
        public void onStreamingComplete() { heard.add("streamed"); }
        public void onClosed() { }
        public void onDisconnected() { }
        public void onResult(SessionResult result) { heard.add(result); }
        public void onProgress(double progress) { }
        public void onConfiguration(ServerConfig config) { heard.add(config); }
        public void onConnected() { heard.add("connected"); }
        public void onConnecting() { }
        public void onError(JalleLorException exception) { heard.add(exception); }
    };

    /** The client_start options, as the session's device info gives them. */
    private static final Session OPTIONS = new Session() {
        public SdkConfig getSettings() { return new SdkConfig(); }
        public VerificationMode[] getAssuranceTypes() { return new VerificationMode[]{VerificationMode.LIVENESS}; }
        public int[] getAssuranceFlags() { return new int[]{1, 0, 0, 0, 0}; }
        public CameraSession getNativeBridge() { return new CameraSession(); }
        public String getAssuranceInfo() { return null; }
        public String getSignedAssuranceInfo() { return null; }
        public int getKeyType() { return 0; }
        public String[] getFeatureNames() { return new String[0]; }
    };

    private SocketClient client(String url) {
        return new SocketClient(RuntimeEnvironment.getApplication(), url, "token-1",
                new CameraSession.Endpoint2(1, List.<JalleLor.Options.Certificate>of()), size -> { }, listener);
    }

    private Object next() throws InterruptedException {
        return heard.poll(10, TimeUnit.SECONDS);
    }

    private void sendFrame(SocketClient client, boolean last) {
        client.sendVideo(new byte[]{1, 2, 3}, 0L, null, null, null, CodecType.H264, FrameConfig.AUTHENTICATION, last);
    }

    @Test
    public void streamsACaptureToTheServerAndHearsItsVerdict() throws Exception {
        LivenessServer server = new LivenessServer();
        SocketClient client = client(server.url());
        client.start();
        assertEquals("connected", next());
        client.sendClientStart(OPTIONS);
        assertEquals(LivenessServer.MIN_FRAMES, ((ServerConfig) next()).getValues().getInt("min_frames"));
        client.setCameraSource(CameraController.FRONT, 0);
        sendFrame(client, false);
        sendFrame(client, true);
        assertEquals("streamed", next());
        SessionResult result = (SessionResult) next();
        assertTrue(result.failureReason(), result.isSuccessful());
        assertEquals("token-1", result.getName());
        server.stop();
    }

    @Test
    public void aServerAbortReachesTheListenerAsAServerError() throws Exception {
        LivenessServer server = new LivenessServer();
        SocketClient client = client(server.url());
        client.start();
        assertEquals("connected", next());
        client.setCameraSource(CameraController.FRONT, 0);
        sendFrame(client, false);
        JalleLorException error = (JalleLorException) next();
        assertTrue(error instanceof ServerException);
        assertEquals("not_started", error.getMessage());
        server.stop();
    }

    @Test
    public void anUnansweredMessageTimesTheSocketOut() throws Exception {
        MockWebServer silent = new MockWebServer();
        silent.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() { }));
        SocketClient client = client(silent.url("/").toString().replace("http", "ws"));
        client.start();
        assertEquals("connected", next());
        client.sendClientStart(OPTIONS);
        JalleLorException error = (JalleLorException) next();
        assertEquals("Socket timeout", error.getMessage());
    }
}
