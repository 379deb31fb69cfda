package com.jallelor.sdk.flow

import android.graphics.Bitmap
import com.jallelor.sdk.capture.CaptureState
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.FrameSource
import com.jallelor.sdk.utils.DoubleUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

// Reads the current quality score and bitmap, emits the score when it changes,
// and publishes the bitmap while capture runs.
class FrameProcessor2(
    // region Dependencies
    private val frameSource: FrameSource,
    private val qualityFlow: MutableSharedFlow<Any>,
    private val bitmapFlow: MutableStateFlow<Bitmap?>,
    private val captureState: CaptureState
    // endregion
) : CaptureBase() {

    // region Data
    private var lastQualityScore: Double? = null
    // endregion

    // region Frame Pipeline Functions
    private suspend fun processFrame() {
        val score = frameSource.qualityScore()
        // Only emit a new sample when the score has changed since the last one
        if (!DoubleUtils.areEqual(lastQualityScore, score)) {
            qualityFlow.emit(CaptureModels.SessionEvent.FrameSample(score))
            // Updated only after emit returns, so a failed or cancelled emit leaves the old score
            // and the next frame retries.
            lastQualityScore = score
        }

        // Quality samples are emitted before this check, so they keep flowing while capture is
        // stopped; only the bitmap is gated.
        if (!captureState.isCapturing()) {
            return
        }

        // Sent on every capturing frame, even when the score is unchanged.
        bitmapFlow.emit(frameSource.latestBitmap())
    }
    // endregion
}
