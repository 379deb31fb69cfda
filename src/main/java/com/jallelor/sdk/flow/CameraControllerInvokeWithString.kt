/*
 * Stores lighting-detector debug text in its debug-info slot, then emits a fixed debug message.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.CameraController.CameraInfoKey

private suspend fun CameraController.invokeWithString(lightingDetectorDebug:String) {
    debugInfo[CameraInfoKey.LIGHTING_DETECTOR.ordinal] = lightingDetectorDebug
    emitDebug("lightingDetectorDebug")
}
