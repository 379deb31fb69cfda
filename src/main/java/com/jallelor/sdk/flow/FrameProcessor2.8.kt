package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.capture.FrameAnalyzerData
import com.jallelor.sdk.capture.FrameMetrics
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.utils.CoroutineUtils
import com.jallelor.sdk.view.CaptureView
import com.tinder.StateMachine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FrameProcessor2: CaptureBase() {

    companion object

    private val settings: FrameAnalyzer
    private val stateFlow: MutableStateFlow<StateMessage>
    private val commandFlow: MutableSharedFlow<CaptureModels.SessionEvent>
    private val eventFlow: MutableSharedFlow<Command>
    private val stateMachine: StateMachine<State, Action, Effect>
    private lateinit var activeTask: CaptureView

    override suspend fun processCameraState(state: CameraSession) {
        // Frames that arrive once the job is no longer active are dropped instead of being fed to
        // the state machine.
        if (!getJob().isActive) return
        stateMachine.transition(Action.NewFrame(state))
    }

    private suspend fun emitCameraEvents(state: CameraSession) {
        // When options are disabled, neither the Ready event nor the frame command is emitted.
        if (!getOptions().isEnabled()) return
        CoroutineUtils.trace(this)
        commandFlow.emit(CaptureModels.SessionEvent.Ready)
        // activeTask is lateinit, so this throws if it has not been assigned yet.
        eventFlow.emit(Command.SendFrame(state, true, activeTask.getOrientation()))
    }

    private fun launchSession(extra: String?, metrics: FrameMetrics) {
        // The timestamp is taken here, before the launched coroutine emits the packet.
        FrameAnalyzerData(metrics, System.currentTimeMillis(), extra, settings.getscore())
            .let { data -> launch { getFrames(this@FrameProcessor2).emit(Packet.SendLuxData(data)) } }
    }

}
