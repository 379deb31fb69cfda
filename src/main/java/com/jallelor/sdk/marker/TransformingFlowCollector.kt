package com.jallelor.sdk.marker

import kotlinx.coroutines.flow.FlowCollector

// Forwards only true values to the downstream collector
class TransformingFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    /**
     * An all-false upstream completes downstream without a single emission.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
