/*
 * Turns one BlurModels.State into side effects on a PreviewController: starting or preparing the
 * scan, setting the step, switching the frame mode and showing or hiding the debug overlay. Each
 * run call handles a single state, and states not matched by a branch do nothing. A missing frame
 * or binding throws UninitializedPropertyAccessException, so the controller must have them set
 * before those states arrive.
 */
package com.jallelor.sdk.marker

import android.view.View
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.result.FrameResult

internal class StateSeed(private val state: BlurModels.State, private val controller: PreviewController) {
    fun run() {
        when (state) {
            is BlurModels.State.Idle -> {
                when (state.isFinished()) {
                    false -> {
                        controller.startScan()
                        controller.setStep(PreviewController.Step.LIVENESS_SCAN)
                    }

                    true -> {
                        // Primary frame
                        controller.prepare()
                        controller.setStep(PreviewController.Step.LIVENESS_FINISH)
                        (controller.getFrame() ?: throw UninitializedPropertyAccessException(""))
                            .setMode(FrameResult.Mode.PRIMARY)
                    }
                }
            }
            is BlurModels.State.Ready -> {
                (controller.getBinding() ?: throw UninitializedPropertyAccessException(""))
                    .livenessDebugOverlay.apply {
                        // The overlay becomes visible and gets all four rects before redraw, so it
                        // draws this state's rects; the Busy branch hides it again.
                        visibility = View.VISIBLE
                        setGreenRect(state.greenRect); setRedRect(state.redRect)
                        setBlueRect(state.blueRect); setMagentaRect(state.magentaRect)
                        redraw()
                    }
            }
            is BlurModels.State.Busy -> {
                (controller.getBinding() ?: throw UninitializedPropertyAccessException(""))
                    .livenessDebugOverlay.visibility = View.GONE
            }
            is BlurModels.State.Finished -> {
                // Secondary frame
                (controller.getFrame() ?: throw UninitializedPropertyAccessException(""))
                    .setMode(FrameResult.Mode.SECONDARY)
            }
            is BlurModels.State.Paused -> {
                // Paused changes only the step, so the frame mode and overlay stay as last set.
                controller.setStep(PreviewController.Step.LIVENESS_SUPPLEMENTARY_FRAME)
            }
            else -> {}
        }
    }
}
