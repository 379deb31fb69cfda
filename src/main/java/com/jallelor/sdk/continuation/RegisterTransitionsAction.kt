package com.jallelor.sdk.continuation

import com.jallelor.sdk.continuation.SessionStateMachine.Action
import com.jallelor.sdk.continuation.SessionStateMachine.Event
import com.jallelor.sdk.continuation.SessionStateMachine.SessionAction
import com.tinder.StateMachine

/**
 * Typed as a function so it can be passed directly as a state-definition block.
 */
internal class RegisterTransitionsAction :
    (StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<*>) -> Unit {

    override fun invoke(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<*>) =
        registerTransitions(builder)

    companion object {
        // Holds no state, so one shared instance can serve every state it is applied to.
        val instance = RegisterTransitionsAction()
    }

    fun registerTransitions(builder: StateMachine.GraphBuilder<SessionAction, Event, Action>.StateDefinitionBuilder<*>) {
        // Each handler gets this same builder, so its transitions belong to the state being
        // defined.
        builder.on<Event.Started>(OnStartedTransition(builder))
        builder.on<Event.Canceled>(OnCanceledTransition(builder))
        builder.on<Event.FailedState>(OnFailedTransition(builder))
    }
}
