/*
 * Listens to state machine transitions and passes the side effect of each valid one to the owning
 * scope. The side effect is handled in a coroutine on the given dispatcher, not inside the
 * transition callback.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.jallelor.sdk.utils.CoroutineUtils
import com.tinder.StateMachine

import java.util.Objects

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

internal class StateHandler(
    private val stateMachine: StateMachine.GraphBuilder<SessionAction, Event, Action>,
    private val owner: ProcessingScope,
    private val scope: ExecutorCoroutineDispatcher
) : (StateMachine.Transition<SessionAction, Event, Action>) -> Unit {

    override operator fun invoke(state: StateMachine.Transition<SessionAction, Event, Action>) {
        handleState(state)
    }

    fun handleState(state: StateMachine.Transition<SessionAction, Event, Action>) {
        // Only valid transitions carry a side effect to run
        val valid = state as? StateMachine.Transition.Valid<SessionAction, Event, Action> ?: return
        val sideEffect = valid.sideEffect
        CoroutineUtils.trace(stateMachine)
        Objects.toString(valid.toState)
        Objects.toString(sideEffect)
        // The whole transition is passed along with its side effect, and handleSideEffect runs on
        // the dispatcher given at construction.
        owner.launch(scope) { owner.handleSideEffect(sideEffect, state) }
    }
}
