package com.jallelor.sdk.continuation

import kotlinx.coroutines.flow.FlowCollector

// On every emission, hands the active state's clock to the owner's importer
class CollectorSink(
    private val owner: ProcessingScope,
    private val holder: ProcessingScope.Event
) : FlowCollector<Unit> {
    /**
     * The emitted Unit is ignored. The holder must be an ActiveState, or this cast throws.
     */
    override suspend fun emit(value: Unit) {
        val parent = owner.getImporter()
        val snapshot = holder as ProcessingScope.Event.ActiveState
        parent.onResult(snapshot.target.clock)
    }
}
