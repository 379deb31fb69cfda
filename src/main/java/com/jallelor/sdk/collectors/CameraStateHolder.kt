/*
 * Keeps a configuration payload flow plus camera and preview-size holders, exposing them through
 * ConfigState; each getter returns the same instance on every call, so writes through one caller
 * reach all readers.
 */
package com.jallelor.sdk.collectors

import android.util.Size
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.state.ConfigState
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.MutableStateFlow

class CameraStateHolder internal constructor() : ConfigState {
    /**
     * Starts at FlowPayload.initial() until something emits an update.
     */
    private val stateFlow = MutableStateFlow(FlowPayload.initial())
    private val previewSizes = ValueHolder<List<Size>>()
    private val cameraHolder = ValueHolder<Camera2>()
    override fun getConfigFlow(): MutableStateFlow<FlowPayload> {
        return stateFlow
    }

    override fun getCameraFlow(): ValueHolder<Camera2> {
        return cameraHolder
    }

    override fun getSizesFlow(): ValueHolder<List<Size>> {
        return previewSizes
    }
}
