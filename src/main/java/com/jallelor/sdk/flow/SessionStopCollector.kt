package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.MeteringAreaEvent
import kotlinx.coroutines.flow.FlowCollector

// The LA scan's best frames (FaceCaptureController's results): each stops the capture's time
// limit and, once the scan's detector is there, goes to the encoder, its face to the camera's
// metering and its state to the screen, then the next frames are waited for.
internal class SessionStopCollector(
      private val owner: OrientationOwner
) : FlowCollector<FaceFrame> {

      override suspend fun emit(frame: FaceFrame) {
            // Runs before the detector check, so every frame stops the time limit, whether or not
            // a detector is present.
            owner.captureTimer().stop()

            val fd = owner.faceDetector ?: return

            owner.faceEventSink.emit(
                  Command.SendFrame(
                        cameraFrame     = frame.camera,
                        isSupplementary = false,
                        frameCount      = fd.cameraIndex
                  )
            )
            owner.cameraSink.emit(MeteringAreaEvent(rect = frame.bounds))
            owner.stateSink.emit(BlurModels.State.Idle(frame.mirrored))

            // The wait reuses the frame count sent above, and starts only after all three sinks
            // have emitted.
            owner.awaitNext(frame.camera, fd.cameraIndex)
      }
}
