/*
 * Records the camera in the controller's debug info, then emits a debug message.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.flow.CameraController.CameraInfoKey

private suspend fun CameraController.invokeWithCamera(camera: Camera2?) {
    // A null camera is stored as "Camera: N/A".
    debugInfo[CameraInfoKey.CAMERA_SDK.ordinal] = "Camera: ${camera ?: "N/A"}"
    emitDebug("cameraSDK $camera")
}
