package com.jallelor.sdk.capture

import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.core.exception.CameraException

/** What the camera scope reports: a failure, or a frame. */
sealed class CameraEvent {
    class ErrorEvent(val exception: CameraException) : CameraEvent()

    class SessionEvent(val session: CameraSession?) : CameraEvent()
}
