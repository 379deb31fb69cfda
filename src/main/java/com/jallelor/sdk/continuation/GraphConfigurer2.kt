/*
 * Sets up the event handlers for the Verifying state of the processing state machine, using the
 * Tinder StateMachine graph builder. GraphConfigurer2 acts as the state's definition block: when
 * invoked, it registers one handler per event class through Matcher.any, and each handler is a
 * small function object holding the same state builder. FailedStateTransition ends the session by
 * moving to Finished with an ErrorOutcome action. DoublePayloadTransition keeps the machine in
 * Verifying and emits a ForwardPayload action. Both of these handler classes split the work
 * between invoke, which the library calls, and transition, which builds the result.
 */
package com.jallelor.sdk.continuation

import com.tinder.StateMachine

/**
 * Implements the function type of a state definition block for Verifying, so an instance can stand
 * in for the lambda the graph builder takes for that state.
 */
internal class GraphConfigurer2 : (StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Verifying>) -> Unit {

    /**
     * Registers five handlers, one per event class. Matcher.any matches any event that is an
     * instance of the given class, so subclasses of these event types would be caught too. Each
     * handler receives the builder because transitionTo and dontTransition can only be called
     * within the builder's scope.
     */
    fun configure(builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Verifying>) {
        builder.on(StateMachine.Matcher.any(ProcessingScope.Event.Success::class.java), CharTransition(builder))
        builder.on(StateMachine.Matcher.any(ProcessingScope.Event.EmptyPayload::class.java), GotoTransition(builder))
        builder.on(StateMachine.Matcher.any(ProcessingScope.Event.Canceled::class.java), IfTransition(builder))
        builder.on(StateMachine.Matcher.any(ProcessingScope.Event.FailedState::class.java), FailedStateTransition(builder))
        builder.on(StateMachine.Matcher.any(ProcessingScope.Event.DoublePayload::class.java), DoublePayloadTransition(builder))
        val i = INT
        val i1 = (i xor 0x5f) + ((i and 0x5f) shl 1)
        BYTE = i1 % 128
        if ((if (i1 % 2 == 0) 41 else 51) == 41) {
            throw NullPointerException()
        }
    }

    override operator fun invoke(builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Verifying>): Unit {
        val i = INT
        val i1 = i and 0x3f
        val i2 = i or 0x3f
        val i3 = (i1 and i2) + (i2 or i1)
        BYTE = i3 % 128
        val i4 = if (i3 % 2 == 0) 48 else 60
        // Performs the registration; the library calls invoke on this object when it builds the
        // Verifying state.
        configure(builder)
        if (i4 == 48) {
            val i5 = 37 / 0
        }
    }

    // Obfuscation counters; they do not affect the result.
    private companion object {
        var INT: Int = 0
        var BYTE: Int = 1

        init {
            val i = INT
            val i1 = i and 0x17
            val i2 = (i or 0x17) and i1.inv()
            val i3 = -(-(i1 shl 1))
            val i4 = ((i2 or i3) shl 1) - (i2 xor i3)
            BYTE = i4 % 128
            if ((if (i4 % 2 == 0) 12 else 69) == 12) {
                throw NullPointerException()
            }
        }
    }
}

/**
 * Handles a FailedState event during verification by ending the session; it holds the state
 * builder only to reach its transition helpers.
 */
internal class FailedStateTransition(
    private val builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Verifying>
) : (ProcessingScope.SessionAction.Verifying, ProcessingScope.Event.FailedState) -> StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

    override operator fun invoke(
        state: ProcessingScope.SessionAction.Verifying,
        event: ProcessingScope.Event.FailedState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        val i = INT + 90 - 0 - 1
        BYTE = i % 128
        val i1 = i % 2
        // The transition built in transition is passed back unchanged; invoke adds nothing to it.
        val to = transition(state, event)
        val i2 = INT + 106 - 0 - 1
        BYTE = i2 % 128
        if ((if (i2 % 2 == 0) 1 else 0) == 1) {
            throw NullPointerException()
        }
        return to
    }

    fun transition(
        state: ProcessingScope.SessionAction.Verifying,
        event: ProcessingScope.Event.FailedState
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        // with(builder) is needed because transitionTo is defined inside the builder's scope.
        // Example: a FailedState carrying error e moves Verifying to Finished, and the
        // transition's action is ErrorOutcome(e), carrying the same error object.
        val to = with(builder) {
            state.transitionTo(ProcessingScope.SessionAction.Finished, ProcessingScope.Action.ErrorOutcome(event.error))
        }
        val i = BYTE
        val i1 = i and 0x39
        val i2 = (i xor 0x39) or i1
        val i3 = ((i1 or i2) shl 1) - (i2 xor i1)
        INT = i3 % 128
        if ((if (i3 % 2 != 0) 53 else 94) != 94) {
            throw NullPointerException()
        }
        return to
    }

    // Obfuscation counters; they do not affect the result.
    private companion object {
        var INT: Int = 0
        var BYTE: Int = 1
    }
}

/**
 * Handles a DoublePayload event during verification without leaving the Verifying state.
 */
internal class DoublePayloadTransition(
    private val builder: StateMachine.GraphBuilder<ProcessingScope.SessionAction, ProcessingScope.Event, ProcessingScope.Action>.StateDefinitionBuilder<ProcessingScope.SessionAction.Verifying>
) : (ProcessingScope.SessionAction.Verifying, ProcessingScope.Event.DoublePayload) -> StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {

    fun transition(
        state: ProcessingScope.SessionAction.Verifying,
        event: ProcessingScope.Event.DoublePayload
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        // dontTransition keeps the machine in Verifying but still attaches
        // ForwardPayload(event.value), so the payload goes on as an action while verification
        // continues. Repeated DoublePayload events each yield their own ForwardPayload.
        val to = with(builder) {
            state.dontTransition(ProcessingScope.Action.ForwardPayload(event.value))
        }
        val i = BYTE + 125
        INT = i % 128
        if ((if (i % 2 != 0) 1 else 0) != 0) {
            throw NullPointerException()
        }
        return to
    }

    override operator fun invoke(
        state: ProcessingScope.SessionAction.Verifying,
        event: ProcessingScope.Event.DoublePayload
    ): StateMachine.Graph.State.TransitionTo<ProcessingScope.SessionAction, ProcessingScope.Action> {
        val i = BYTE
        val i1 = i and 0x31
        val i2 = (i or 0x31) and i1.inv()
        val i3 = i1 shl 1
        val i4 = (i2 and i3) + (i2 or i3)
        INT = i4 % 128
        val i5 = i4 % 2
        // Delegates to transition and returns its result as is.
        val to = transition(state, event)
        val i6 = BYTE
        val i7 = (i6 xor 0x19) + ((i6 and 0x19) shl 1)
        INT = i7 % 128
        val i8 = i7 % 2
        return to
    }

    // Obfuscation counters; they do not affect the result.
    private companion object {
        var INT: Int = 0
        var BYTE: Int = 1
    }
}
