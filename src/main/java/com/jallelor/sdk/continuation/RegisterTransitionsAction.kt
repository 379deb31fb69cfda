/*
 * Registers the Stopped state's event handlers: a reset, cancel or failure event each gets its own
 * transition object. The builder is passed to each handler because the handlers build their
 * transitions through it.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.ProcessingScope.Action
import com.jallelor.sdk.continuation.ProcessingScope.Event
import com.jallelor.sdk.continuation.ProcessingScope.SessionAction
import com.tinder.StateMachine

internal class RegisterTransitionsAction :
    (StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>) -> Unit {

    override fun invoke(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>) =
        registerTransitions(builder)

    companion object {
        // The class holds no state, so this one shared instance serves every caller.
        val instance = RegisterTransitionsAction()
    }

    /**
     * Only these three event types get handlers on the Stopped state; other events have no
     * transition registered here.
     */
    fun registerTransitions(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<SessionAction.Stopped>) {
        builder.on<Event.Reset>(StoppedResetTransition(builder))
        builder.on<Event.Canceled>(StoppedCanceledTransition(builder))
        builder.on<Event.FailedState>(StoppedFailedTransition(builder))
    }
}
