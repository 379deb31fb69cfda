package com.jallelor.sdk.components

import android.util.Size
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.utils.FlowPayload

/** Camera telemetry: the frame times, the camera API in use and its output sizes. */
interface CameraSource {
    val frameRate: Float

    suspend fun emitFrame(payload: FlowPayload)

    fun configure(camera: Camera2)

    fun setPreviewSizes(sizes: List<Size>)

    fun getMeasurement(): FlowPayload
}
