package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.MeteringAreaEvent
import kotlinx.coroutines.flow.FlowCollector

// Stops the session controller for each incoming frame. When a face detector is
// present, sends the frame on the face-event, camera and state flows, then starts
// capture with the detector's camera index.
internal class SessionStopCollector(
      private val owner: OrientationOwner
) : FlowCollector<FaceFrame> {

      override suspend fun emit(frame: FaceFrame) {
            // Runs before the detector check, so every frame stops the controller, whether or not
            // a detector is present.
            owner.sessionController.stop()

            val fd = owner.faceDetector ?: return

            owner.faceEventSink.emit(
                  Command.SendFrame(
                        frame          = frame.camera,
                        success        = false,
                        cameraRotation = fd.cameraIndex
                  )
            )
            owner.cameraSink.emit(MeteringAreaEvent(rect = frame.bounds))
            owner.stateSink.emit(BlurModels.MirrorState(mirrored = frame.mirrored))

            // Rotation reuses the cameraIndex sent above, and capture starts only after all three
            // sinks have emitted.
            owner.startCapture(camera = frame.camera, rotation = fd.cameraIndex)
      }
}
