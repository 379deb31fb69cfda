package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.state.CaptureState
import kotlinx.coroutines.flow.MutableSharedFlow

class FrameProcessor2(
    private val frameAnalyzer: FrameAnalyzer
) : BaseFrameProcessor() {
    private val captureState = CaptureState()

    private val frameFlow = frameAnalyzer.result
    /**
     * No replay or buffer, so emit waits for every current collector, and a value emitted with no
     * collectors is lost.
     */
    private val countdownFlow = MutableSharedFlow<String>()

    // Emits the analyzer's current message, if any, while the capture state allows it.
    private suspend fun emitSetting() {
        if (captureState.fairPlay) {
            frameAnalyzer.message?.let { countdownFlow.emit(it) }
        }
    }
}
