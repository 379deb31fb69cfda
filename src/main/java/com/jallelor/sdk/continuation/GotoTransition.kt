/*
 * Answers an EmptyPayload event received while Verifying and leaves the machine where it was. The
 * builder passed in supplies the scope in which dontTransition is defined.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class GotoTransition(
  private val builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Verifying>
) : (SessionAction.Verifying, Event.EmptyPayload) -> StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
  // Stays in the current state and only emits the idle side effect.
  fun transitionOnGoto(verifying: SessionAction.Verifying, emptyPayloadEmptyPayload: Event.EmptyPayload): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      with(builder) { verifying.dontTransition(Action.Idle) }

  /**
   * invoke lets an instance be given to the graph builder directly as the (state, event) handler.
   * The event argument is never read, so every EmptyPayload gets the same Idle response.
   */
  override fun invoke(verifying: SessionAction.Verifying, emptyPayloadEmptyPayload: Event.EmptyPayload): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      transitionOnGoto(verifying, emptyPayloadEmptyPayload)
}
