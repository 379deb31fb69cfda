/*
 * Translates each streamer outcome collected from a flow into a ProcessingScope event and passes
 * it to the owner's state machine, at most one transition per outcome. Data such as the score
 * ratio, config and source travel inside the event.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.core.exception.NetworkException
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class StreamerEventCollector(
    private val scope: CoroutineScope,
    private val owner: ProcessingScope
) : FlowCollector<Outcome2> {

    override suspend fun emit(value: Outcome2) {
        CoroutineUtils.trace(scope)
        // The log line is built but not emitted
        "Received: streamer $value"
        // Cancelled has no event of its own; it becomes FailedState with a NetworkException built
        // from the owner's context, so it takes the same failure path as Failure.
        val event: ProcessingScope.Event? = when (value) {
            is Outcome2.Started -> ProcessingScope.Event.EmptyPayload
            is Outcome2.Stopped -> ProcessingScope.Event.Stop
            is Outcome2.Score -> ProcessingScope.Event.DoublePayload(value.ratio)
            is Outcome2.Config -> ProcessingScope.Event.Success(value.config)
            is Outcome2.Pending -> ProcessingScope.Event.Start
            is Outcome2.Payload -> ProcessingScope.Event.ActiveState(value.source)
            is Outcome2.Failure -> ProcessingScope.Event.FailedState(value.error)
            is Outcome2.Cancelled -> ProcessingScope.Event.FailedState(NetworkException(
                    owner.context,
                    "Claim timeout, socket disconnected"
                )
            )
              else -> null
        }
        // Unknown results are ignored
        if (event != null) {
            owner.stateMachine.transition(event)
        }
    }
}
