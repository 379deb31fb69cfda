package com.jallelor.sdk.flow

import com.jallelor.sdk.analysis.AnalysisResult
import com.jallelor.sdk.camera.CameraController
import com.jallelor.sdk.camera.FrameSourceControl
import com.jallelor.sdk.event.EventFlow
import com.jallelor.sdk.view.CaptureView
import com.tinder.StateMachine
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow

class FrameProcessor internal constructor(private val settings: FrameSourceControl,
                              private val cameraController: CameraController,
                              private val maxRetries: Int) : BaseFrameProcessor() {

    private val eventFlow = EventFlow()
    private val commandFlow = MutableSharedFlow<UICommand.CMReq>()
    private val progressFlow = MutableSharedFlow<UICommand.CMReq>()
    private val counter = AtomicInteger()

    private lateinit var activeTask: CaptureView

    /**
     * The machine starts in IdleState.
     */
    private val stateMachine = StateMachine.create<FlowPhase, FlashMode, SideEffect> {
        initialState(FlowPhase.IdleState)
    }

    private var currentSession: AnalysisResult? = null

    /**
     * Returns the retry limit fixed at construction.
     */
    override fun limit(): Int {
        return maxRetries
    }

    override fun doStop() {
        // activeTask is lateinit, so calling doStop before it is assigned throws
        // UninitializedPropertyAccessException; the view is released before the frame source and
        // camera are stopped.
        activeTask.release()
        settings.stop()
        cameraController.stop()
    }

    private fun resetState() {
        stateMachine.transition(FlashMode.FlashOff)
    }

    companion object

    /**
     * States of the processing state machine.
     */
    sealed class FlowPhase {

        object IdleState : FlowPhase()

        object PhaseExit : FlowPhase()

        /**
         * Uses the runtime subclass name, so IdleState prints as "GPAState [IdleState]".
         */
        override fun toString(): String = "GPAState [${javaClass.simpleName}]"
    }

    /**
     * Events fed to the processing state machine.
     */
    sealed class FlashMode {

        object FlashOff : FlashMode()
    }
}
