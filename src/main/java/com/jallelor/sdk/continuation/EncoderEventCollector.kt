/*
 * Forwards encoder outcomes from a flow to the owner's state machine as transitions, so the
 * owner's state follows the encoder.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.frame.Outcome
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class EncoderEventCollector(
    private val scope: CoroutineScope,
    private val owner: ProcessingScope
) : FlowCollector<Outcome> {

    override suspend fun emit(value: Outcome) {
        CoroutineUtils.trace(scope)
        // The log line is built but not emitted
        "Received: encoder $value"
        // Busy maps to PendingState and Failure to FailedState with its exception; any other
        // outcome is dropped without a transition.
        when (value) {
            is Outcome.Busy -> owner.stateMachine.transition(ProcessingScope.Event.PendingState)
            is Outcome.Failure -> owner.stateMachine.transition(ProcessingScope.Event.FailedState(value.exception))
            else -> Unit
        }
    }
}
