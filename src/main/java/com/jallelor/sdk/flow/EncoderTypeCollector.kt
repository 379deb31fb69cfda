package com.jallelor.sdk.flow

internal class EncoderTypeCollector(private val cameraInfo: CameraInfo) : suspend (String) -> Unit {
    override suspend fun invoke(encoder: String) {
        // Slot index is the enum ordinal; reordering CameraInfoKey shifts it.
        cameraInfo.information[CameraInfo.CameraInfoKey.ENCODER.ordinal] = "Encoder: $encoder"
        cameraInfo.saveSetting("encoderType")
    }
}
