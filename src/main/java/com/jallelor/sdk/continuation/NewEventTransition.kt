/*
 * Handles an IdleState event received while Capturing by moving on to Processing, with VoidAction
 * as the paired action. Like the other Capturing handlers, it is a Function2 passed to the
 * builder's on(...), and invoke just forwards to buildStartTransition.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

internal class NewEventTransition(
    private val builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Capturing>
) : Function2<@JvmSuppressWildcards ProcessingScope.SessionAction.Capturing, @JvmSuppressWildcards ProcessingScope.Event.IdleState, StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action>> {
    override operator fun invoke(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.IdleState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

        return buildStartTransition(currentState, event)

    }

    fun buildStartTransition(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.IdleState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

        // Unlike the Canceled and FailedState handlers, this keeps the session going: the target
        // is Processing rather than Finished, and no event data is carried into the action.
        return with(builder) {
            currentState.transitionTo(
                ProcessingScope.SessionAction.Processing,
                ProcessingScope.Action.VoidAction
            )
        }
    }


}
