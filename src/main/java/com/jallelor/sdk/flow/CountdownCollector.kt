package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.CaptureModels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** When the capture screen's countdown is over, the processor tries its flash after [RestartDelay]. */
internal class CountdownCollector(
    private val processor: FrameProcessor2,
    private val scope: CoroutineScope,
) : FlowCollector<CaptureModels.CountdownEvent> {
    override suspend fun emit(value: CaptureModels.CountdownEvent) {
        if (value == CaptureModels.CountdownEvent.COUNTDOWN_COMPLETE) {
            processor.flowState.finish()
            scope.launch(block = RestartDelay(processor))
        }
    }
}
