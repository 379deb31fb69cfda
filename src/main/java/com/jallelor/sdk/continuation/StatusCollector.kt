/*
 * Maps each status a flow emits onto an event for the owner's state machine, calling the trace
 * helper with the collecting scope first.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.frame.Status
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class StatusCollector(
    private val scope: CoroutineScope,
    private val owner: ProcessingScope
) : FlowCollector<Status> {
    override suspend fun emit(value: Status) {
        CoroutineUtils.trace(this@StatusCollector.scope)
        // Builds the log message; the result is not used.
        "Received: view $value"
        // An error status becomes FailedState carrying its exception, and the early return keeps
        // it from sending a second event.
        if (value is Status.ErrorStatus) {
            owner.stateMachine.transition(com.jallelor.sdk.continuation.ProcessingScope.Event.FailedState(value.exception))
            return
        }
        // Done becomes Active and Ready becomes a user Canceled event; any other status sends no
        // event at all.
        if (value is Status.Done) {
            owner.stateMachine.transition(com.jallelor.sdk.continuation.ProcessingScope.Event.Active)
        } else if (value is Status.Ready) {
            owner.stateMachine.transition(com.jallelor.sdk.continuation.ProcessingScope.Event.Canceled(com.jallelor.sdk.Canceler.USER))
        }
    }
}
