/*
 * Sends a camera failure as an ErrorEvent on the source scope's error stream.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.core.exception.CameraException
import com.jallelor.sdk.capture.CameraEvent.ErrorEvent

internal class CameraErrorEmitter(
    private val source: CameraPreviewScope,
    private val failure: Exception,
) {

    suspend fun emit() {
        // A CameraException is sent as is; any other failure is wrapped in a new CameraException
        // that carries the scope's error message and keeps the original as its cause.
        CameraPreviewScope.errorEvents(source).emit(
            ErrorEvent(
                when (failure) {
                    is CameraException -> failure
                    else -> CameraException(CameraPreviewScope.errorMessage(source), failure)
                }
            )
        )
    }

}
