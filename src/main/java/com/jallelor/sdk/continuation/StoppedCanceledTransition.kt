/*
 * Supplies the handler a state graph runs when a Canceled event arrives while in Stopped, moving
 * the machine to Finished.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class StoppedCanceledTransition(
    private val machine: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>
):
    Function2<SessionAction.Stopped, Event.Canceled, StateMachine.Graph.State.TransitionTo<SessionAction, Action>> {
    override fun invoke(stopped: SessionAction.Stopped, canceled: Event.Canceled): StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
        val transitionTo = with(machine) {
            // The with block is needed because transitionTo is a member extension of the
            // definition builder; the event's canceler is carried over unchanged into the Canceled
            // side effect.
            stopped.transitionTo(SessionAction.Finished,
                com.jallelor.sdk.continuation.ProcessingScope.Action.Canceled(canceled.canceler))
        }
        return transitionTo
    }
}
