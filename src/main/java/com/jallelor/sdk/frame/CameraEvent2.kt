package com.jallelor.sdk.frame

import com.jallelor.sdk.core.exception.JalleLorException

/** What the camera reports to the session: only its errors move the session. */
sealed class CameraEvent2 {
    class ErrorEvent(val exception: JalleLorException) : CameraEvent2()
}
