/*
 * Routes a terminal marker event to the preview controller when invoked; any other event type is
 * ignored.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.TerminalMarkers

internal class ControllerEventHandler(private val event: TerminalMarkers, private val controller: PreviewController) {
    suspend operator fun invoke() {
        // Failed sends true through resultFlow, while Done stops capture instead.
        when (event) {
            is TerminalMarkers.Failed -> controller.resultFlow.emit(true)
            is TerminalMarkers.Done -> controller.stopCapture()
            else -> {}
        }
    }
}
