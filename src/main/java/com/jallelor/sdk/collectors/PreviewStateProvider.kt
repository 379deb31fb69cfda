/*
 * Owns one state flow seeded with the initial payload and returns that same mutable flow on every
 * call, so all callers share it.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.state.PreviewState
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.MutableStateFlow

class PreviewStateProvider internal constructor() : PreviewState {
    private val sharedFlow: MutableStateFlow<FlowPayload> = MutableStateFlow(FlowPayload.initial())

    override fun getPreviewFlow(): MutableStateFlow<FlowPayload> {
        return sharedFlow
    }
}
