/*
 * Turns a pending event received in the Processing state into a move to Verifying, with
 * BeginVerification as the side effect. As a two-argument function of state and event, an instance
 * fits where the builder expects an event handler.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class BuildPendingTransition(
    private val stateMachine: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Processing>
) : Function2<SessionAction.Processing, Event.PendingState, StateMachine.Graph.State.TransitionTo<SessionAction, Action>> {

    override operator fun invoke(
        current: SessionAction.Processing,
        e: Event.PendingState
    ): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        buildPendingTransition(current, e)

    fun buildPendingTransition(
        current: SessionAction.Processing,
        e: Event.PendingState
    ): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        with(stateMachine) {
            // The event's contents are not read, so every PendingState event gives the same
            // transition.
            current.transitionTo(
                SessionAction.Verifying,
                Action.BeginVerification
            )
        }
}
