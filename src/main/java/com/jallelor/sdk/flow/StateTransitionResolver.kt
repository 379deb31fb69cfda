/*
 * Decides how the idle phase reacts to FlashOff. It checks the owner's flow state and active task,
 * then either moves to PhaseExit with the Idle side effect or stays in the current state.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashMode
import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import com.jallelor.sdk.flow.FrameProcessor2.FlowPhase
import com.tinder.StateMachine


internal class StateTransitionResolver(
    private val owner: FrameProcessor2,
    private val stateBuilder: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>.StateDefinitionBuilder<FlowPhase.IdleState>
) : Function2<FlowPhase.IdleState, FlashMode.FlashOff, StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil>> {

    override fun invoke(
        phaseState: FlowPhase.IdleState,
        flashMode: FlashMode.FlashOff
    ): StateMachine.Graph.State.TransitionTo<FlowPhase, FlashUtil> {
        // Leave the phase once the flow is finished or the active task is done; otherwise stay put.
        return with(stateBuilder) {
            // A null activeTask counts as not done, so with no task only a finished flow leads to
            // exit.
            if (owner.flowState.isFinished() || owner.activeTask?.isDone() == true) {
                phaseState.transitionTo(FlowPhase.PhaseExit, FlashUtil.Idle)
            } else {
                phaseState.dontTransition()
            }
        }
    }
}
