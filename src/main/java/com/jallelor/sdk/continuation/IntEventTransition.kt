/*
 * Handles a FailedState event received while Capturing by moving straight to Finished with a
 * CauseOutcome action that carries the event's error. As a Function2 it can be passed directly as
 * the handler to the builder's on(...), and invoke only forwards to buildRetryTransition.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

internal class IntEventTransition(
    private val builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Capturing>
) : Function2<@JvmSuppressWildcards ProcessingScope.SessionAction.Capturing, @JvmSuppressWildcards ProcessingScope.Event.FailedState, StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action>> {
    override operator fun invoke(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.FailedState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

        return buildRetryTransition(currentState, event)

    }

    fun buildRetryTransition(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.FailedState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        // The target is always Finished, whatever the error. The builder receiver supplies
        // transitionTo for the Capturing state definition.
        return with(builder) {
            currentState.transitionTo(
                ProcessingScope.SessionAction.Finished,
                ProcessingScope.Action.CauseOutcome(event.error)
            )
        }

    }
}
