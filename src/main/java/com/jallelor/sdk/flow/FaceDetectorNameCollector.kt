/*
 * Writes each received face detector name into the controller's debug slot for its key, then
 * emits.
 */
package com.jallelor.sdk.flow

internal class FaceDetectorNameCollector(private val cameraInfo: CameraController) : suspend (String?) -> Unit {
    override suspend fun invoke(name: String?) {
        // A null name still overwrites the slot, shown as N/A.
        val detector = name ?: "N/A"
        cameraInfo.debugInfo[CameraController.CameraInfoKey.FACE_DETECTOR_NAME.ordinal] = "Face detector: $detector"
        cameraInfo.emitDebug("faceDetectorName")
    }
}
