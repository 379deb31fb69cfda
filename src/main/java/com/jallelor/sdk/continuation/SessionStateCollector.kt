/*
 * Maps the action produced by a state machine transition onto calls against the session. invoke
 * picks one branch by the action's type, and a null action or an unmatched type does nothing. Only
 * the LongAction branch reads the transition itself, forwarding its event to the session. The
 * other branches use fields of the action or session accessors, several of them calling session
 * methods in a fixed order.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.frame.Packet
import com.tinder.StateMachine

/**
 * Carries out the side effect of a state machine transition on the session.
 */
internal class SessionStateCollector(
    private val session: ProcessingScope,
    private val event: ProcessingScope.Action?,
    private val stateMachine: StateMachine.Transition<out ProcessingScope.SessionAction, out ProcessingScope.Event, out ProcessingScope.Action>,
) {

    suspend operator fun invoke() {
        // The constructor field is shadowed by a smart-cast local, so a null action returns before
        // any session call is made.
        when (val event = event ?: return) {
            is ProcessingScope.Action.LongAction -> session.dispatchRequest(stateMachine.event)
            is ProcessingScope.Action.DoubleValue -> session.emitProcessing(event)
            is ProcessingScope.Action.AbortUIAndClaimAndReportCanceled -> {
                session.getCurrentState()
                // Both abort branches call emitFrame before emitCanceledState, passing the same
                // reason to each.
                session.emitFrame(event.reason)
                session.emitCanceledState(event.reason)
            }
            is ProcessingScope.Action.AbortClaimAndReportCanceled -> {
                session.emitFrame(event.reason)
                session.emitCanceledState(event.reason)
            }
            is ProcessingScope.Action.ErrorOutcome -> {
                val throwable = event.exception
                // ErrorOutcome and CauseOutcome both call reportError before handleErrorSuspend,
                // while Failure below skips reportError.
                session.reportError(throwable)
                session.handleErrorSuspend(throwable)
            }
            is ProcessingScope.Action.Failure -> {
                session.handleErrorSuspend(event.exception)
            }
            is ProcessingScope.Action.CauseOutcome -> {
                session.getCurrentState()
                val throwable = event.exception
                session.reportError(throwable)
                session.handleErrorSuspend(throwable)
            }
            is ProcessingScope.Action.StartStreaming -> {
                // The frame source is reset only after fetchAndEmit returns, because the calls run
                // in sequence within this suspend function.
                session.fetchAndEmit(CancelReason.Streaming)
                session.getFrameSource().reset()
            }
            is ProcessingScope.Action.Idle -> {
                session.fetchAndEmit(CancelReason.Streamed)
            }
            is ProcessingScope.Action.CoreHolder -> {
                // CoreHolder and JobRef take the same path: the delegate is wrapped in a RawEvent
                // and fed back through processEvent.
                session.processEvent(ProcessingScope.Event.RawEvent(event.delegate))
            }
            is ProcessingScope.Action.JobRef -> {
                session.processEvent(ProcessingScope.Event.RawEvent(event.delegate))
            }
            is ProcessingScope.Action.Canceled -> {
                session.emitCanceledState(event.reason)
            }
            is ProcessingScope.Action.BreakAction -> {
                session.getStateHolder().packetFlow().emit(Packet.Idle)
            }
            is ProcessingScope.Action.CaseAction -> {
                // Three steps run in order: fetchAndEmit with the Connected reason, then the
                // Connected state on the state flow, then a ClientStart packet on the packet flow
                // built from the current connection details.
                session.fetchAndEmit(CancelReason.Connected)
                session.getStateHolder().stateFlow().emit(JalleLorState.Connected)
                session.getStateHolder().packetFlow().emit(Packet.ClientStart(session.getConnectionDetails()))
            }
            is ProcessingScope.Action.VoidAction -> {
                session.getFrameSource().reset()
            }
            else -> {}
        }
    }

}
