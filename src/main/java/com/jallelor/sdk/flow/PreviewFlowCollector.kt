/*
 * Builds a PreviewFrame for each size and orientation pair it collects, installs it as the owner's
 * faceDetector, and then emits its preview state into the flow from CaptureBase.getFrames(owner).
 */
package com.jallelor.sdk.flow

import android.util.DisplayMetrics
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.core.PreviewFrame
import com.jallelor.sdk.new_.SessionSettings
import kotlinx.coroutines.flow.FlowCollector

internal class PreviewFlowCollector(
    private val owner: OrientationOwner,
    private val cameraSource: CameraFrame,
    private val frameConfig: SessionSettings
) : FlowCollector<Pair<Size, Orientation>> {

    override suspend fun emit(value: Pair<Size, Orientation>) {
        // Without a known preview size, fall back to the full display size.
        val size: Size = owner.previewSize ?: run {
            val displayMetrics: DisplayMetrics = owner.context.resources.displayMetrics
            // The display's current pixel dimensions are used as given, so a 1080 by 2400 display
            // yields Size(1080, 2400).
            Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
        val previewFrame = PreviewFrame(
            owner.context,
            cameraSource,
            value.first,
            size,
            frameConfig.scheduler,
            owner.uiHandler,
            value.second
        )
        // Assigned before the emit, so the owner already holds this frame when its state goes
        // downstream.
        owner.faceDetector = previewFrame
        CaptureBase.getFrames(owner).emit(previewFrame.previewState())
    }
}
