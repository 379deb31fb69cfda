/*
 * Holds a codec type and its parsed ConfigData, built from JSON by a static helper. Each method
 * also updates two static counters shared by all instances, and parseConfig and getSession throw
 * NullPointerException when a counter sum has the checked parity, so success depends on earlier
 * calls.
 */
package com.jallelor.sdk.codec;

import org.json.JSONObject;

public final class SdkConfig {
    /**
     * Static, so every instance reads and updates the same pair; flowState starts at 1.
     */
    private static int flowModulus;
    private static int flowState = 1;
    private final CodecType codecType;
    private final ConfigData configData;

    public SdkConfig(CodecType codecType, JSONObject json) {
        this(codecType, parseConfig(json));
    }

    private SdkConfig(CodecType codecType, ConfigData configData) {
        this.codecType = codecType;
        this.configData = configData;
    }

    // Builds the config from the JSON; an empty config is returned when the JSON is null.
    private static ConfigData parseConfig(JSONObject json) {
        ConfigData configData = new ConfigData();
        if (json != null) {
            configData.load(json);
            int i = flowState;
            // Equals i + 1; from the initial flowState 1 this gives 2, which is even, so nothing
            // is thrown.
            int i2 = ((i ^ 1 | i & 1) << 1) - (~i & 1 | i & ~1);
            flowModulus = i2 % 128;
            if (i2 % 2 != 0) {
                throw null;
            }
            return configData;
        }
        int i = flowModulus;
        // Equals i + 79; its remainder mod 128 becomes the new flowState.
        int i2 = (i & ~0x4f | ~i & 0x4f) + ((i & 0x4f) << 1);
        int i3 = i2 % 128;
        flowState = i3;
        if (i2 % 2 == 0) {
            throw null;
        }
        int i4 = i3 & 0x53;
        int i5 = i3 | 0x53;
        // i4 + i5 equals i3 + 83.
        int i6 = (i4 & i5) + (i5 | i4);
        flowModulus = i6 % 128;
        if (i6 % 2 != 0) {
            throw null;
        }
        return configData;
    }

    public final CodecType getSession() {
        int i = flowState;
        int i2 = i & 0x31;
        int i3 = ~i2 & (i | 0x31);
        int i4 = i2 << 1;
        // Equals i + 49; with flowState 1 this is 50, so the call passes and flowModulus becomes
        // 50.
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        flowModulus = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
        CodecType codecType = this.codecType;
        int i6 = (i ^ 0x13 | i & 0x13) << 1;
        int i7 = -(~i & 0x13 | i & ~0x13);
        // Equals i + 19, which is 20 for flowState 1.
        int i8 = (i6 & i7) + (i7 | i6);
        flowModulus = i8 % 128;
        if (i8 % 2 != 0) {
            throw null;
        }
        return codecType;
    }

    public final ConfigData getConfig() {
        int i = flowState;
        int i2 = i & 0x2b;
        int i3 = (~i2 & (i | 0x2b)) + (i2 << 1);
        flowModulus = i3 % 128;
        int i4 = i3 % 2;
        ConfigData configData = this.configData;
        int i5 = i + 59 - 1;
        // Subtracts one, giving i + 57; this method never throws, whatever the parity.
        int i6 = (i5 & ~0) + (i5 | 0xffffffff);
        flowModulus = i6 % 128;
        int i7 = i6 % 2;
        return configData;
    }
}
