/*
 * Sends one exposure-lock flag, fixed at construction, as an ExposureLockChanged event into the
 * preview scope's event flow.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.capture.CameraEvent

internal class FlowEmitterWithFlag(
    private val flowSource: CameraPreviewScope,
    private val enabled: Boolean
) {

    suspend fun emit() {
        flowSource.eventFlow.emit(CameraEvent.ExposureLockChanged(enabled))
    }
}
