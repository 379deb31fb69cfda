/*
 * Stand-in for the phone's hardware video encoder, which this machine doesn't have: install() lists one H.264
 * encoder taking YUV420 semi-planar frames (colour format 21) in the device's codec list (Robolectric's
 * MediaCodecList), where the liveness capture's CodecSelector looks for the codec the server asks for. Its
 * buffers hold a whole frame of the camera's size, which it hands on as it takes it.
 */
package livenesscamera;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class VideoEncoder {
    private VideoEncoder() {
    }

    public static void install() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("OMX.standin.h264.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        int frameBytes = 1920 * 1080 * 3 / 2;
        ShadowMediaCodec.addEncoder("OMX.standin.h264.encoder", new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
    }
}
