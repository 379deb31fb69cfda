/*
 * Runs one progress step for a capture frame: it looks up the phase colour, works out fractional
 * progress, refreshes the active task from tracker and capture state values, then sends a flash
 * event to the processor's state machine.
 */
package com.jallelor.sdk.flow

import androidx.core.content.ContextCompat
import com.jallelor.sdk.capture.Phase
import kotlinx.coroutines.CoroutineScope

internal class ProgressNotifier(
    private val processor: FrameProcessor2,
    private val session: Phase,
    private val frame: Int,
    private val maxFrames: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val color = ContextCompat.getColor(processor.appContext, session.colorRes())
        // Frame is zero-based, so frame 3 of a 10-step task gives (3 + 1) / 10 = 0.4.
        val progress = (frame + 1) * 1f / processor.activeTask.stepCount()
        processor.activeTask.update(processor.captureTracker().value(), processor.captureState.value())
        processor.stateMachine.transition(
            FrameProcessor2.FlashMode.FlashEvent(
                color = color,
                progress = progress,
                timeoutMs = maxFrames.toLong(),
                // intense once 80% of the frames have been reached
                intense = frame >= processor.activeTask.stepCount() * 0.8
            )
        )
    }
}
