/*
 * Single access point to the seven state interfaces of this package, each returned non-null, so
 * callers need only this object to reach every group.
 */
package com.jallelor.sdk.state;

import org.jetbrains.annotations.NotNull;

public interface StateRegistry {
    @NotNull
    CaptureState getCaptureState();

    @NotNull
    ConfigState getConfigState();

    @NotNull
    ResultState getResultState();

    @NotNull
    PreviewState getPreviewState();

    @NotNull
    FlowHolder getFlowHolder();

    @NotNull
    ErrorState getErrorState();

    @NotNull
    StateProvider getStateProvider();
}
