/*
 * Drives StreamerFlow end to end against a local LivenessServer. Packets emitted on a shared flow
 * become socket calls, and the HeardSocket listener records, in order, what the client reports
 * back. The test emits Idle, ClientStart, CameraSettings and two video frames, and waits on the
 * listener after each step the server answers. It ends by expecting a successful verdict with
 * nothing left in the outcome flow.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jallelor.sdk.cameray.CameraController;
import com.jallelor.sdk.codec.CodecType;
import com.jallelor.sdk.core.FrameConfig;
import com.jallelor.sdk.core.SdkConfig;
import com.jallelor.sdk.core.SessionResult;
import com.jallelor.sdk.frame.Outcome2;
import com.jallelor.sdk.frame.Packet;
import com.jallelor.sdk.frame.VideoData;
import com.jallelor.sdk.json.HeardSocket;
import com.jallelor.sdk.json.SocketClient;
import com.jallelor.sdk.model.ServerConfig;
import com.jallelor.sdk.scan.ScanRequest;

import java.util.Set;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import livenessserver.LivenessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamerFlowTest {
    private final HeardSocket listener = new HeardSocket();

    /**
     * Builds a three-byte H.264 authentication frame; the test expects "streamed" only after the
     * frame marked last.
     */
    private static Packet frame(boolean last) {
        return new Packet.VideoFrame(new VideoData(new byte[]{1, 2, 3}, 0L, null, null, null, CodecType.H264, FrameConfig.AUTHENTICATION, last));
    }

    /** The session's packets reach the server through the socket, one call each, up to the verdict. */
    @Test
    public void packetsStreamTheCaptureToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LivenessServer server = new LivenessServer();
        SocketClient socket = listener.client(server.url());
        // With no replay and a 16-slot buffer, tryEmit does not suspend once a collector exists,
        // but a packet emitted before any collector is lost.
        MutableSharedFlow<Packet> packets = SharedFlowKt.MutableSharedFlow(0, 16, BufferOverflow.SUSPEND);
        // A replay of 4 keeps recent outcomes, so the final check can read getReplayCache without
        // collecting.
        MutableSharedFlow<Outcome2> outcomes = SharedFlowKt.MutableSharedFlow(4, 0, BufferOverflow.SUSPEND);
        StreamerFlow streamer = new StreamerFlow(socket, packets, outcomes);
        // The pause gives the streamer time to start collecting packets; without it, the Idle
        // packet could reach no collector.
        Thread.sleep(200);

        // The listener is expected to hear "connected" once Idle has been sent.
        packets.tryEmit(Packet.Idle.INSTANCE);
        assertEquals("connected", listener.next());
        ScanRequest request = new ScanRequest.ScanRequestBuilder("Face", "Hold still", "").build();
        packets.tryEmit(new Packet.ClientStart(new SignedDeviceInfo("token-1", new CameraSession(), request,
                StateFlowKt.MutableStateFlow(new SensorTypes(Set.of(1))), new SigningScope(app, Dispatchers.getDefault()), new SdkConfig())));
        // The server answers client_start with its configuration, which the listener receives as a
        // ServerConfig.
        assertTrue(listener.next() instanceof ServerConfig);
        packets.tryEmit(new Packet.CameraSettings(CameraController.FRONT, 0));
        packets.tryEmit(frame(false));
        packets.tryEmit(frame(true));
        assertEquals("streamed", listener.next());
        SessionResult result = (SessionResult) listener.next();
        assertTrue(result.failureReason(), result.isSuccessful());
        // A successful run leaves no outcome in the replay cache.
        assertTrue(outcomes.getReplayCache().isEmpty());
        streamer.stop();
        server.stop();
    }
}
