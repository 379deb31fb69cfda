/*
 * Builds one transition for a Tinder StateMachine graph: the handler keeps the builder for the
 * Ready state and acts as a function from (Ready, ActiveState) to a transition, so an instance can
 * be passed where such a handler is expected.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine
import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction

/** Moves a ready session to the capturing state once it becomes active. */
internal class DoTransitionHandler constructor(private val state: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Ready>) :
    (SessionAction.Ready, Event.ActiveState) -> StateMachine.Graph.State.TransitionTo<SessionAction, Action> {

    /**
     * Delegates to createDoTransition, so calling the instance and calling the named method give
     * the same transition.
     */
    override fun invoke(prev: SessionAction.Ready, active: Event.ActiveState) = createDoTransition(prev, active)

    /**
     * with(state) brings the builder's transitionTo extension into scope, pairing the Capturing
     * target with the LongAction side effect.
     */
    fun createDoTransition(prev: SessionAction.Ready, event: Event.ActiveState): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        with(state) { prev.transitionTo(SessionAction.Capturing, Action.LongAction) }
}
