/*
 * Bundles a mutable FlowPayload state flow with value holders for a Camera2 object and a list of
 * Size values, all returned non-null.
 */
package com.jallelor.sdk.state;

import android.util.Size;

import com.jallelor.sdk.booleanstate.ValueHolder;
import com.jallelor.sdk.cameray.Camera2;

import java.util.List;

import com.jallelor.sdk.utils.FlowPayload;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public interface ConfigState {
    @NotNull
    MutableStateFlow<FlowPayload> getConfigFlow();

    @NotNull
    ValueHolder<Camera2> getCameraFlow();

    @NotNull
    ValueHolder<List<Size>> getSizesFlow();
}
