/*
 * Exposes a single mutable FlowPayload state flow that any holder can read or set.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.utils.FlowPayload;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public interface PreviewState {
    @NotNull
    MutableStateFlow<FlowPayload> getPreviewFlow();
}
