/*
 * Owns one state flow, seeded with the initial payload, and one counter, and the getters return
 * these same objects every call, so writers and collectors share them.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.CounterValue
import com.jallelor.sdk.utils.FlowPayload
import kotlinx.coroutines.flow.MutableStateFlow
import com.jallelor.sdk.state.ResultState

class FlowAndCounterProvider internal constructor() : ResultState {
    private val sharedFlow: MutableStateFlow<FlowPayload> = MutableStateFlow(FlowPayload.initial())
    private val counterHolder = CounterValue()

    override fun getResultFlow(): MutableStateFlow<FlowPayload> = sharedFlow

    override fun getResultCounter(): CounterValue = counterHolder
}
