/*
 * Sets up how the Idle state reacts to events; the object is a function over the Idle state
 * builder. Each handler picks a target state and a side effect, and events with no handler here
 * leave Idle without a valid transition.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine
import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction

/** Registers the transitions leaving the idle state. */
internal object GraphConfigurator : (StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Idle>) -> Unit {

    override fun invoke(state: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Idle>) {
        // on and transitionTo are members of the builder, so they only resolve with it as the
        // receiver.
        with(state) {
            // Start goes to Stopped; Canceled and FailedState both end in Finished, copying the
            // event's canceler or error into the action for whoever handles side effects.
            on<Event.Start> { transitionTo(SessionAction.Stopped, Action.BreakAction) }
            on<Event.Canceled> { transitionTo(SessionAction.Finished, Action.Canceled(it.canceler)) }
            on<Event.FailedState> { transitionTo(SessionAction.Finished, Action.Failure(it.error)) }
        }
    }
}
