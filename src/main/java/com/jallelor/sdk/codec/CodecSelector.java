/*
 * Finds the platform encoders for the session's codec type and orders them so names starting with
 * "omx" come first, then picks a color format for the first one. At construction, listEncoders
 * filters every reported codec through isEncoderFor and sorts the matches with compareCodecs. The
 * constructor keeps the first two entries and calls selectColorFormat on the first. Every helper
 * reads and rewrites the static guardCounter and guardState, shared by all instances. On some
 * parity values a helper throws instead of returning, so its outcome depends on earlier calls.
 */
package com.jallelor.sdk.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.Collections;

public final class CodecSelector {
    // Control-flow counters; some of their parity states end in an exception.
    private static int guardCounter = 1;
    private static int guardState = 0;
    /**
     * Result of selectColorFormat for defaultCodec, or -1 when none of its advertised formats was
     * accepted.
     */
    public final int colorFormat;
    public final SdkConfig config;
    public final MediaCodecInfo defaultCodec;
    public final MediaCodecInfo fallbackCodec;
    private ArrayList<MediaCodecInfo> codecs;

    public CodecSelector(SdkConfig sdkConfig) {
        this.config = sdkConfig;
        this.codecs = listEncoders(sdkConfig.getSession());
        ArrayList<MediaCodecInfo> list = this.codecs;
        // An empty encoder list makes get(0) throw IndexOutOfBoundsException, so construction
        // needs at least one matching encoder.
        this.defaultCodec = list.get(0);
        // With one encoder, min(1, 0) gives index 0, so the fallback is the same codec as the
        // default. With three encoders it is index 1.
        this.fallbackCodec = list.get(Math.min(1, list.size() - 1));
        this.colorFormat = selectColorFormat(this.defaultCodec, sdkConfig.getSession());
    }

    private static ArrayList<MediaCodecInfo> listEncoders(CodecType codecType) {
        ArrayList<MediaCodecInfo> arrayList = new ArrayList<>();
        // ALL_CODECS includes codecs beyond the regular set, so every encoder the device reports
        // is considered.
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        int length = codecInfos.length;
        guardState = (guardCounter + 97) % 128;
        int i = 0;
        while (i < length) {
            guardState = (guardCounter + 57) % 128;
            MediaCodecInfo mediaCodecInfo = codecInfos[i];
            if (isEncoderFor(mediaCodecInfo, codecType)) {
                guardState = (guardCounter + 43) % 128;
                arrayList.add(mediaCodecInfo);
                guardState = (guardCounter + 105) % 128;
            }
            i++;
            guardCounter = (guardState + 7) % 128;
        }
        // Collections.sort is stable, so codecs that compare equal keep the platform's listing
        // order.
        Collections.sort(arrayList, (first, second) -> compareCodecs(first, second));
        guardState = (guardCounter + 81) % 128;
        return arrayList;
    }

    /**
     * Accepts only an encoder whose supported types contain codecType's MIME string exactly,
     * compared case-sensitively with equals. First it checks guardState + 23: an even sum throws a
     * NullPointerException. For example, guardState 1 gives 24, so the call throws.
     */
    private static boolean isEncoderFor(MediaCodecInfo mediaCodecInfo, CodecType codecType) {
        int next = guardState + 23;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            mediaCodecInfo.isEncoder();
            throw null;
        }
        if (mediaCodecInfo.isEncoder()) {
            String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
            int length = supportedTypes.length;
            guardState = (guardCounter + 81) % 128;
            int i = 0;
            while (i < length) {
                guardState = (guardCounter + 17) % 128;
                if (supportedTypes[i].equals(codecType.mimeType)) {
                    guardState = (guardCounter + 79) % 128;
                    return true;
                }
                i++;
                guardCounter = (guardState + 55) % 128;
            }
            guardState = (guardCounter + 123) % 128;
            return false;
        }
        // For a non-encoder, the updated counter plus 39 decides the outcome: an odd sum throws,
        // an even one returns false.
        guardCounter = (guardState + 103) % 128;
        int last = guardCounter + 39;
        guardState = last % 128;
        if (last % 2 != 0) {
            throw null;
        }
        return false;
    }

    // Codecs whose name starts with "omx" sort first.
    private static int compareCodecs(MediaCodecInfo first, MediaCodecInfo second) {
        // This check runs on every comparison inside Collections.sort, so one odd sum aborts the
        // whole sort with a NullPointerException.
        int next = guardCounter + 25;
        guardState = next % 128;
        if (next % 2 != 0) {
            first.getName().toLowerCase().startsWith("omx");
            second.getName().toLowerCase().startsWith("omx");
            throw null;
        }
        // Lowercasing lets prefixes such as "OMX." match. If both or neither match, the method
        // returns 0 and the stable sort keeps their order.
        boolean firstOmx = first.getName().toLowerCase().startsWith("omx");
        boolean secondOmx = second.getName().toLowerCase().startsWith("omx");
        if (firstOmx) {
            guardState = (guardCounter + 63) % 128;
            if (!secondOmx) {
                int check = guardState + 49;
                guardCounter = check % 128;
                if (check % 2 == 0) {
                    int trap = 10 / 0;
                }
                return -1;
            }
        }
        if (secondOmx) {
            int check = guardState + 123;
            guardCounter = check % 128;
            if (check % 2 == 0) {
                throw null;
            }
            if (!firstOmx) {
                guardCounter = (guardState + 37) % 128;
                return 1;
            }
        }
        int check = guardState + 109;
        guardCounter = check % 128;
        if (check % 2 == 0) {
            int trap = 32 / 0;
        }
        return 0;
    }

    /**
     * Walks the formats the codec advertises for the MIME type, in that order, and returns the
     * first accepted value, or -1 if none qualifies.
     */
    private static int selectColorFormat(MediaCodecInfo mediaCodecInfo, CodecType codecType) {
        guardCounter = (guardState + 51) % 128;
        MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(codecType.mimeType);
        guardCounter = (guardState + 29) % 128;
        int i = 0;
        while (true) {
            int[] colorFormats = capabilitiesForType.colorFormats;
            if (i >= colorFormats.length) {
                break;
            }
            // guardState is re-read on each pass, so the accepted pair of values can change from
            // one entry to the next.
            int state = guardState;
            int next = state + 7;
            guardCounter = next % 128;
            int format = colorFormats[i];
            // state + 7 and state + 119 differ by 112, so both checks share parity. An even sum
            // accepts 96 or 126, an odd one 19 or 21. For example, state 0 gives 7, odd, so 19 or
            // 21 pass.
            boolean accepted = next % 2 == 0 ? format == 96 : format == 19;
            if (!accepted) {
                int check = state + 119;
                guardCounter = check % 128;
                boolean matches = check % 2 == 0 ? format == 126 : format == 21;
                // 2130706688 is accepted under either parity. Any other value moves on to the next
                // entry.
                if (!matches && format != 2130706688) {
                    i++;
                    guardState = (guardCounter + 115) % 128;
                    continue;
                }
            }
            guardCounter = (state + 79) % 128;
            return format;
        }
        guardState = (guardCounter + 117) % 128;
        // The constructor stores this -1 as colorFormat as is.
        return -1;
    }
}
