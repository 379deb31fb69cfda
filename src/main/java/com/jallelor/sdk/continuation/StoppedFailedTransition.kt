/*
 * Supplies the handler a state graph runs when a FailedState event arrives while in Stopped,
 * moving the machine to Finished.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class StoppedFailedTransition(
    private val machine: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>
):
    Function2<SessionAction.Stopped, Event.FailedState, StateMachine.Graph.State.TransitionTo<SessionAction, Action>> {
    override fun invoke(stopped: SessionAction.Stopped, failedState: Event.FailedState): StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
        val transitionTo = with(machine) {
            // The with block is needed because transitionTo is a member extension of the
            // definition builder; the event's error is carried over unchanged into the Failure
            // side effect.
            stopped.transitionTo(SessionAction.Finished,
                com.jallelor.sdk.continuation.ProcessingScope.Action.Failure(failedState.error))
        }
        return transitionTo
    }
}
