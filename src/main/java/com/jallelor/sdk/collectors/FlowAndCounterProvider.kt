package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.CounterValue
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.f0_2
import kotlinx.coroutines.flow.q_2
import com.jallelor.sdk.state.ResultState

class FlowAndCounterProvider internal constructor() : ResultState {
    /**
     * Flow and counter are created once per instance and shared by every caller of resultFlow and
     * counter.
     */
    private val sharedFlow: q_2 = f0_2.a(FlowPayload.initial())
    private val counterHolder = CounterValue()

    override fun resultFlow(): q_2 = sharedFlow

    override fun counter(): CounterValue = counterHolder
}
