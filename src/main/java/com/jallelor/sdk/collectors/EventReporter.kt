/*
 * Turns pipeline events, typed as CancelReason, into JSON telemetry reports, with each event type
 * reported at most once per reporter. EventReporter owns a StateRegistry whose flows, counters and
 * stores feed a fixed list of metrics. It also owns a ComponentProvider that builds seven
 * components, each handed the reporter itself. On onFrame, every duration metric is first told
 * about the event. Then, only for an event type not seen before, the metrics included for it write
 * into a fresh JSONObject, the event name and a UTC timestamp are added, and the object is
 * returned; repeats return null.
 */
package com.jallelor.sdk.collectors

import android.content.Context

import com.jallelor.sdk.components.CameraSource
import com.jallelor.sdk.components.ComponentProvider
import com.jallelor.sdk.components.ConfigSource
import com.jallelor.sdk.components.EventSink
import com.jallelor.sdk.components.FaceSession
import com.jallelor.sdk.components.Pipeline
import com.jallelor.sdk.components.RequestSink
import com.jallelor.sdk.components.SessionInfo
import com.jallelor.sdk.events.EventCallback
import com.jallelor.sdk.state.StateRegistry
import com.jallelor.sdk.messaging.UtcClock

import java.util.HashSet

import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

class EventReporter(appContext: Context) : FrameListener<JSONObject> {

    /**
     * Must stay declared before eventSender. Property initializers run in source order, and the
     * metric list calls getTelemetry(), which returns this field, so declaring it later would hand
     * the metrics an unassigned registry.
     */
    private val statsProvider: StateRegistry = ComponentHolder()
    /**
     * Each getter reads a private field set once in init, so every lookup returns the same
     * component instance. The components are built during EventReporter's construction, when
     * fields declared after this one, such as eventSender and reportedEvents, are not yet
     * assigned.
     */
    private val statsHolder: ComponentProvider = object : ComponentProvider {
        override val faceSession: FaceSession get() = flowForwarder
        override val statsSource: SessionInfo get() = suspendForwarder
        override val eventSink: EventSink get() = sequenceHolder
        override val pipeline: Pipeline get() = requestDispatcher
        override val configSource: ConfigSource get() = configUpdater
        override val cameraSource: CameraSource get() = cameraController
        override val requestSink: RequestSink get() = contextHolder
        private val flowForwarder: FlowForwarder
        private val suspendForwarder: SuspendForwarder
        private val configUpdater: ConfigUpdater
        private val cameraController: CameraController
        private val contextHolder: ContextHolder
        private val sequenceHolder: EventDispatcher
        private val requestDispatcher: RequestDispatcher
        init {
            flowForwarder = FlowForwarder(this@EventReporter)
            suspendForwarder = SuspendForwarder(this@EventReporter)
            configUpdater = ConfigUpdater(this@EventReporter)
            cameraController = CameraController(this@EventReporter)
            contextHolder = ContextHolder(this@EventReporter)
            sequenceHolder = EventDispatcher(this@EventReporter)
            requestDispatcher = RequestDispatcher(this@EventReporter)
        }
    }

    /**
     * onEvent passes every event to the duration metrics, and onResult builds the metric part of
     * one event's report.
     */
    private val eventSender: EventCallback<JSONObject> = object : EventCallback<JSONObject> {
        override fun onResult(reason: CancelReason): JSONObject {
            return buildJsonForReason(reason)
        }

        // Built once, reading each flow, counter or store from the registry at construction.
        // Several metrics share one source with a different aggregation: fps and total_frame_count
        // both read the preview flow, averaged and counted. Whether a metric writes for a given
        // event is decided by its own isIncludedFor.
        private val eventList = listOf<com.jallelor.sdk.metrics.Metric>(
            com.jallelor.sdk.metrics.FlowMetric(
                "fps",
                this@EventReporter.getTelemetry().getPreviewState().getPreviewFlow().asStateFlow(),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.FPS
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "total_frame_count",
                this@EventReporter.getTelemetry().getPreviewState().getPreviewFlow().asStateFlow(),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Count,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.FPS
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "frame_mean_encode_time",
                this@EventReporter.getTelemetry().getResultState().getResultFlow().asStateFlow(),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.MILLISECONDS
            ),
            com.jallelor.sdk.metrics.FlagMetric(
                "encoder_initialized",
                this@EventReporter.getTelemetry().getResultState().getResultCounter()
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "fd_mean_detect_time",
                this@EventReporter.getTelemetry().getCaptureState().getCaptureFlow().asStateFlow(),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.MILLISECONDS
            ),
            com.jallelor.sdk.metrics.FlagMetric(
                "fd_initialized",
                this@EventReporter.getTelemetry().getCaptureState().getCounterValue()
            ),
            com.jallelor.sdk.metrics.TimestampMetric(
                "fd_timestamp",
                this@EventReporter.getTelemetry().getCaptureState().getLazyState()
            ),
            com.jallelor.sdk.metrics.TimestampMetric(
                "video_stream_ready_timestamp",
                this@EventReporter.getTelemetry().getFlowHolder().getLazyState()
            ),
            com.jallelor.sdk.metrics.DurationMetric(
                "authentication_capture_time",
                this@EventReporter.getTelemetry().getFlowHolder().getSessionStore()
            ),
            com.jallelor.sdk.metrics.DurationMetric(
                "face_align_to_stream_time",
                this@EventReporter.getTelemetry().getFlowHolder().getPendingStore(),
                state = CancelReason.Streaming
            ),
            com.jallelor.sdk.metrics.RateMetric(
                "fd_success_rate",
                this@EventReporter.getTelemetry().getCaptureState().getStatusFlow().asStateFlow()
            ),
            SupportedSizesEncoder(
                this@EventReporter.getTelemetry().getConfigState().getSizesFlow(),
                setOf(CancelReason.Connected)
            ),
            CameraSdkEncoder(
                this@EventReporter.getTelemetry().getConfigState().getCameraFlow(),
                setOf(CancelReason.Connected)
            ),
            HoldFrameStats(
                this@EventReporter.getTelemetry().getErrorState().getErrorHolder(),
                setOf(CancelReason.Streamed)
            ),
            StackTraceStats(setOf(CancelReason.Streamed)),
            TotalSentBytesEncoder(
                this@EventReporter.getTelemetry().getStateProvider().getEventHolder()
            ),
            CallbackFlagEncoder(setOf(CancelReason.Connected)),
            com.jallelor.sdk.metrics.DeviceMetric(appContext),
            com.jallelor.sdk.metrics.ApplicationMetric(appContext),
            com.jallelor.sdk.metrics.EnvironmentMetric(appContext)
        )

        // A new JSONObject is made per call, so reports never share state. Included metrics write
        // into it in list order.
        private fun buildJsonForReason(reason: CancelReason): JSONObject {
            val json: JSONObject = JSONObject()
            val activeEvents = eventList.filter { it.isIncludedFor(reason) }
            activeEvents.forEach { it.writeTo(json) }
            return json
        }

        // Only DurationMetric entries receive events here; the other metrics are read only when a
        // report is built. This runs for every event, including repeats that produce no report.
        override fun onEvent(reason: CancelReason) {
            eventList.filterIsInstance<com.jallelor.sdk.metrics.DurationMetric>()
                .forEach { it.onEvent(reason) }
        }
    }

    override fun getTelemetry(): StateRegistry = statsProvider

    override fun getConfig(): ComponentProvider = statsHolder

    /**
     * Returns null when this event type was already reported by this reporter, so a caller must
     * treat null as nothing to send.
     */
    override fun onFrame(event: CancelReason): JSONObject? {
        val jsonToReport = reportOnce(event)
        return jsonToReport
    }

    /**
     * Grows by one entry per distinct event type and is never cleared, so each type gives at most
     * one report for the reporter's lifetime.
     */
    private val reportedEvents: HashSet<CancelReason> = hashSetOf()

    // Every event updates the metrics, but each event type is reported only once.
    private fun reportOnce(event: CancelReason): JSONObject? {
        // Runs before the duplicate check so duration metrics still see repeated events. Example:
        // Connected, Streaming, Connected gives a report, a report, then null, yet all three reach
        // onEvent.
        eventSender.onEvent(event)
        return if (reportedEvents.contains(event)) {
            null
        } else {
            reportedEvents.add(event)
            buildEvent(event)
        }
    }

    private fun buildEvent(event: CancelReason): JSONObject {
        val json = eventSender.onResult(event)
        putEventFields(json, event)
        return json
    }

    companion object {
        private fun putEventFields(j: JSONObject, event: CancelReason) {
            // Written after the metrics, so these two keys replace any same-named keys a metric
            // wrote. CancelReason.Streamed gives "streamed".
            j.put("event_type", event.name.lowercase())
            // Read when the report is built, so it marks the time the report was made rather than
            // when a duration metric first saw the event.
            j.put("timestamp", UtcClock.getUtcTimeMillis())
        }
    }
}
