package com.jallelor.sdk.state;

import kotlinx.coroutines.flow.q_2;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only the preview flow, which is never null.
 */
public interface PreviewState {
    @NotNull
    q_2 getPreviewFlow();
}
