package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.CounterValue;
import com.jallelor.sdk.booleanstate.FlagValue;
import com.jallelor.sdk.booleanstate.LazyState;

import kotlinx.coroutines.flow.q_2;

import org.jetbrains.annotations.NotNull;

/**
 * Groups two flows with a flag, a counter and a lazy value; every getter is non-null.
 */
public interface CaptureState {
    @NotNull
    q_2 getCaptureFlow();

    @NotNull
    q_2 getStatusFlow();

    @NotNull
    FlagValue getFlagValue();

    @NotNull
    CounterValue getCounterValue();

    @NotNull
    LazyState getLazyState();
}
