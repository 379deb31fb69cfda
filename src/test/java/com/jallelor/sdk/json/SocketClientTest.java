/*
 * Exercises SocketClient directly, reading each listener callback in order through HeardSocket.
 * The calls follow start, sendClientStart, setCameraSource and then video frames. One test runs a
 * full successful capture against a LivenessServer. Another sends frames without client_start and
 * expects a server error. The last uses a MockWebServer that never replies and expects a timeout.
 */
package com.jallelor.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import livenessserver.LivenessServer;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private final HeardSocket listener = new HeardSocket();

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

    private void sendFrame(SocketClient client, boolean last) {
        client.sendVideo(new byte[]{1, 2, 3}, 0L, null, null, null, CodecType.H264, FrameConfig.AUTHENTICATION, last);
    }

    @Test
    public void streamsACaptureToTheServerAndHearsItsVerdict() throws Exception {
        LivenessServer server = new LivenessServer();
        SocketClient client = listener.client(server.url());
        client.start();
        assertEquals("connected", listener.next());
        client.sendClientStart(OPTIONS);
        // The server's min_frames comes through unchanged in the configuration values the listener
        // receives.
        assertEquals(LivenessServer.MIN_FRAMES, ((ServerConfig) listener.next()).getValues().getInt("min_frames"));
        client.setCameraSource(CameraController.FRONT, 0);
        sendFrame(client, false);
        sendFrame(client, true);
        assertEquals("streamed", listener.next());
        SessionResult result = (SessionResult) listener.next();
        assertTrue(result.failureReason(), result.isSuccessful());
        // The result's name is the token "token-1" that HeardSocket.client builds the client with.
        assertEquals("token-1", result.getName());
        server.stop();
    }

    @Test
    public void aServerAbortReachesTheListenerAsAServerError() throws Exception {
        LivenessServer server = new LivenessServer();
        SocketClient client = listener.client(server.url());
        client.start();
        assertEquals("connected", listener.next());
        // client_start is skipped here, so the server rejects the first frame with "not_started",
        // which reaches the listener as a ServerException carrying that text.
        client.setCameraSource(CameraController.FRONT, 0);
        sendFrame(client, false);
        JalleLorException error = (JalleLorException) listener.next();
        assertTrue(error instanceof ServerException);
        assertEquals("not_started", error.getMessage());
        server.stop();
    }

    @Test
    public void anUnansweredMessageTimesTheSocketOut() throws Exception {
        MockWebServer silent = new MockWebServer();
        // The mock server accepts the websocket upgrade, but its listener does nothing, so no
        // message is ever answered.
        silent.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() { }));
        SocketClient client = listener.client(silent.url("/").toString().replace("http", "ws"));
        client.start();
        assertEquals("connected", listener.next());
        // With no answer to client_start, the client gives up waiting and reports "Socket
        // timeout".
        client.sendClientStart(OPTIONS);
        JalleLorException error = (JalleLorException) listener.next();
        assertEquals("Socket timeout", error.getMessage());
    }
}
