package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.CounterValue
import com.jallelor.sdk.booleanstate.LazyState
import com.jallelor.sdk.booleanstate.StateSlot
import com.jallelor.sdk.state.CaptureState
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.MutableStateFlow

class SessionStateHolder internal constructor() : CaptureState {
    /**
     * Frame and result flows are separate instances, each starting at FlowPayload.initialValue(),
     * so updating one never changes the other.
     */
    private val frameFlow = MutableStateFlow(FlowPayload.initialValue())
    private val resultFlow = MutableStateFlow(FlowPayload.initialValue())
    private val intSlot = CounterValue()
    private val tryValue = LazyState()
    private val charSlot = StateSlot()
    /**
     * Getters return the stored instances, so all callers share them.
     */
    override fun getFrameFlow(): MutableStateFlow<FlowPayload> {
        return frameFlow
    }

    override fun getResultFlow(): MutableStateFlow<FlowPayload> {
        return resultFlow
    }

    override fun getCharSlot(): StateSlot {
        return charSlot
    }

    override fun getIntSlot(): CounterValue {
        return intSlot
    }

    override fun getTryValue(): LazyState {
        return tryValue
    }
}
