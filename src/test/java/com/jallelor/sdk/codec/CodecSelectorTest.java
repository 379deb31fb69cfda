/*
 * Registers three video encoders with Robolectric's codec list and checks which ones CodecSelector
 * picks for an H264 session and which colour format it settles on. The selector sees only these
 * entries, so the expected names follow from the three of them alone.
 */
package com.jallelor.sdk.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class CodecSelectorTest {

    /**
     * Builds an encoder entry whose capabilities advertise the given MIME type at 640x480 and
     * exactly the listed colour formats, in that order.
     */
    private static MediaCodecInfo encoder(String name, String mime, int... colorFormats) {
        return MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 640, 480))
                        .setIsEncoder(true)
                        .setColorFormats(colorFormats)
                        .build())
                .build();
    }

    @Test
    public void prefersOmxEncodersOfTheSessionCodecAndTheirFirstUsableColorFormat() {
        ShadowMediaCodecList.addCodec(encoder("c2.android.avc.encoder", "video/avc", 21));
        ShadowMediaCodecList.addCodec(encoder("OMX.google.vp8.encoder", "video/x-vnd.on2.vp8", 21));
        ShadowMediaCodecList.addCodec(encoder("OMX.google.h264.encoder", "video/avc", 7, 2130706688, 21));

        // The VP8 entry has another MIME type and plays no part. Of the two AVC entries, the OMX
        // one becomes the default and the other the fallback. The expected format is the second in
        // the OMX list, so the first (7) is passed over.
        CodecSelector selector = new CodecSelector(new SdkConfig(CodecType.H264, new JSONObject()));

        assertEquals("OMX.google.h264.encoder", selector.defaultCodec.getName());
        assertEquals("c2.android.avc.encoder", selector.fallbackCodec.getName());
        assertEquals(2130706688, selector.colorFormat);
    }
}
