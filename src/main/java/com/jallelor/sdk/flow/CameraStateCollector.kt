/*
 * Routes each exposure result to the preview scope: lock state, pending and unknown results become
 * presenter callbacks, while a lighting error is wrapped in a CameraException built from the
 * scope's error message and emitted as an error event on the scope's flow.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.core.exception.CameraException
import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.frame.ExposureResult
import kotlinx.coroutines.flow.FlowCollector

internal class CameraStateCollector(private val controller: CameraPreviewScope) : FlowCollector<ExposureResult> {
    override suspend fun emit(value: ExposureResult) {
        when (value) {
            is ExposureResult.ExposureLocked -> {
                controller.presenter.onExposureLocked(value.locked)
            }
            is ExposureResult.LightingError -> {
                controller.flow.emit(CameraEvent.ErrorEvent(CameraException(controller.errorMessage, value.throwable)))
            }
            is ExposureResult.Pending -> {
                controller.presenter.onPending()
            }
            is ExposureResult.Unknown -> {
                // Unknown results put the presenter back into its idle state rather than being
                // dropped.
                controller.presenter.onIdle()
            }
        }
    }
}
