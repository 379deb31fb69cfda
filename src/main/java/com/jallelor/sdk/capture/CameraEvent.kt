package com.jallelor.sdk.capture

import com.jallelor.sdk.cameray.CameraParams
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.core.exception.CameraException

/** What the camera scope reports: a failure, a frame, or what the face analysis needs of the camera. */
sealed class CameraEvent {
    class ErrorEvent(val exception: CameraException) : CameraEvent()

    class SessionEvent(val session: CameraSession?) : CameraEvent()

    class ExposureLockChanged(val isLocked: Boolean) : CameraEvent()

    class SetExifData(val exifData: CameraParams) : CameraEvent()

    class SetFocalLength(val focalLength: Float) : CameraEvent()
}
