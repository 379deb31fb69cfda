/*
 * Turns every size a flow emits into an IdleState event on the owner's state machine; the size
 * itself is ignored.
 */
package com.jallelor.sdk.continuation

import android.util.Size
import kotlinx.coroutines.flow.FlowCollector

class SizeCollector(private val owner: ProcessingScope) : FlowCollector<Size> {
    override suspend fun emit(value: Size) {
        owner.stateMachine.transition(com.jallelor.sdk.continuation.ProcessingScope.Event.IdleState)
    }
}
