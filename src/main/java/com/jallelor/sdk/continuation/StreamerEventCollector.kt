package com.jallelor.sdk.continuation

import com.jallelor.sdk.core.exception.NetworkException
import com.jallelor.sdk.frame.ErrorStreamerResult
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class StreamerEventCollector(
    private val scope: CoroutineScope,
    private val owner: ProcessingScope
) : FlowCollector<ErrorStreamerResult> {

    override suspend fun emit(value: ErrorStreamerResult) {
        CoroutineUtils.trace(scope)
        // The log line is built but not emitted
        "Received: streamer $value"
        // Each streamer result maps to at most one state-machine event. A null event means the
        // result triggers no transition.
        val event: ProcessingScope.Event? = when (value) {
            is ErrorStreamerResult.Started -> ProcessingScope.Event.EmptyPayload
            is ErrorStreamerResult.Stopped -> ProcessingScope.Event.Stop
            is ErrorStreamerResult.Cancelled -> ProcessingScope.Event.DoublePayload(value.ratio)
            is ErrorStreamerResult.Streamed -> ProcessingScope.Event.StreamedPayload(value.payload)
            is ErrorStreamerResult.Pending -> ProcessingScope.Event.Start
            is ErrorStreamerResult.Idle -> ProcessingScope.Event.ActiveState(value.source)
            is ErrorStreamerResult.Failure -> ProcessingScope.Event.FailedState(value.error)
            is ErrorStreamerResult.Success -> ProcessingScope.Event.FailedState(NetworkException(
                    owner.context,
                    "Claim timeout, socket disconnected"
                )
            )
              else -> null
        }
        // Unknown results are ignored
        if (event != null) {
            // The transition is called inside emit, so each result's transition is called before
            // the next result is collected.
            owner.stateMachine.transition(event)
        }
    }
}
