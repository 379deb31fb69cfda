package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.CounterValue;

import kotlinx.coroutines.flow.q_2;

import org.jetbrains.annotations.NotNull;

/**
 * A result flow plus a counter; both getters are non-null.
 */
public interface ResultState {
    @NotNull
    q_2 getResultFlow();

    @NotNull
    CounterValue getResultCounter();
}
