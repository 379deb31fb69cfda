/*
 * Pairs a mutable FlowPayload state flow with a CounterValue, and both getters return non-null
 * objects.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.CounterValue;

import com.jallelor.sdk.utils.FlowPayload;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public interface ResultState {
    @NotNull
    MutableStateFlow<FlowPayload> getResultFlow();

    @NotNull
    CounterValue getResultCounter();
}
