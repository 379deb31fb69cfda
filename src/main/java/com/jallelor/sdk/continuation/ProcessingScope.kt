/*
 * Runs one capture-and-verify session as a coroutine scope. Construction starts one collector
 * coroutine per state-holder flow, and a state machine with seven states routes events to side
 * effects that run through handleSideEffect. Encoded frames are signed when a supported key type
 * is configured, combined with tracked sensor samples and the crop rect, and emitted as video
 * packets. Errors, cancellations and results become telemetry packets, claim packets and public
 * states on the state holder's flows. Callers push work in through dispatchRequest, handleFrame,
 * reset and cancel, and doStop tears down every collaborator passed to the constructor.
 */
package com.jallelor.sdk.continuation

import android.content.Context
import android.graphics.Bitmap
import com.jallelor.sdk.Canceler
import com.jallelor.sdk.CapturedFrame
import com.jallelor.sdk.ErrorDetail
import com.jallelor.sdk.ErrorFormatter
import com.jallelor.sdk.FailureReport
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.callback.ScopeCallback
import com.jallelor.sdk.codec.CodecSelector
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.collectors.FrameListener
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.ServerException
import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.crypto.KeyStoreException2
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.flow.SensorSample
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.EncodedFrame
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.Resettable
import com.jallelor.sdk.frame.ResultListener
import com.jallelor.sdk.frame.SessionHandle
import com.jallelor.sdk.frame.SessionMarker
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.frame.SessionState
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.frame.VideoData
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.new_.ParamsProvider
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.CoroutineUtils
import com.jallelor.sdk.utils.createChildTrace
import com.tinder.StateMachine
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import org.json.JSONObject

/**
 * All coroutines launched here are children of this scope, running on the given dispatcher, which
 * is Dispatchers.Default unless the caller passes another one.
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
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseCoroutineScope(dispatcher), Cancellable {

    /**
     * Read once at construction, so onFrameEncoded compares every frame against this captured
     * value rather than asking interruptHandler again.
     */
    private val cryptoKeys: KeyType = interruptHandler.cryptoHandle
    private val actionLog = TimingHolder()

    private var renderJob: Job? = null
    private var resultValue: Any? = null
    private var outcomeValue: Any? = null
    private lateinit var frameSink: TimingHolder

    private lateinit var sessionOption: KeyType

    private lateinit var activeState: ScopeCallback

    init {
        createChildTrace()
    }

    /**
     * Each flow gets its own child coroutine, so a collector that suspends on one flow does not
     * hold up collection of the others; each collector is handed both the launching coroutine and
     * this scope.
     */
    init {
        launch {
            stateHolder.events.collect(EncoderEventCollector(this, this@ProcessingScope))
        }
        launch {
            stateHolder.requests.collect(StreamerEventCollector(this, this@ProcessingScope))
        }
        launch {
            // Null updates are filtered out, so SizeCollector only ever receives non-null values.
            stateHolder.updates.filterNotNull().collect(SizeCollector(this@ProcessingScope))
        }
        launch {
            stateHolder.results.collect(IntEventCollector(this, this@ProcessingScope))
        }
        launch {
            stateHolder.signals.collect(StatusCollector(this, this@ProcessingScope))
        }
        launch {
            stateHolder.notifications.collect(ScannerEventCollector(this, this@ProcessingScope))
        }
        launch {
            stateHolder.changes.collect(ElseResultCollector(this@ProcessingScope))
        }
    }

    /**
     * The machine starts in Idle, and each of the seven states has its transitions registered by
     * the object passed to state(). Every transition is passed to StateHandler together with the
     * actions context.
     */
    internal val stateMachine: StateMachine<SessionAction, Event, Action> = StateMachine.create {
        // A single-thread context runs the work dispatched to it one piece at a time, in
        // submission order; one thread is created for each ProcessingScope instance.
        val actionsContext = newSingleThreadContext("ActionsContext")
        // Every session starts in Idle.
        initialState(SessionAction.Idle)
        state<SessionAction.Idle>(GraphConfigurator)
        state<SessionAction.Ready>(GraphConfigurer)
        state<SessionAction.Capturing>(TransitionRegistrar2)
        state<SessionAction.Processing>(TransitionRegistrar)
        state<SessionAction.Verifying>(GraphConfigurer2())
        state<SessionAction.Stopped>(RegisterTransitionsAction.instance)
        state<SessionAction.Finished>(VerifyRegistrar)
        onTransition(StateHandler(this, this@ProcessingScope, actionsContext))
    }

    internal val context: Context get() = appContext

    internal fun getStateHolder(): StateFlows = stateHolder

    internal fun getFrameSource(): Resettable = frameSource

    /**
     * Reads the machine's state at the moment of the call; a concurrent transition can change it
     * right after.
     */
    internal fun getCurrentState(): SessionAction = stateMachine.state

    internal fun getConnectionDetails(): Session = scheduler

    /** Runs a transition's side effect; the machine calls this on its actions context. */
    internal suspend fun handleSideEffect(
        sideEffect: Action?,
        transition: StateMachine.Transition<SessionAction, Event, Action>
    ) {
        // Builds a SessionStateCollector for this side effect and transition, then suspends in its
        // invoke operator until it finishes.
        SessionStateCollector(this, sideEffect, transition)()
    }

    // Reports the error outcome first, then publishes the exception as an error state.
    internal suspend fun handleErrorSuspend(error: JalleLorException) {
        // Telemetry for the error is emitted before the Error state, so anything that reacts to
        // the state sees the report already queued.
        fetchAndEmit(CancelReason.Error)
        stateHolder.stateFlow().emit(JalleLorState.Error(error))
    }

    // Handles the cancel reason first, then publishes the Canceled state.
    internal suspend fun emitCanceledState(canceler: Canceler) {
        fetchAndEmit(CancelReason.Canceled)
        stateHolder.stateFlow().emit(JalleLorState.Canceled(canceler))
    }

    // Turns the reason into a JSON payload and, when there is one, emits it as a telemetry packet.
    internal suspend fun fetchAndEmit(reason: CancelReason) {
        // onFrame may return null for a reason, in which case no telemetry packet is sent and the
        // caller continues normally.
        val response = jsonResponse.onFrame(reason)
        if (response != null) {
            stateHolder.packetFlow().emit(value = Packet.SendTelemetry(response))
        }
    }

    /**
     * Only Event.ActiveState has an effect here; every other event is ignored by dispatchState.
     */
    internal fun dispatchRequest(request: Event) = dispatchState(request)

    private fun setListener(listener: ScopeCallback) {
        activeState = listener
    }

    private fun dispatchState(event: Event) {
        // The outer coroutine starts CollectLoop as a child, then publishes the new settings and a
        // CodecSelector built from their cipher. The child can run alongside these emissions, and
        // by structured concurrency the outer coroutine only completes after CollectLoop does.
        if (event is Event.ActiveState) {
            launch {
                // child job that runs alongside the emissions below
                launch { CollectLoop(this@ProcessingScope, event)() }
                stateHolder.sessionSettings().emit(event.target)
                stateHolder.codecSelectorFlow().emit(CodecSelector(event.target.cipher))
            }
        }
    }

    internal suspend fun emitProcessing(it: Action.DoubleValue) {
        // With no session settings published yet, let yields null and orEmpty supplies an empty
        // value. For example, DoubleValue(0.5) then emits Processing(0.5, empty params).
        val params = stateHolder.sessionSettings().value?.let { data ->
            ParamsProvider.buildParams(
                appContext,
                data.transport,
                it.value,
                data.clock
            )
        }.orEmpty()
        stateHolder.stateFlow().emit(JalleLorState.Processing(it.value, params))
    }

    /**
     * Same order as the other cancel paths: telemetry for the reason first, then the
     * claim-canceled packet naming who canceled.
     */
    internal suspend fun emitFrame(canceler: Canceler) {
        CoroutineUtils.trace(this)
        fetchAndEmit(CancelReason.Canceled)
        stateHolder.packetFlow().emit(Packet.SendClaimCanceled(canceler))
    }

    internal suspend fun onFrameEncoded(frame: EncodedFrame) {
        CoroutineUtils.trace(this)
        "onFrameEncoded -> streamer 🛒 frame size=${frame.data.size}"
        // The frame is only signed when a supported key type is configured.
        var fx: ByteArray? = null
        // A KeyStoreException2 from signing is logged and swallowed, leaving fx null, so the frame
        // is still sent, just without extra data.
        if (cryptoKeys != KeyType.UNSUPPORTED) {
            try {
                fx = interruptHandler.sign(frame.data)
            } catch (e: KeyStoreException2) {
                e.printStackTrace()
                IPLog.error(CoroutineUtils.trace(this), e.localizedMessage)
            }
        }
        // A frame is dropped without any error when settings, their cipher or the cipher's session
        // is missing; signing has already been attempted by then.
        val settings = stateHolder.sessionSettings().value ?: return
        val cipher = settings.cipher ?: return
        val session = cipher.session ?: return
        try {
            // Tracked samples are looked up by the frame's own timestamp, and a null result
            // becomes an empty list so segments is never null.
            val trackedFaces = encoder.getTrackedFaces(frame.timestamp).orEmpty()
            with(StringBuffer()) {
                trackedFaces.forEach { ts: SensorSample ->
                    if (isNotEmpty()) append(",")
                    append(ts.sensorId)
                }
            }
            // Diagnostic values; the results are not used.
            CoroutineUtils.trace(this)
            frame.timestamp
            trackedFaces.firstOrNull()?.lastTimeStampMs
            trackedFaces.lastOrNull()?.lastTimeStampMs
            // The crop rect is null whenever no crop state has been published. isSupplementary
            // selects SUPPLEMENTARY over AUTHENTICATION, and isFinal is copied through unchanged.
            stateHolder.packetFlow().emit(
                Packet.VideoFrame(
                    VideoData(
                        payload = frame.data,
                        timestamp = frame.timestamp,
                        segments = trackedFaces,
                        cropRectFNormalised = stateHolder.cropState().value?.cropRectFNormalised,
                        extraData = fx,
                        encoderType = session,
                        frameType = if (frame.isSupplementary) {
                            FrameConfig.SUPPLEMENTARY
                        } else {
                            FrameConfig.AUTHENTICATION
                        },
                        isFinal = frame.isFinal
                    )
                ),
            )
        } catch (e: JalleLorException) {
            // An JalleLorException from the face lookup or the emit moves the state machine to a
            // failed state instead of being thrown to the caller.
            stateMachine.transition(
                Event.FailedState(e)
            )
        }
    }

    /**
     * Non-suspending entry point: each call gets its own coroutine, so the caller returns before
     * the frame is signed or emitted.
     */
    internal fun handleFrame(frame: EncodedFrame) {
        launch { onFrameEncoded(frame) }
    }

    /**
     * Handles reporting and aborting of the sequence.
     */
    internal suspend fun reportError(exception: JalleLorException) {
        CoroutineUtils.trace(this)
        // For any exception other than ServerException, Error telemetry goes out first, then a
        // claim-abort packet carrying the exception.
        when (exception) {
            // Server errors are not aborted from here.
            is ServerException -> return
            else -> {
                fetchAndEmit(CancelReason.Error)
                stateHolder.packetFlow().emit(Packet.SendClaimAbort(exception))
            }
        }
    }

    /**
     * Written only through setPendingValue and setLatestValue.
     */
    private var pendingValue: Any? = null
    private var latestValue: Any? = null

    internal suspend fun processEvent(rawEvent: Event.RawEvent) {
        // awaitSignal only launches the Done emission and returns at once, so processEvent does
        // not wait for that emission before emitting the outcome.
        awaitSignal()
        emitOutcome(Event.ProcessedEvent(rawEvent.core))
    }

    private suspend fun emitOutcome(event: Event.ProcessedEvent) {
        val core = event.core
        // Both branches attach the current bitmapFlow value. The nullable cast lets it be null but
        // throws ClassCastException if the flow holds a non-Bitmap value.
        if (core.isSuccessful()) {
            stateHolder.stateFlow().emit(
                JalleLorState.Success(
                    CapturedFrame(
                        stateHolder.bitmapFlow.value as Bitmap?
                    )
                )
            )
        } else {
            // The failure branch converts core.failureReason() through ErrorDetail.from before
            // wrapping it in a FailureReport.
            stateHolder.stateFlow().emit(
                JalleLorState.Failure(
                    FailureReport(
                        ErrorDetail.from(core.failureReason()),
                        stateHolder.bitmapFlow.value as Bitmap?
                    )
                )
            )
        }
    }

    internal fun getSession(): Session = scheduler

    internal fun setPendingValue(value: Any?) {
        pendingValue = value
    }

    internal fun getImporter(): ResultListener = dataLoader

    internal fun setLatestValue(value: Any?) {
        latestValue = value
    }

    // Emits the done marker on the state holder's signal flow.
    private fun awaitSignal() {
        launch {
            val holder = getStateHolder().signalFlow()
            holder.emit(TerminalMarkers.Done)
        }
    }

    /**
     * Stops the camera source before the frame source; doStop and handleCoroutineException both go
     * through here.
     */
    private fun stopAll() {
        cameraSource.stop()
        frameSource.stop()
    }

    // Emits the failed marker on the state holder's signal flow.
    private fun collectSignals() {
        launch {
            val signalState = getStateHolder().signalFlow()
            signalState.emit(TerminalMarkers.Failed)
        }
    }

    /**
     * Reset and cancel do not act directly but hand an event to the state machine, so their effect
     * depends on the transitions registered for the current state.
     */
    override fun reset() {
        CoroutineUtils.trace(this)
        stateMachine.transition(Event.Reset)
    }

    override fun cancel() {
        CoroutineUtils.trace(this)
        // Canceler.APP marks the app as the side that canceled, which flows on to Canceled states
        // and claim-canceled packets.
        stateMachine.transition(Event.Canceled(Canceler.APP))
    }

    /**
     * Collaborators are stopped first and the state holder is reset last.
     */
    override fun doStop() {
        stopAll()
        dataStore.stop()
        recorder.stop()
        stateHolder.reset()
    }

    /**
     * tryEmit is used because this override cannot suspend, and its Boolean result is ignored. The
     * order is the Done marker, then stopping the sources, then base handling, and finally an
     * Error state wrapping the throwable in UnexpectedErrorException.
     */
    override fun handleCoroutineException(context: CoroutineContext, e: Throwable) {
        stateHolder.signalFlow().tryEmit(TerminalMarkers.Done)
        stopAll()
        super.handleCoroutineException(context, e)
        // Report the failure to the client as an error state
        stateHolder.stateFlow().tryEmit(JalleLorState.Error(UnexpectedErrorException(appContext, e)))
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
         * Prints the simple class name, so Idle shows as "State [Idle]".
         */
        override fun toString(): String {
            return "State [${this::class.java.simpleName}]"
        }
    }

    sealed class Event {
        object Start : Event()
        object Reset : Event()
        object EmptyPayload : Event()
        object Active : Event()
        object Stop : Event()
        object IdleState : Event()
        object PendingState : Event()

        class DoublePayload(val value: Double) : Event() {
            // Compared like boxed doubles: NaN equals NaN, 0.0 differs from -0.0
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DoublePayload) return false
                return value.compareTo(other.value) == 0
            }

            override fun hashCode(): Int {
                return value.hashCode()
            }

            override fun toString(): String {
                // super.toString() is Event's override, so DoublePayload(1.5) prints as "Event
                // [DoublePayload]" followed by a space and whatever ErrorFormatter.formatValue
                // returns for 1.5.
                return StringBuilder()
                    .append(super.toString())
                    .append(' ')
                    .append(ErrorFormatter.formatValue(value))
                    .toString()
            }
        }

        /** The server's session settings arrived; [target] holds them. */
        class ActiveState(val target: SessionSettings) : Event()

        /**
         * onFrameEncoded sends this when the tracked-face lookup or the packet emit throws a
         * JalleLorException.
         */
        class FailedState(val error: JalleLorException) : Event()

        class Canceled(val canceler: Canceler) : Event()

        /** The server's result arrived. */
        class Success(val delegate: SessionResult) : Event()

        class StreamedPayload(val payload: Any?) : Event()

        /**
         * processEvent takes the result from this event and re-wraps it as ProcessedEvent before
         * choosing Success or Failure.
         */
        class RawEvent(val core: SessionResult) : Event()

        class ProcessedEvent(val core: SessionResult) : Event()

        /**
         * Shared by every subclass that does not override it, so Stop prints "Event [Stop]".
         */
        override fun toString(): String {
            return "Event [${this::class.java.simpleName}]"
        }
    }

    sealed class Action {
        override fun toString(): String {
            // Uses the runtime class name, so VoidAction prints "Action [VoidAction]" and
            // subclasses can append their payload after it.
            return StringBuilder("Action [")
                .append(javaClass.simpleName)
                .append(']')
                .toString()
        }

        object VoidAction : Action()
        object BreakAction : Action()
        object CaseAction : Action()
        object IntAction : Action()
        object LongAction : Action()
        object Idle : Action()
        object Restart : Action()
        object BeginVerification : Action()
        object StartStreaming : Action()

        class ForwardPayload(val payload: Double) : Action()
        class AbortUIAndClaimAndReportCanceled(val reason: Canceler) : Action()
        class AbortClaimAndReportCanceled(val reason: Canceler) : Action()
        class Canceled(val reason: Canceler) : Action()
        class CoreHolder(val delegate: SessionResult) : Action()
        class JobRef(val delegate: SessionResult) : Action()

        // Outcome types that each carry an JalleLorException.
        class ErrorOutcome(val exception: JalleLorException) : Action() {
            override fun equals(o: Any?): Boolean {
                return when {
                    this === o -> true
                    o !is ErrorOutcome -> false
                    // Equality is decided by the exception's own equals(), so outcomes match only
                    // as far as JalleLorException defines it.
                    exception != o.exception -> false
                    else -> true
                }
            }

            /**
             * Derived from the exception alone, consistent with equals, so equal outcomes always
             * share a hash code.
             */
            override fun hashCode(): Int {
                return exception.hashCode()
            }

            override fun toString(): String {
                return "${super.toString()} ${ErrorFormatter.describe(exception)}"
            }
        }

        /**
         * Same structure as ErrorOutcome, but the type check means a CauseOutcome is never equal
         * to an ErrorOutcome holding the same exception.
         */
        class CauseOutcome(val exception: JalleLorException) : Action() {
            override fun equals(o: Any?): Boolean {
                return when {
                    this === o -> true
                    o !is CauseOutcome -> false
                    exception != o.exception -> false
                    else -> true
                }
            }

            override fun hashCode(): Int {
                return exception.hashCode()
            }

            override fun toString(): String {
                return "${super.toString()} ${ErrorFormatter.describe(exception)}"
            }
        }

        /**
         * Action that carries a Double value.
         *
         * Equality and hash code are based on the value.
         */
        class DoubleValue(val value: Double) : Action() {
            override fun equals(other: Any?): Boolean {
                // The value comparison below matches boxed doubles, in line with hashCode: NaN
                // equals NaN, and 0.0 differs from -0.0.
                return if (this === other) {
                    true
                } else if (other !is DoubleValue) {
                    false
                } else value.compareTo(other.value) == 0
            }

            override fun hashCode(): Int {
                return value.hashCode()
            }

            override fun toString(): String {
                // For example, DoubleValue(2.0) prints "Action [DoubleValue]", then a space, then
                // ErrorFormatter.formatValue(2.0).
                return super.toString() + " " + ErrorFormatter.formatValue(value)
            }
        }

        /**
         * Action that carries an [JalleLorException].
         *
         * Equality and hash code are based on the error.
         */
        class Failure(val exception: JalleLorException) : Action() {
            override fun equals(other: Any?): Boolean {
                return if (this === other) {
                    true
                } else if (other !is Failure) {
                    false
                } else exception == other.exception
            }

            override fun hashCode(): Int {
                return exception.hashCode()
            }

            override fun toString(): String {
                // Formats with ErrorFormatter.formatError, whereas ErrorOutcome and CauseOutcome
                // use ErrorFormatter.describe, so the text after "Action [Failure]" can differ for
                // the same exception.
                return super.toString() + " " + ErrorFormatter.formatError(exception)
            }
        }
    }
}
