/*
 * Supplies the definition block for the Finished state. As a function object, it can be passed
 * wherever the graph expects a state configuration lambda.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal object VerifyRegistrar :
  (StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Finished>) -> Unit {
  override fun invoke(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Finished>) {
    // configureVerifying is bound to the Finished builder and adds no handler, so this object
    // gives Finished no outgoing transitions.
    builder.configureVerifying()
  }

  // Declares the state without registering any transitions.
  fun StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Finished>.configureVerifying() {
  }
}
