package com.jallelor.sdk.continuation

import android.graphics.Bitmap
import com.jallelor.sdk.CapturedFrame
import com.jallelor.sdk.ErrorDetail
import com.jallelor.sdk.FailureReport
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.ResultListener
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.tinder.StateMachine

/**
 * Turns raw events into Success or Failure states on stateHolder's update flow.
 */
internal class ProcessingScope(
    private val stateHolder: StateFlows,
    private val scheduler: Session,
    private val dataLoader: ResultListener,
    private val stateMachine: StateMachine<
            State,
            Input,
            Event
            >,
) : BaseCoroutineScope(), Cancellable {

    /**
     * Written only through the companion setters below.
     */
    private var pendingValue: Any? = null
    private var latestValue: Any? = null

    private suspend fun processEvent(rawEvent: Event.RawEvent) {
        // The outcome is emitted only after awaitSignal() returns, so no state update leaves this
        // method before that wait completes.
        awaitSignal()
        emitOutcome(Event.ProcessedEvent(rawEvent.core))
    }

    private suspend fun emitOutcome(event: Event.ProcessedEvent) {
        val core = event.core
        if (core.isSuccessful()) {
            // Both branches read bitmapFlow at emit time. A null value gives a null image in the
            // frame or report, while a non-Bitmap value makes the cast throw ClassCastException.
            stateHolder.stateUpdates().emit(
                JalleLorState.Success(
                    CapturedFrame(
                        stateHolder.bitmapFlow.value as Bitmap?
                    )
                )
            )
        } else {
            stateHolder.stateUpdates().emit(
                JalleLorState.Failure(
                    FailureReport(
                        ErrorDetail.from(core.failureReason()),
                        stateHolder.bitmapFlow.value as Bitmap?
                    )
                )
            )
        }
    }

    companion object {

        // Static accessors to the private state of a scope
        @JvmStatic
        fun getSession(scope: ProcessingScope): Session =
            scope.scheduler

        @JvmStatic
        fun setPendingValue(scope: ProcessingScope, value: Any?) {
            scope.pendingValue = value
        }

        @JvmStatic
        fun getStateMachine(scope: ProcessingScope): StateMachine<
                State,
                Input,
                Event
                >
            = scope.stateMachine

        @JvmStatic
        fun getImporter(scope: ProcessingScope): ResultListener = scope.dataLoader

        @JvmStatic
        fun setLatestValue(scope: ProcessingScope, value: Any?) {
            scope.latestValue = value
        }

    }
}
