package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashMode
import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import com.jallelor.sdk.flow.FrameProcessor2.FlowPhase
import com.tinder.StateMachine

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class StateGraphConfigurer(
    private val owner: FrameProcessor2
) : Function1<StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>, Unit> {

    /**
     * Registers IdleState handlers for three event types; other events get no transition from this
     * state here.
     */
    override fun invoke(stateBuilder: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>) = with(stateBuilder) {
        on(StateMachine.Matcher.any(FlashMode.UiPhaseName::class.java), UiPhaseNameTransition(stateBuilder))
        on(StateMachine.Matcher.any(FlashMode.NewFrame::class.java), NewFrameTransition(stateBuilder))
        // Only this handler takes the owner, since its outcome depends on flow and task status.
        on(StateMachine.Matcher.any(FlashMode.FlashOff::class.java), StateTransitionResolver(owner, stateBuilder))
    }
}
