/*
 * Pushes one blur state to the owner's state sink on each emit call: an active blur carrying the
 * four rectangles while the face tracker is tracking, otherwise an inactive blur.
 */
package com.jallelor.sdk.flow

import android.graphics.Rect
import com.jallelor.sdk.frame.BlurModels

internal class BlurEmitter(
    private val owner: OrientationOwner,
    private val targetRect: Rect,
    private val prevRect: Rect,
    private val outerRect: Rect,
    private val windowRect: Rect
) {
    suspend fun emit() {
        val sink = owner.stateSink
        val next = if (owner.faceTracker.isTracking()) {
            BlurModels.Blur.Active(
                targetRect = targetRect,
                prevRect = prevRect,
                outerRect = outerRect,
                windowRect = windowRect
            )
        } else {
            // Inactive carries no rectangles, so the four rectangles passed in are left out of
            // this state.
            BlurModels.Blur.Inactive
        }
        sink.emit(next)
    }
}
