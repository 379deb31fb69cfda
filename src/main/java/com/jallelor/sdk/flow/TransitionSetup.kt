/*
 * Defines how a Tinder StateMachine graph handles events while in the PhaseExit and IdleState
 * phases. TransitionSetup receives the PhaseExit state builder and binds FlashEvent and NewFrame
 * events to handler objects. Each handler keeps the builder it was created with, because
 * dontTransition is a member of that builder and can only be called inside with(state). None of
 * the handlers change the phase; each one maps its event to a FlashUtil side effect.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashMode
import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import com.jallelor.sdk.flow.FrameProcessor2.FlowPhase
import com.tinder.StateMachine

/**
 * Implementing the builder-receiving function type lets this object serve directly as a state
 * definition block.
 */
internal object TransitionSetup : (StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.PhaseExit>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.PhaseExit>) = registerTransitions(builder)

    private fun registerTransitions(builder: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.PhaseExit>) {
        with(builder) {
            // The type argument chooses the event class, and the handler receives the builder so
            // that it can call dontTransition later.
            on<FlashMode.FlashEvent>(TransitionOnIf(this))
            on<FlashMode.NewFrame>(TransitionOnNew(this))
        }
    }
}

// Each transition keeps the current state and only emits a side effect.
internal class TransitionOnIf(private val state: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.PhaseExit>) : (FlowPhase.PhaseExit, FlashMode.FlashEvent) -> StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil> {
    override fun invoke(phaseExit: FlowPhase.PhaseExit, flashEvent: FlashMode.FlashEvent) = transitionOnIf(phaseExit, flashEvent)
    /**
     * The whole FlashEvent is wrapped rather than a single field, so the side effect carries every
     * property of the event.
     */
    private fun transitionOnIf(phaseExit: FlowPhase.PhaseExit, flashEvent: FlashMode.FlashEvent) = with(state) { phaseExit.dontTransition(FlashUtil.FlashWithColor(flashEvent)) }
}

internal class TransitionOnNew(private val state: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.PhaseExit>) : (FlowPhase.PhaseExit, FlashMode.NewFrame) -> StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil>  {
    override fun invoke(phaseExit: FlowPhase.PhaseExit, newFrame: FlashMode.NewFrame) = transitionOnNew(phaseExit, newFrame)
    /**
     * In PhaseExit a NewFrame is routed to FlashingFrameProcess, while TransitionOnNewNew sends
     * the same event to CannyFrameProcess in IdleState.
     */
    private fun transitionOnNew(phaseExit: FlowPhase.PhaseExit, newFrame: FlashMode.NewFrame) = with(state) { phaseExit.dontTransition(FlashUtil.FlashingFrameProcess(newFrame.frame)) }
}

/**
 * The builder is typed to IdleState, so dontTransition keeps the machine in IdleState.
 */
internal class TransitionOnInt(private val state: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>) : (FlowPhase.IdleState, FlashMode.NewCannyUI) -> StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil> {
    override fun invoke(idleState: FlowPhase.IdleState, cannyUi: FlashMode.NewCannyUI) = transitionOnInt(idleState, cannyUi)

    /**
     * Only gpaViewState is taken from the event and forwarded as SendView.
     */
    private fun transitionOnInt(idleState: FlowPhase.IdleState, cannyUi: FlashMode.NewCannyUI) =
        with(state) { idleState.dontTransition(FlashUtil.SendView(cannyUi.gpaViewState)) }
}

internal class TransitionOnNewNew(private val state: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>) : (FlowPhase.IdleState, FlashMode.NewFrame) -> StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil>  {
    override fun invoke(idleState: FlowPhase.IdleState, newFrame: FlashMode.NewFrame) = transitionOnNewNew(idleState, newFrame)
    private fun transitionOnNewNew(idleState: FlowPhase.IdleState, newFrame: FlashMode.NewFrame) = with(state) { idleState.dontTransition(FlashUtil.CannyFrameProcess(newFrame.frame)) }
}
