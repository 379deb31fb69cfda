/*
 * Declares one conversion from a non-null Capture to a String, which may be null.
 */
package com.jallelor.sdk.codec2;

import com.jallelor.sdk.capture2.Capture;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextEncoder {
    @Nullable
    String encodeToString(@NotNull Capture capture);
}
