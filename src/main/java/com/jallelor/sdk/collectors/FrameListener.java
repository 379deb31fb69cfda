/*
 * Declares a generic callback whose implementer supplies a non-null ComponentProvider and
 * StateRegistry, and turns a CancelReason into a possibly null T.
 */
package com.jallelor.sdk.collectors;

import com.jallelor.sdk.components.ComponentProvider;
import com.jallelor.sdk.state.StateRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FrameListener<T> {
    @NotNull
    ComponentProvider getConfig();

    @Nullable
    T onFrame(@NotNull CancelReason reason);

    @NotNull
    StateRegistry getTelemetry();
}
