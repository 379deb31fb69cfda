/*
 * Drains a face-frame flow into a collector that updates the shared controller's state.
 */
package com.jallelor.sdk.capture

import com.jallelor.sdk.flow.FaceCaptureController
import com.jallelor.sdk.flow.FaceFrame
import kotlinx.coroutines.flow.Flow

internal class CollectFaceFrames(private val flow: Flow<FaceFrame>, private val controller: FaceCaptureController, private val flag: Boolean) {

    public suspend fun run() {
        // Suspends until the flow completes, and each frame passes through emit.
        flow.collect(FaceStateCollector(controller, flag))
    }
}
