/*
 * Sends one camera-parameter sample, fixed at construction, as a SetExifData event into the
 * preview scope's event flow; each emit call resends it.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.CameraParams as CameraFrameInfo
import com.jallelor.sdk.capture.CameraEvent

internal class FlowEmitterWithSample(
    private val flowSource: CameraPreviewScope,
    private val sample: CameraFrameInfo
) {

    suspend fun emit() {
        flowSource.eventFlow.emit(CameraEvent.SetExifData(sample))
    }
}
