package com.jallelor.sdk.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import com.jallelor.sdk.ViewStates.AnimationPhase
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.core.preview.PreviewFrameListener
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.new_.ScanScheduler

/**
 * The LA scan's analyser for one camera and screen orientation: it places the face of each frame
 * (too far under a third of the frame's width, too close over seven tenths), starts the scan's
 * schedule once the face is ready, and tells [listener] the face's crop, the scan's stage and the
 * frame with its phase.
 */
class PreviewFrame(
    context: Context,
    private val camera: CameraFrame,
    private val frameSize: Size,
    private var viewSize: Size,
    private val scheduler: ScanScheduler?,
    private val listener: PreviewFrameListener,
    private val orientation: Orientation,
) {
    /** How many frames the scan sends the encoder, its best of each stage; the last is the final one. */
    val cameraIndex: Int = scheduler?.stages ?: 1

    private var phase = AnimationPhase.NO_FACE

    fun setSize(size: Size?) {
        if (size != null) viewSize = size
    }

    /** What the server is told of the camera the scan runs on. */
    fun previewState(): Packet = Packet.CameraSettings(camera.lens, orientation.degrees)

    fun currentResult(): AnimationPhase = phase

    fun extractFeature(session: CameraSession, bitmap: Bitmap, face: FaceFeature?, frame: Rect): AnimationPhase {
        val bounds = face?.bounds ?: RectF(frame)
        val share = bounds.width() / frame.width()
        val found = when {
            face == null -> AnimationPhase.NO_FACE
            share < 1f / 3 -> AnimationPhase.TOO_FAR
            share > 0.7f -> AnimationPhase.TOO_CLOSE
            else -> AnimationPhase.READY
        }
        if (found == AnimationPhase.READY) scheduler?.start()
        if (face != null) {
            val crop = Rect().also { bounds.roundOut(it) }
            val scaleX = viewSize.width.toFloat() / frameSize.width
            val scaleY = viewSize.height.toFloat() / frameSize.height
            val onScreen = Rect((crop.left * scaleX).toInt(), (crop.top * scaleY).toInt(), (crop.right * scaleX).toInt(), (crop.bottom * scaleY).toInt())
            listener.emitFaceRegion(crop, RectF(bounds.left / frame.width(), bounds.top / frame.height(), bounds.right / frame.width(), bounds.bottom / frame.height()))
            listener.emitRects(onScreen, crop, Rect(0, 0, viewSize.width, viewSize.height), frame)
        }
        val stages = scheduler?.stages ?: 1
        val stage = scheduler?.stage() ?: 0
        listener.onPointUpdate(stages.toDouble(), stage.toDouble())
        phase = listener.analyzeFrame(session, bitmap, face, bounds, found, stage, stages, scheduler?.getFrameRate() ?: 0)
        return phase
    }
}
