/*
 * Stores each received encoder name in the controller's debug slot for the encoder key, then
 * triggers a debug emit.
 */
package com.jallelor.sdk.flow

internal class EncoderTypeCollector(private val cameraInfo: CameraController) : suspend (String) -> Unit {
    override suspend fun invoke(encoder: String) {
        cameraInfo.debugInfo[CameraController.CameraInfoKey.ENCODER.ordinal] = "Encoder: $encoder"
        cameraInfo.emitDebug("encoderType")
    }
}
