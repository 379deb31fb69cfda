/*
 * Registers every event handler of the Processing state on its Tinder state machine definition
 * builder when the object is invoked. Each handler returns a target state plus one side-effect
 * Action. Active and Success move to Finished, and DoublePayload stays in Processing.
 * PendingState, Canceled and FailedState are handled by separate transition objects built over the
 * same builder.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.Canceler
import com.tinder.StateMachine

/** Registers the event transitions of the processing state. */
internal object TransitionRegistrar :
    (StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Processing>) -> Unit {

    override fun invoke(stateBuilder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Processing>) {
        registerTransitions(stateBuilder)
    }

    fun registerTransitions(stateBuilder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Processing>) {
        // Each matcher uses any(Class), so its handler fires for every instance of that event
        // subtype whatever its fields hold.
        val stateMatcher = StateMachine.Matcher
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.PendingState::class.java), BuildPendingTransition(stateBuilder))
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.DoublePayload::class.java)) { event ->
            // Stays in the current state and only emits the side effect
            with(stateBuilder) { dontTransition(ProcessingScope.Action.DoubleValue(event.value)) }
        }
        // An Active event finishes the session with Canceler.USER passed to the abort action, and
        // the event's contents are ignored.
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.Active::class.java)) { _ ->
            with(stateBuilder) {
                transitionTo(
                    ProcessingScope.SessionAction.Finished,
                    ProcessingScope.Action.AbortUIAndClaimAndReportCanceled(Canceler.USER)
                )
            }
        }
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.Canceled::class.java), BuildCanceledTransition(stateBuilder))
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.FailedState::class.java), BuildFailedTransition(stateBuilder))
        // When the session finishes, the event's delegate is passed on through the CoreHolder side
        // effect.
        stateBuilder.on(stateMatcher.any(ProcessingScope.Event.Success::class.java)) { event ->
            with(stateBuilder) {
                transitionTo(
                    ProcessingScope.SessionAction.Finished,
                    ProcessingScope.Action.CoreHolder(event.delegate)
                )
            }
        }
    }
}
