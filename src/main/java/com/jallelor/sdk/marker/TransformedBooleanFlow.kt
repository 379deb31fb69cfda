/*
 * Wraps a Boolean flow so each collector receives only its true values, filtered through a
 * TransformingFlowCollector.
 */
package com.jallelor.sdk.marker

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformedBooleanFlow(
    private val flow: Flow<Boolean>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new wrapper is made on every collect call, so each collector gets its own filter.
        val transformingCollector = TransformingFlowCollector(collector)
        flow.collect(transformingCollector)
    }
}
