/*
 * Builds the transition taken when a FailedState event arrives in the Idle state: the machine
 * moves to Finished and emits a Failure action carrying the event's error.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

internal class IdleFailedStateTransition(
    private val stateBuilder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Idle>
) : (ProcessingScope.SessionAction.Idle, ProcessingScope.Event.FailedState) -> StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
    override fun invoke(processing: ProcessingScope.SessionAction.Idle, failedState: ProcessingScope.Event.FailedState): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> =
        with(stateBuilder) {
            // The builder's transitionTo extension is only in scope inside with(stateBuilder), and
            // the explicit Idle receiver is the state being left.
            processing.transitionTo(
                ProcessingScope.SessionAction.Finished,
                ProcessingScope.Action.Failure(failedState.error)
            )
        }
}
