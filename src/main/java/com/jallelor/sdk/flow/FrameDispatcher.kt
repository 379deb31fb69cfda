/*
 * Relays camera preview callbacks to an OrientationOwner. Each analyzed frame goes synchronously
 * to the owner's recorder, which returns the next AnimationPhase. Rect, face-region and point
 * updates are emitted from coroutines launched on the owner, so they run after the callback
 * returns.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.core.preview.PreviewFrameListener
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.CropRect
import com.jallelor.sdk.frame.state.events.Enabled
import com.jallelor.sdk.frame.state.events.Reset
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.ViewStates.AnimationPhase
import kotlinx.coroutines.launch

class FrameDispatcher(
    private val owner: OrientationOwner,
    private val session: SessionSettings
) : PreviewFrameListener {

    override fun analyzeFrame(
        cameraSession: CameraSession,
        bitmap: Bitmap,
        face: FaceFeature?,
        faceRect: RectF,
        previousPhase: AnimationPhase,
        cameraWidth: Int,
        cameraHeight: Int,
        rotation: Int
    ): AnimationPhase {
        // Capture counts as active if either the tracker is ready or the scheduler is running;
        // session.scheduler must be set before frames arrive, since the !! here and below throws
        // otherwise.
        val isCapturing = owner.faceTracker.isReady() || session.scheduler!!.isRunning()
        return owner.recorder.processFrame(
            cameraSession,
            bitmap,
            face,
            faceRect,
            previousPhase,
            cameraWidth,
            cameraHeight,
            rotation,
            isCapturing,
            session.scheduler!!.getFrameRate()
        )
    }

    override fun onPointUpdate(x: Double, y: Double) {
        emitPoint(x, y)
    }

    override fun emitRects(
        previewRect: Rect?,
        cameraRect: Rect?,
        outputRect: Rect?,
        fullFrameRect: Rect?
    ) {
        owner.launch {
            // The four rects are unwrapped inside the coroutine, so a null one throws there rather
            // than in this callback.
            BlurEmitter(owner, previewRect!!, cameraRect!!, outputRect!!, fullFrameRect!!).emit()
        }
    }

    override fun emitFaceRegion(region: Rect, rect: RectF) {
        owner.launch {
            // Sends the crop rect before disabling state, and sends Reset only while the tracker
            // reports tracking.
            owner.orientationSink.emit(CropRect(region, rect))
            owner.stateSink.emit(Enabled(false))
            if (owner.faceTracker.isTracking()) owner.stateSink.emit(Reset)
        }
    }

    private fun emitPoint(x: Double, y: Double) {
        // EmitPointLambda receives y before x.
        owner.launch(block = EmitPointLambda(owner, y, x))
    }
}
