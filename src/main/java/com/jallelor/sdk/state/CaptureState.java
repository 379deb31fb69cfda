/*
 * Bundles two mutable FlowPayload state flows with a flag value, a counter value and a lazy state.
 * Any holder of this interface can write to the flows, and every getter is non-null.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.CounterValue;
import com.jallelor.sdk.booleanstate.FlagValue;
import com.jallelor.sdk.booleanstate.LazyState;

import com.jallelor.sdk.utils.FlowPayload;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public interface CaptureState {
    @NotNull
    MutableStateFlow<FlowPayload> getCaptureFlow();

    @NotNull
    MutableStateFlow<FlowPayload> getStatusFlow();

    @NotNull
    FlagValue getFlagValue();

    @NotNull
    CounterValue getCounterValue();

    @NotNull
    LazyState getLazyState();
}
