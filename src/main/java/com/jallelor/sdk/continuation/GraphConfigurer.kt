/*
 * Wires three event kinds for Ready: ActiveState and FailedState go to separate handler objects
 * built from the same state builder, while Canceled is handled inline.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

// Registers the transitions out of the Ready state.
internal object GraphConfigurer :
    Function1<@JvmSuppressWildcards StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Ready>, Unit> {


    override operator fun invoke(state: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Ready>) {


        state.on(
            StateMachine.Matcher.any(ProcessingScope.Event.ActiveState::class.java),
            DoTransitionHandler(state))


        with(state) {
            // A Canceled event ends the session at once: Ready moves to Finished, and the plain
            // Canceled action keeps the event's canceler.
            on(StateMachine.Matcher.any(ProcessingScope.Event.Canceled::class.java)) { event ->
                val transition = transitionTo(
                    ProcessingScope.SessionAction.Finished,
                    ProcessingScope.Action.Canceled(event.canceler)
                )
                // The lambda's last expression is the value handed back to the state machine as
                // the chosen transition.
                transition

            }

            on(StateMachine.Matcher.any(ProcessingScope.Event.FailedState::class.java), NewTransitionHandler(state))


        }
    }
}
