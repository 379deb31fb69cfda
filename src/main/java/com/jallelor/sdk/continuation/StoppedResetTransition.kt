package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class StoppedResetTransition(
    private val machine: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>
):
    Function2<SessionAction.Stopped, Event.Reset, StateMachine.Graph.State.TransitionTo<SessionAction, Action>> {
    /**
     * A reset from Stopped (the socket is open) moves the machine to Ready with CaseAction; the event's contents do
     * not affect the target.
     */
    override fun invoke(stopped: SessionAction.Stopped, reset: Event.Reset): StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
        val transitionTo = with(machine) {
            stopped.transitionTo(SessionAction.Ready,
                com.jallelor.sdk.continuation.ProcessingScope.Action.CaseAction)
        }
        return transitionTo
    }
}
