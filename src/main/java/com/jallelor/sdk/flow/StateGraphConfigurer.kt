/*
 * Defines the idle phase's rules in the Tinder state machine graph. It runs as that state's
 * definition block, matches three FlashMode event classes and sends each to its own handler,
 * passing along the same builder.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashMode
import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import com.jallelor.sdk.flow.FrameProcessor2.FlowPhase
import com.tinder.StateMachine

import kotlin.Unit

internal class StateGraphConfigurer(
    private val owner: FrameProcessor2
) : Function1<StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>, Unit> {

    override fun invoke(stateBuilder: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>) = with(stateBuilder) {
        on(StateMachine.Matcher.any(FlashMode.NewCannyUI::class.java), TransitionOnInt(stateBuilder))
        on(StateMachine.Matcher.any(FlashMode.NewFrame::class.java), TransitionOnNewNew(stateBuilder))
        // FlashOff also gets the owner, because deciding whether to exit depends on its flow and
        // task state.
        on(StateMachine.Matcher.any(FlashMode.FlashOff::class.java), StateTransitionResolver(owner, stateBuilder))
    }
}
