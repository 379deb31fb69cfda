/*
 * Turns a Canceled event received while Capturing into a move to Finished. The move is paired with
 * an AbortUIAndClaimAndReportCanceled action that carries the event's canceler. Because the class
 * is a Function2, an instance can be passed straight to the state builder's on(...) as the
 * handler, and invoke only forwards to buildForTransition.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

internal class ForEventTransition(
    private val builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Capturing>
) : Function2<@JvmSuppressWildcards ProcessingScope.SessionAction.Capturing, @JvmSuppressWildcards ProcessingScope.Event.Canceled, StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action>> {
    override operator fun invoke(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.Canceled
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

        return buildForTransition(currentState, event)

    }

    fun buildForTransition(
        currentState: ProcessingScope.SessionAction.Capturing,
        event: ProcessingScope.Event.Canceled
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        // transitionTo is reached with the builder as receiver, so the transition is built against
        // the Capturing state definition that this handler was created with.
        return with(builder) {
            currentState.transitionTo(
                ProcessingScope.SessionAction.Finished,
                ProcessingScope.Action.AbortUIAndClaimAndReportCanceled(event.canceler)
            )
        }

    }
}
