/*
 * Pairs a nullable CameraController with a slot index, which bindCamera sets together and two
 * getters read back. Each call also advances the static read and write values modulo 128 and
 * checks their parity.
 */
package com.jallelor.sdk.messaging;

import com.jallelor.sdk.cameray.CameraController;

import org.jetbrains.annotations.Nullable;

public final class CameraSlot {
    // Shared state that every accessor scrambles; odd or even values decide whether a call fails.
    private static int read;
    private static int write = 1;
    private int slotIndex;
    @Nullable
    private CameraController camera;

    public final void bindCamera(@Nullable CameraController cameraController, int i) {
        int i2 = read;
        int a = i2 + 80 - 1;
        write = a % 128;
        int i3 = a % 2;
        // Both fields are assigned before the parity check, so they stay set even when the call
        // then throws.
        this.camera = cameraController;
        this.slotIndex = i;
        int i4 = i2 & 37;
        int i5 = ~i4 & (i2 | 37);
        int i6 = -(-(i4 << 1));
        // Equals read + 37; from read 0 that is 37, which is odd, so no throw.
        int a2 = (i5 ^ i6) + ((i6 & i5) << 1);
        write = a2 % 128;
        if ((a2 % 2 == 0 ? 74 : 49) != 49) {
            throw null;
        }
    }

    public final int getSlotIndex() {
        int write2 = write;
        int a = (write2 & ~105 | ~write2 & 105) + ((write2 & 105) << 1);
        int i = a % 128;
        read = i;
        int i2 = a % 2;
        int i3 = this.slotIndex;
        // Equals read + 109, where read was just set to write + 105; write 1 gives 106 and then
        // 215, which is odd, so the index is returned.
        int a2 = ((i | 110) << 1) - (i ^ 110) + 0 - 1;
        write = a2 % 128;
        if ((a2 % 2 == 0 ? 95 : 10) != 10) {
            throw null;
        }
        return i3;
    }

    @Nullable
    public final CameraController getCamera() {
        int i = read;
        int i2 = ((i | 121) << 1) - (i ^ 121);
        write = i2 % 128;
        CameraController cameraController;
        if ((i2 % 2 == 0 ? 17 : 63) != 17) {
            cameraController = this.camera;
        } else {
            cameraController = this.camera;
            int i3 = 48 / 0;
        }
        return cameraController;
    }
}
