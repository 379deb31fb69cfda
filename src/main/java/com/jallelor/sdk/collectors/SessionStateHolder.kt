/*
 * Owns the capture and status payload flows and one counter, flag and lazy-state object, returning
 * them through CaptureState getters. Each getter hands back the same field instance every time, so
 * all callers share and mutate one set of session state; the internal constructor limits creation
 * to this module.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.CounterValue
import com.jallelor.sdk.booleanstate.LazyState
import com.jallelor.sdk.booleanstate.FlagValue
import com.jallelor.sdk.state.CaptureState
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.MutableStateFlow

class SessionStateHolder internal constructor() : CaptureState {
    /**
     * Frame and result flows are separate instances, each starting at FlowPayload.initial(),
     * so updating one never changes the other.
     */
    private val frameFlow = MutableStateFlow(FlowPayload.initial())
    private val resultFlow = MutableStateFlow(FlowPayload.initial())
    private val intSlot = CounterValue()
    private val tryValue = LazyState()
    private val charSlot = FlagValue()
    /**
     * Returns frameFlow, while getStatusFlow returns resultFlow.
     */
    override fun getCaptureFlow(): MutableStateFlow<FlowPayload> {
        return frameFlow
    }

    override fun getStatusFlow(): MutableStateFlow<FlowPayload> {
        return resultFlow
    }

    override fun getFlagValue(): FlagValue {
        return charSlot
    }

    override fun getCounterValue(): CounterValue {
        return intSlot
    }

    override fun getLazyState(): LazyState {
        return tryValue
    }
}
