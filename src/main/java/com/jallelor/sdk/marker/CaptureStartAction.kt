package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels.CaptureStep

internal class CaptureStartAction(
    private val owner: PreviewController,
    private val source: CaptureStep,
) {
    suspend operator fun invoke() {
        val borderBlur = owner.blurView
        val blurMode = source.blurMode()
        // Both values are read here and read again when the animation starts.
        source.blurIn()
        source.blurOut()
        // Sets the blur mode on the view before the animation starts, so animation runs in it.
        borderBlur.setBlurMode(blurMode)
        owner.animator.animate(source.blurIn(), source.blurOut())
    }
}
