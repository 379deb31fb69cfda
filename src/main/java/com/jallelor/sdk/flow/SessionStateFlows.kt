package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.StateFlows
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class SessionStateFlows(
    override val source: MutableStateFlow<StateEvent>,
) : StateFlows {

    /**
     * With DROP_OLDEST, emit never suspends and tryEmit always succeeds. A full buffer discards
     * its oldest undelivered value instead.
     */
    private val overflow = BufferOverflow.DROP_OLDEST

    override val primaryState = MutableStateFlow<EventState?>(null)
    override val secondaryState = MutableStateFlow<EventState?>(null)
    override val sessionState = MutableStateFlow<SessionState?>(null)
    /**
     * This is declared as a shared flow but backed by a state flow. Collectors get the latest
     * value on subscribe, and an emit equal to the current value is skipped.
     */
    override val eventsShared: MutableSharedFlow<EventsSharedState?> = MutableStateFlow(null)
    override val errorState = MutableStateFlow<ErrorState?>(null)
    override val retryState = MutableStateFlow<RetryState?>(null)
    override val cameraState = MutableStateFlow<CameraState?>(null)
    override val frameState = MutableStateFlow<FrameState?>(null)
    override val faceState = MutableStateFlow<FaceState?>(null)
    override val resultState = MutableStateFlow<ResultState?>(null)
    override val progressState = MutableStateFlow<ProgressState?>(null)
    override val cancelState = MutableStateFlow<CancelState?>(null)
    override val timeoutState = MutableStateFlow<LongState?>(null)
    override val statusState = MutableStateFlow<StatusState?>(null)
    override val lastState = MutableStateFlow<LastState?>(null)
    override val messageState = MutableStateFlow<MessageState?>(null)
    override val textState = MutableStateFlow("")
    override val timeoutMillis = MutableStateFlow(10000L)
    override val errorsState = MutableStateFlow(SensorTypes(emptySet()))
    override val logState = MutableStateFlow<LogState?>(null)

    /**
     * Replay 0 means late subscribers see no earlier frame. With a buffer of 1, a slow collector
     * holds only the newest pending frame.
     */
    override val frameEvents = MutableSharedFlow<Frame?>(0, 1, overflow)
    override val faceEvents = MutableSharedFlow<EventsFace>(0, 1, overflow)
    override val stateEvents = MutableSharedFlow<StateEvent>(0, 1, overflow)
    override val resultEvents = MutableSharedFlow<Result>(0, 10, overflow)
    override val progressEvents = MutableSharedFlow<ProgressEvent>(0, 36, overflow)
    override val cancelEvents = MutableSharedFlow<CancelEvent>(0, 3, overflow)
    override val retryEvents = MutableSharedFlow<RetryEvent>(0, 36, overflow)
    override val statusEvents = MutableSharedFlow<StatusEvent>(0, 36, overflow)
    override val cameraEvents = MutableSharedFlow<CameraEvent>(0, 3, overflow)
    override val messageEvents = MutableSharedFlow<MessageEvent>(0, 3, overflow)
    override val errorEvents = MutableSharedFlow<ErrorEvent>(0, 3, overflow)
    override val closeEvents = MutableSharedFlow<CloseEvent>(0, 3, overflow)
    override val stopEvents = MutableSharedFlow<StopEvent>(0, 3, overflow)
    override val flushEvents = MutableSharedFlow<FlushEvent>(0, 3, overflow)
    override val pauseEvents = MutableSharedFlow<PauseEvent>(0, 3, overflow)
    override val resumeEvents = MutableSharedFlow<ResumeEvent>(0, 3, overflow)
    override val startEvents = MutableSharedFlow<StartEvent>(0, 10, overflow)
    override val sampleEvents = MutableSharedFlow<SampleEvent>(0, 3, overflow)
    override val uploadEvents = MutableSharedFlow<UploadEvent>(0, 3, overflow)
    override val verifyEvents = MutableSharedFlow<VerifyEvent>(0, 3, overflow)
    /**
     * Unlike the other event flows, replay is 3, so a new subscriber immediately receives the last
     * three buffer events.
     */
    override val bufferEvents = MutableSharedFlow<BufferEvent>(3, 3, overflow)
    override val finishEvents = MutableSharedFlow<FinishEvent>(0, 3, overflow)

    override fun clearFrames() {
        // The null takes the single buffer slot, replacing any frame not yet delivered. With no
        // subscribers, it is dropped.
        frameEvents.tryEmit(null)
    }
}
