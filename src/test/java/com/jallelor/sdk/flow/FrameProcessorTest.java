/*
 * Feeds SendFrame commands into a FrameProcessor and reads the FrameEncoded and Outcome values it
 * publishes, polling their replay caches because the processor runs on Dispatchers.getDefault.
 * deviceEncoder() registers an H.264 encoder with Robolectric's codec shadows that copies each
 * input buffer to its output. As a result, an encoded frame's bytes are the YUV data the processor
 * fed in. NATIVE graphics mode gives the bitmaps real pixels. The codec-config test skips the
 * codec and pushes chunks straight into a ByteFlowCollector.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.codec.ChunkData;
import com.jallelor.sdk.codec.CodecSelector;
import com.jallelor.sdk.codec.CodecType;
import com.jallelor.sdk.codec.SdkConfig;
import com.jallelor.sdk.core.exception.UnexpectedErrorException;
import com.jallelor.sdk.frame.Command;
import com.jallelor.sdk.frame.EncodedFrame;
import com.jallelor.sdk.frame.FrameEncoded;
import com.jallelor.sdk.frame.Outcome;
import com.jallelor.sdk.new_.SessionSettings;
import com.jallelor.sdk.new_.VerificationMode;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameProcessorTest {
    private final SdkConfig config = new SdkConfig(CodecType.H264, new JSONObject());
    /**
     * Replay and extra buffer of 16 with DROP_OLDEST, so tryEmit never fails and the cache keeps
     * the newest 16, more than the 4 frames any test expects.
     */
    private final MutableSharedFlow<Command> commands = SharedFlowKt.MutableSharedFlow(16, 16, BufferOverflow.DROP_OLDEST);
    private final MutableSharedFlow<FrameEncoded> encoded = SharedFlowKt.MutableSharedFlow(16, 16, BufferOverflow.DROP_OLDEST);
    private final MutableSharedFlow<Outcome> outcomes = SharedFlowKt.MutableSharedFlow(4, 4, BufferOverflow.DROP_OLDEST);
    private FrameProcessor encoder;

    /** The device's H.264 encoder, here one that hands on its input. */
    private CodecSelector deviceEncoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.test.h264.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48)).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // Input and output buffers of 64 × 48 × 2 = 6144 bytes, room for one 64×48 YUV 4:2:0 frame
        // of 4608 bytes; out.put(in) copies the input unchanged.
        ShadowMediaCodec.addEncoder("OMX.test.h264.encoder", new ShadowMediaCodec.CodecConfig(64 * 48 * 2, 64 * 48 * 2, (in, out) -> out.put(in)));
        return new CodecSelector(config);
    }

    private FrameProcessor encoder(CodecSelector selector) {
        // The selector sits in a state flow and may be null, as in the codec-config test.
        encoder = new FrameProcessor(RuntimeEnvironment.getApplication(), commands, StateFlowKt.MutableStateFlow(selector),
                StateFlowKt.MutableStateFlow(new SessionSettings(config, "", VerificationMode.GENUINE_PRESENCE_ASSURANCE)),
                encoded, outcomes, Dispatchers.getDefault());
        return encoder;
    }

    /**
     * White and 64×48, the size of the registered video format.
     */
    private static CameraSession frame() {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        return new CameraSession(image);
    }

    /**
     * Polls up to 100 × 50 ms and then asserts the exact count, so a surplus frame fails as surely
     * as a missing one.
     */
    private void awaitEncoded(int count) throws InterruptedException {
        for (int i = 0; i < 100 && encoded.getReplayCache().size() < count; i++) Thread.sleep(50);
        assertEquals(count, encoded.getReplayCache().size());
    }

    @After
    public void stop() {
        if (encoder != null) encoder.stop();
    }

    /** The capture's frames come out encoded in order; the last of a stream's authentication frames is final. */
    @Test
    public void captureFramesAreEncodedForTheSession() throws Exception {
        encoder(deviceEncoder());
        // The two later commands both carry 2, and only the second of them, third overall, comes
        // out final; the supplementary one with 0 is not final.
        commands.tryEmit(new Command.SendFrame(frame(), true, 0));
        commands.tryEmit(new Command.SendFrame(frame(), false, 2));
        commands.tryEmit(new Command.SendFrame(frame(), false, 2));
        awaitEncoded(3);
        List<FrameEncoded> frames = encoded.getReplayCache();
        EncodedFrame supplementary = frames.get(0).getEncodedFrame();
        assertTrue(supplementary.isSupplementary());
        assertFalse(supplementary.isFinal());
        assertFalse(frames.get(1).getEncodedFrame().isFinal());
        assertTrue(frames.get(2).getEncodedFrame().isFinal());
        byte[] image = frames.get(2).getEncodedFrame().getData();
        // 4608 bytes is a 3072-byte luma plane (64 × 48) followed by 1536 bytes of interleaved
        // chroma, so index 3072 is the first chroma byte; the casts turn 235 and 128 into Java's
        // signed bytes.
        assertEquals(64 * 48 * 3 / 2, image.length);
        // White in YUV: full luma, neutral chroma.
        assertEquals((byte) 235, image[0]);
        assertEquals((byte) 128, image[64 * 48]);

        // A new stream counts its frames afresh.
        encoder.prepare();
        commands.tryEmit(new Command.SendFrame(frame(), false, 1));
        awaitEncoded(4);
        assertTrue(encoded.getReplayCache().get(3).getEncodedFrame().isFinal());
    }

    /** The codec's configuration is held back and goes out in front of the next frame. */
    @Test
    public void codecConfigurationGoesBeforeTheNextFrame() throws Exception {
        ByteFlowCollector collector = new ByteFlowCollector(encoder(null));
        // A held frame with timestamp 7 waits in the queue reached through the Companion accessor;
        // the chunks below come out attached to it.
        FrameProcessor.Companion.getPendingQueue(encoder).add(new HeldFrameData(0, 7, false));
        // runBlocking lets Java call the suspend emit and wait for it; a chunk flagged
        // BUFFER_FLAG_CODEC_CONFIG publishes nothing by itself.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                collector.emit(new ChunkData(new byte[] {1, 2}, MediaCodec.BUFFER_FLAG_CODEC_CONFIG), c));
        assertEquals(0, encoded.getReplayCache().size());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> collector.emit(new ChunkData(new byte[] {3}, 0), c));
        // The next plain chunk comes out with the held config bytes in front: {1, 2} then {3}.
        assertArrayEquals(new byte[] {1, 2, 3}, encoded.getReplayCache().get(0).getEncodedFrame().getData());
        assertEquals(7, encoded.getReplayCache().get(0).getEncodedFrame().getTimestamp());
    }

    /** A codec that fails on a frame fails the session as the encoder's outcome. */
    @Test
    public void codecFailureIsTheEncodersOutcome() throws Exception {
        CodecSelector selector = deviceEncoder();
        // The selector is built while the codec is registered, then the codec list is emptied
        // before the processor exists, and the frame below then fails.
        ShadowMediaCodecList.reset();
        encoder(selector);
        commands.tryEmit(new Command.SendFrame(frame(), false, 1));
        for (int i = 0; i < 100 && outcomes.getReplayCache().isEmpty(); i++) Thread.sleep(50);
        // The cast throws if the first outcome is not a Failure.
        Outcome.Failure failure = (Outcome.Failure) outcomes.getReplayCache().get(0);
        assertTrue(failure.getException() instanceof UnexpectedErrorException);
    }
}
