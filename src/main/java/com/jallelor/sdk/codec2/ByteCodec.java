/*
 * Declares byte conversions: wrap builds a Holder from an array, and readBytes gets bytes from a
 * Capture.
 */
package com.jallelor.sdk.codec2;

import com.jallelor.sdk.capture2.Capture;
import com.jallelor.sdk.capture2.Holder;
import org.jetbrains.annotations.NotNull;

public interface ByteCodec {
    @NotNull
    Holder wrap(@NotNull byte[] data);
    @NotNull
    byte[] readBytes(@NotNull Capture capture, int counter);
}
