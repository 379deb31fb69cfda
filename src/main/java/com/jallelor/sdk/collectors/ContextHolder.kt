package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.HoldCheckpointData
import com.jallelor.sdk.components.RequestSink

/** Keeps the hold statistics for the "hold" section. */
internal class ContextHolder(private val owner: EventReporter) : RequestSink {
    override fun send(data: HoldCheckpointData) {
        owner.getTelemetry().getErrorState().getErrorHolder().update(data)
    }
}
