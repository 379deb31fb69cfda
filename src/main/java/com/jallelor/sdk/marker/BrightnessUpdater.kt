/*
 * Turns one session event into a single action on the preview host: notify its listener, advance
 * its step, close it, or set its window brightness.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.utils.setBrightness

internal class BrightnessUpdater(
    private val state: CaptureModels.SessionEvent,
    private val host: PreviewController
) {
    fun update() {
        // Unlisted event kinds, and a Brightness event whose level is null, do nothing.
        when (state) {
            is CaptureModels.SessionEvent.Closed -> PreviewController.listener(host).onClosed()
            is CaptureModels.SessionEvent.Opened -> PreviewController.updateState(host, PreviewController.Step.GPA_SUPPLEMENTARY_FRAME)
            is CaptureModels.SessionEvent.Ended -> PreviewController.close(host)
            is CaptureModels.SessionEvent.Brightness -> state.level?.let { host.window.setBrightness(it.toDouble().toFloat()) }
            else -> {}
        }
    }
}
