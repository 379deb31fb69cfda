package com.jallelor.sdk.core.preview

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.jallelor.sdk.ViewStates.AnimationPhase
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.face.model.FaceFeature

/** Hears what the LA scan's analyser ([com.jallelor.sdk.core.PreviewFrame]) finds in each frame. */
interface PreviewFrameListener {
    /** The frame, its face and its phase, at [stage] of [stages] of the scan at [fps]: returns the phase to show. */
    fun analyzeFrame(cameraSession: CameraSession, bitmap: Bitmap, face: FaceFeature?, faceRect: RectF, previousPhase: AnimationPhase, stage: Int, stages: Int, fps: Int): AnimationPhase

    /** The scan has come to [stage] of [stages]. */
    fun onPointUpdate(stage: Double, stages: Double)

    /** The debug rectangles: the face, its crop, the output and the full frame. */
    fun emitRects(previewRect: Rect?, cameraRect: Rect?, outputRect: Rect?, fullFrameRect: Rect?)

    /** The face's crop, in frame pixels and normalised to the frame. */
    fun emitFaceRegion(region: Rect, rect: RectF)
}
