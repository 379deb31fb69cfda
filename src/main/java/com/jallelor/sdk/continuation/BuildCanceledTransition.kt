/*
 * Turns a cancel event received in the Processing state into a move to Finished, with a side
 * effect that aborts and reports using the event's canceler. As a two-argument function of state
 * and event, an instance fits where the builder expects an event handler.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class BuildCanceledTransition(
    private val stateMachine: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Processing>
) : Function2<SessionAction.Processing, Event.Canceled, StateMachine.Graph.State.TransitionTo<SessionAction, Action>> {

    override operator fun invoke(
        current: SessionAction.Processing,
        e: Event.Canceled
    ): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        buildCanceledTransition(current, e)

    fun buildCanceledTransition(
        current: SessionAction.Processing,
        e: Event.Canceled
    ): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
        with(stateMachine) {
            current.transitionTo(
                SessionAction.Finished,
                Action.AbortUIAndClaimAndReportCanceled(e.canceler)
            )
        }
}
