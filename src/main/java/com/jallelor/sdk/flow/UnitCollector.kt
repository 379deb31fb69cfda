/*
 * Collects Unit emissions, suspending each one until the processor's awaitFrameLoop returns.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.FlowCollector

class UnitCollector(
    private val processor: FrameProcessor
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        processor.awaitFrameLoop()
    }
}
