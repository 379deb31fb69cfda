/*
 * Handles a Success event that arrives in the Verifying state. It ends the session in Finished and
 * emits a JobRef side effect that carries the event's delegate.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class CharTransition(
  private val builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Verifying>
) : (SessionAction.Verifying, Event.Success) -> StateMachine.Graph.State.TransitionTo<SessionAction, Action> {
  /**
   * transitionTo is defined only inside the state definition builder's scope, which is why the
   * with block is needed; the result only describes the move.
   */
  fun transitionOnChar(verifying: SessionAction.Verifying, success: Event.Success): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      with(builder) { verifying.transitionTo(SessionAction.Finished, Action.JobRef(success.delegate)) }

  override fun invoke(verifying: SessionAction.Verifying, success: Event.Success): StateMachine.Graph.State.TransitionTo<SessionAction, Action> =
      transitionOnChar(verifying, success)
}
