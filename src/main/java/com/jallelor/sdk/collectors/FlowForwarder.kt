package com.jallelor.sdk.collectors

import com.jallelor.sdk.components.FaceSession
import kotlinx.coroutines.flow.update

/** Writes the face detector's telemetry into the capture state of the reporter's registry. */
internal class FlowForwarder(private val owner: EventReporter) : FaceSession {
    private val detection get() = owner.getTelemetry().getCaptureState()

    override fun onCreated() {
        detection.getCounterValue().increment()
    }

    override fun onFrame() {
        detection.getFlagValue().isSet = false
    }

    override fun onFaceFound() {
        detection.getFlagValue().isSet = true
        detection.getLazyState().initialize()
    }

    override suspend fun submitMetrics(frameTimestamp: Long, detectTime: Long) {
        owner.getTelemetry().getPreviewState().getPreviewFlow().update { it.plus(frameTimestamp.toDouble()) }
        detection.getCaptureFlow().update { it.plus(detectTime.toDouble()) }
        val found = if (detection.getFlagValue().isSet) 1.0 else 0.0
        detection.getStatusFlow().update { it.plus(found) }
    }
}
