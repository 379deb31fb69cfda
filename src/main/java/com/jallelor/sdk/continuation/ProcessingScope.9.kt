package com.jallelor.sdk.continuation

import android.content.Context
import com.jallelor.sdk.Canceler
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.SessionMarker
import com.jallelor.sdk.frame.SessionState
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.CoroutineUtils
import com.tinder.StateMachine
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope whose reset and cancel requests go to the state machine as events rather than
 * changing state directly.
 */
class ProcessingScope(
    private val appContext: Context,
    private val stateHolder: StateFlows,
    private val dataStore: SessionState,
    private val recorder: SessionMarker,
    private val stateMachine: StateMachine<SessionAction, Event, Action>
) : BaseCoroutineScope(), Cancellable {
    override fun reset() {
        CoroutineUtils.trace(this)
        stateMachine.transition(Event.Reset)
    }

    override fun cancel() {
        CoroutineUtils.trace(this)
        stateMachine.transition(Event.Canceled(Canceler.APP))
    }

    override fun doStop() {
        // Running work is stopped before the data store and recorder are stopped.
        stopAll()
        dataStore.stop()
        recorder.stop()
        stateHolder.ab()
    }

    sealed class SessionAction {
        object Idle : SessionAction()
        object Ready : SessionAction()
        object Capturing : SessionAction()
        object Processing : SessionAction()
        object Verifying : SessionAction()
        object Finished : SessionAction()
        object Stopped : SessionAction()
        /**
         * Prints the object's simple class name, e.g. Idle gives "State [Idle]".
         */
        override fun toString(): String {
            return "State [${this::class.java.simpleName}]"
        }
    }

    sealed class Event {
        object Start : Event()
        object Reset : Event()
        /**
         * For example, Start gives "Event [Start]".
         */
        override fun toString(): String {
            return "Event [${this::class.java.simpleName}]"
        }
    }

    override fun handleCoroutineException(context: CoroutineContext, e: Throwable) {
        // Order matters: the Done marker is emitted first, then all work is stopped, and the error
        // state is published last.
        stateHolder.ad().e(TerminalMarkers.Done)
        stopAll()
        super.handleCoroutineException(context, e)
        // Report the failure to the client as an error state
        stateHolder.n().e(JalleLorState.Error(UnexpectedErrorException(appContext, e)))
    }
}
