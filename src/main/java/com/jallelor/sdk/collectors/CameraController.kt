/*
 * Forwards CameraSource calls to the owner's telemetry config state: frame rate and measurement
 * read the config flow's current value, emitFrame emits into that flow, and camera and preview
 * sizes go to their own flows.
 */
package com.jallelor.sdk.collectors

import android.util.Size
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.components.CameraSource
import com.jallelor.sdk.utils.FlowPayload

/**
 * CameraSource implementation for managing camera state and frames
 */
class CameraController internal constructor(private val owner: EventReporter) : CameraSource {
    /**
     * Recomputed on each read from the latest config payload, so it follows emitFrame.
     */
    override val frameRate: Float
        get() = owner.getTelemetry().getConfigState().getConfigFlow().value.frameRate().toFloat()

    override suspend fun emitFrame(payload: FlowPayload) {
        owner.getTelemetry().getConfigState().getConfigFlow().emit(payload)
    }

    override fun configure(camera: Camera2) {
        owner.getTelemetry().getConfigState().getCameraFlow().update(camera)
    }

    override fun setPreviewSizes(sizes: List<Size>) {
        owner.getTelemetry().getConfigState().getSizesFlow().update(sizes)
    }

    override fun getMeasurement(): FlowPayload =
        owner.getTelemetry().getConfigState().getConfigFlow().value
}
