/*
 * Sets up the handlers for the Capturing state. When invoked with that state's definition builder,
 * it registers one handler for each of three event classes, and each handler is a transition
 * object built around that same builder.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal object TransitionRegistrar2 :
  (StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Capturing>) -> Unit {
  override fun invoke(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Capturing>) {
    // configure is an extension on the builder, so the builder must be its receiver here.
    builder.configure()
  }

  // Registers the transitions for the idle, canceled and failed events.
  fun StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Capturing>.configure() {
    // Matcher.any with a class matches every event of that type. Passing this builder lets each
    // transition object create its moves in the Capturing scope.
    on(StateMachine.Matcher.any<Event, Event.IdleState>(Event.IdleState::class.java), NewEventTransition(this))
    on(StateMachine.Matcher.any<Event, Event.Canceled>(Event.Canceled::class.java), ForEventTransition(this))
    on(StateMachine.Matcher.any<Event, Event.FailedState>(Event.FailedState::class.java), IntEventTransition(this))
  }
}
