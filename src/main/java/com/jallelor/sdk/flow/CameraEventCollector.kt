/*
 * Routes camera events from a flow to the owning capture session's detector, with each handled
 * event type driving one detector setter.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.capture.CameraEvent.ExposureLockChanged
import com.jallelor.sdk.capture.CameraEvent.SetExifData
import com.jallelor.sdk.capture.CameraEvent.SetFocalLength
import kotlinx.coroutines.flow.FlowCollector

internal class CameraEventCollector(
    private val owner: CaptureSession,
) : FlowCollector<CameraEvent> {

    // Forwards each camera event to the detector, when one is present.
    override suspend fun emit(value: CameraEvent) {
        // The detector is read again for each event, so a null detector or an unlisted event type
        // makes that event a no-op.
        when (value) {
            is ExposureLockChanged -> owner.detector?.setEnabled(value.isLocked)
            is SetExifData -> owner.detector?.setMetricsSink(value.exifData)
            is SetFocalLength -> owner.detector?.setProgress(value.focalLength)
            else -> {}
        }
    }
}
