/*
 * Forwards scanner errors from a flow to the owner's state machine, so a scanner failure moves the
 * owner into its failed state.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.frame.ErrorWrapper
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ScannerEventCollector(
    private val scope: CoroutineScope,
    private val owner: ProcessingScope
) : FlowCollector<ErrorWrapper> {

    override suspend fun emit(value: ErrorWrapper) {
        CoroutineUtils.trace(scope)
        // The log line is built but not emitted
        "Received: scanner $value"
        // Only ErrorResult causes a transition, carrying its exception; other values leave the
        // state as it is.
        when (value) {
            is ErrorWrapper.ErrorResult -> owner.stateMachine.transition(ProcessingScope.Event.FailedState(value.exception))
        }
    }
}
