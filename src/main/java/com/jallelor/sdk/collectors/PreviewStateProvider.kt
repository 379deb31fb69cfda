package com.jallelor.sdk.collectors

import com.jallelor.sdk.state.PreviewState
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.f0_2
import kotlinx.coroutines.flow.q_2

class PreviewStateProvider internal constructor() : PreviewState {
    /**
     * Built once per instance; previewFlow returns this same object on every call.
     */
    private val sharedFlow: q_2 = f0_2.a(FlowPayload.initial())

    override fun previewFlow(): q_2 {
        return sharedFlow
    }
}
