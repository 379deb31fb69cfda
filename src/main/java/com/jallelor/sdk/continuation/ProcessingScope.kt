package com.jallelor.sdk.continuation

import android.content.Context
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.collectors.FrameListener
import com.jallelor.sdk.events.Outcome
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.Resettable
import com.jallelor.sdk.frame.ResultListener
import com.jallelor.sdk.frame.SessionHandle
import com.jallelor.sdk.frame.SessionMarker
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.frame.SessionState
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.jobs.JobHandle
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.tinder.StateMachine
import kotlinx.coroutines.g0_2
import kotlinx.coroutines.z0_2
import org.json.JSONObject

/**
 * Coroutines launched here run on the given dispatcher unless a caller overrides the default.
 */
class ProcessingScope(
    private val appContext: Context,
    private val stateHolder: StateFlows,
    private val sessionId: String,
    private val cameraSource: SessionHandle,
    private val dataStore: SessionState,
    private val interruptHandler: SessionScope,
    private val frameSource: Resettable,
    private val recorder: SessionMarker,
    private val scheduler: Session,
    private val dataLoader: ResultListener,
    private val encoder: TrackSource,
    private val jsonResponse: FrameListener<JSONObject>,
    dispatcher: g0_2 = z0_2.a()
) : BaseCoroutineScope(dispatcher), Cancellable {

    /**
     * Assigned after construction; reading it, or frameSink and sessionOption, before assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var stateMachine: StateMachine<State, Input, Event>

    /**
     * Null whenever no render job is held.
     */
    private var renderJob: JobHandle? = null
    /**
     * Untyped, so readers must cast it; null means no result has been stored.
     */
    private var resultValue: Any? = null
    private var outcomeValue: Any? = null
    private lateinit var frameSink: TimingHolder

    private lateinit var sessionOption: KeyType

    // Reports the error outcome first, then publishes the exception as an error state.
    private suspend fun handleErrorSuspend(error: JalleLorException) {
        reportOutcome(Outcome.Error)
        stateHolder.stateFlow().emit(JalleLorState.Error(error))
    }
}
