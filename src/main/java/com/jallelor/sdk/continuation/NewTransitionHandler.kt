/*
 * Builds the failure transition for the Ready state of a Tinder StateMachine graph. The handler
 * keeps the Ready builder and is itself a function from (Ready, FailedState) to a transition, so
 * it can stand in for a handler lambda of that shape.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine
import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction

/** Moves a ready session to the finished state with the failure's error as side effect. */
internal class NewTransitionHandler constructor(private val state: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Ready>) :
    (SessionAction.Ready, Event.FailedState) -> StateMachine.Graph.State.TransitionTo<SessionAction, Action> {

    /**
     * Forwards both arguments to createNewTransition, so calling the instance and calling the
     * method give the same transition.
     */
    override fun invoke(prev: SessionAction.Ready, failed: Event.FailedState) = createNewTransition(prev, failed)

    /**
     * The error is read from the event when the transition is built, so each failure carries its
     * own error into the Failure action.
     */
    fun createNewTransition(prev: SessionAction.Ready, event: Event.FailedState): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        with(state) { prev.transitionTo(SessionAction.Finished, Action.Failure(event.error)) }
}
