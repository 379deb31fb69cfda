/*
 * Publishes an ExposureLocked result with the given lock flag on the capture session's error flow.
 */
package com.jallelor.sdk.capture

import com.jallelor.sdk.flow.CaptureSession
import com.jallelor.sdk.frame.ExposureResult.ExposureLocked

internal class EmitExposureLocked(private val session: CaptureSession, private val locked: Boolean) {

    public suspend fun run() {
        session.errorFlow.emit(ExposureLocked(locked))
    }
}
