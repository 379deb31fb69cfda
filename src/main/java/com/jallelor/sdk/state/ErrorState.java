/*
 * Exposes one non-null value holder of HoldCheckpointData and nothing else.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.HoldCheckpointData;
import com.jallelor.sdk.booleanstate.ValueHolder;

import org.jetbrains.annotations.NotNull;

public interface ErrorState {
    @NotNull
    ValueHolder<HoldCheckpointData> getErrorHolder();
}
