/*
 * Handles a Canceled event in the Verifying state. It moves to Finished and emits an
 * AbortClaimAndReportCanceled side effect built from the event's canceler, so the source of the
 * cancellation travels with the action.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class IfTransition(
  private val builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Verifying>
) : (SessionAction.Verifying, Event.Canceled) -> StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
  fun transitionOnIf(verifying: SessionAction.Verifying, canceled: Event.Canceled): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      with(builder) { verifying.transitionTo(SessionAction.Finished, Action.AbortClaimAndReportCanceled(canceled.canceler)) }

  /**
   * Implementing the function type makes the object usable wherever the graph expects a (state,
   * event) handler.
   */
  override fun invoke(verifying: SessionAction.Verifying, canceled: Event.Canceled): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      transitionOnIf(verifying, canceled)
}
