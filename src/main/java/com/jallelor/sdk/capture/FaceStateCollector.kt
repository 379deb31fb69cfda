/*
 * Applies each face frame to a shared controller. It records the frame's serial and a status code,
 * then completes, processes or skips the frame depending on its quality and a frozen check.
 */
package com.jallelor.sdk.capture

import com.jallelor.sdk.flow.FaceCaptureController
import com.jallelor.sdk.flow.FaceFrame
import kotlinx.coroutines.flow.FlowCollector

public class FaceStateCollector(private val controller: FaceCaptureController, private val flag: Boolean) : FlowCollector<FaceFrame> {
    override suspend fun emit(frame: FaceFrame) {
        controller.lastFrameId = frame.serial
        // The status is faceState minus the serial just stored, so faceState 10 and serial 7 give
        // 3.
        controller.statusCode.set(controller.faceState.get() - controller.lastFrameId)
        // Frozen at maxFrames unless orientation reaches maxFrames, the deadline hasn't passed and
        // flag is set.
        val isFrozen = controller.currentState == controller.maxFrames &&
            !(frame.orientation >= controller.maxFrames && controller.deadlineNanos >= System.nanoTime() && flag)
        // Checked first, so quality 1 completes even when frozen.
        if (frame.quality == 1) {
            controller.completion(frame)
        } else if (!isFrozen) {
            controller.processFrame(frame)
        } else {
            // Neither accepted nor processed; the frame's values are only read.
            frame.orientation
            frame.quality
        }
    }
}
