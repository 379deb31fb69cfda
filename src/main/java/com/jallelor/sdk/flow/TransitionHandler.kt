/*
 * Listens to every state machine transition and drops invalid ones. For a valid transition, it
 * launches a TransitionCoroutine on owner with the side effect, and that coroutine picks the owner
 * handler.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashMode
import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import com.jallelor.sdk.flow.FrameProcessor2.FlowPhase
import com.jallelor.sdk.utils.CoroutineUtils
import com.tinder.StateMachine
import java.util.Objects
import kotlinx.coroutines.launch

/**
 * Listener for state machine transitions; valid transitions get their side effect
 * handled in a coroutine of [owner].
 */
internal class TransitionHandler(
    private val stateMachine: StateMachine.GraphBuilder<FlowPhase, FlashMode, FlashUtil>,
    private val owner: FrameProcessor2
) : (StateMachine.Transition<FlowPhase, FlashMode, FlashUtil>) -> Unit {

    override fun invoke(transition: StateMachine.Transition<FlowPhase, FlashMode, FlashUtil>) {
        // Invalid transitions return here, so no coroutine is started for them.
        val valid = (transition as? StateMachine.Transition.Valid) ?: return
        // May be null, in which case the launched coroutine does nothing.
        val action = valid.sideEffect
        CoroutineUtils.trace(stateMachine)
        Objects.toString(valid.toState)
        Objects.toString(action)
        // The block is given the new coroutine's scope, so each handler job is nested under
        // owner's scope.
        owner.launch(block = TransitionCoroutine(action, owner))
    }
}
