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
import com.jallelor.sdk.utils.Clock

import java.util.HashSet

import kotlinx.coroutines.flow.d_2

import org.json.JSONObject

class EventReporter(appContext: Context) : FrameListener {

    /**
     * Must stay declared above eventSender: the metric list built there reads telemetry, and
     * telemetry is null until this field is set.
     */
    private val statsProvider: StateRegistry = DefaultStateRegistry()
    /**
     * Every component getter returns the same instance, created once when this object is built.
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
        private val sequenceHolder: SequenceHolder
        private val requestDispatcher: RequestDispatcher
        // Each component gets this reporter before eventSender and reportedEvents are set, so
        // their constructors must not call report or read metrics through it.
        init {
            flowForwarder = FlowForwarder(this@EventReporter)
            suspendForwarder = SuspendForwarder(this@EventReporter)
            configUpdater = ConfigUpdater(this@EventReporter)
            cameraController = CameraController(this@EventReporter)
            contextHolder = ContextHolder(this@EventReporter)
            sequenceHolder = SequenceHolder(this@EventReporter)
            requestDispatcher = RequestDispatcher(this@EventReporter)
        }
    }

    private val eventSender: EventCallback<JSONObject> = object : EventCallback<JSONObject> {
        override fun onResult(reason: EventType): JSONObject {
            return buildJsonForReason(reason)
        }

        // Built once, when the reporter is constructed, so every metric holds the sources that
        // telemetry returned at that moment. fps and total_frame_count read the same frame times
        // and differ only in aggregation.
        private val eventList = listOf<com.jallelor.sdk.metrics.Metric>(
            com.jallelor.sdk.metrics.FlowMetric(
                "fps",
                d_2.b(this@EventReporter.telemetry.frameMetrics().frameTimes()),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.FPS
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "total_frame_count",
                d_2.b(this@EventReporter.telemetry.frameMetrics().frameTimes()),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Count,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.FPS
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "frame_mean_encode_time",
                d_2.b(this@EventReporter.telemetry.encoderMetrics().encodeTimes()),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.MILLISECONDS
            ),
            com.jallelor.sdk.metrics.FlagMetric(
                "encoder_initialized",
                this@EventReporter.telemetry.encoderMetrics().encoderInitialized()
            ),
            com.jallelor.sdk.metrics.FlowMetric(
                "fd_mean_detect_time",
                d_2.b(this@EventReporter.telemetry.faceDetectionMetrics().detectTimes()),
                com.jallelor.sdk.metrics.FlowMetric.Aggregation.Average,
                com.jallelor.sdk.metrics.FlowMetric.MeasureUnit.MILLISECONDS
            ),
            com.jallelor.sdk.metrics.FlagMetric(
                "fd_initialized",
                this@EventReporter.telemetry.faceDetectionMetrics().detectorInitialized()
            ),
            com.jallelor.sdk.metrics.TimestampMetric(
                "fd_timestamp",
                this@EventReporter.telemetry.faceDetectionMetrics().detectionTimestamp()
            ),
            com.jallelor.sdk.metrics.TimestampMetric(
                "video_stream_ready_timestamp",
                this@EventReporter.telemetry.streamMetrics().streamReadyTimestamp()
            ),
            com.jallelor.sdk.metrics.DurationMetric(
                "authentication_capture_time",
                this@EventReporter.telemetry.streamMetrics().captureTime()
            ),
            com.jallelor.sdk.metrics.DurationMetric(
                "face_align_to_stream_time",
                this@EventReporter.telemetry.streamMetrics().alignToStreamTime(),
                state = EventType.Streaming
            ),
            com.jallelor.sdk.metrics.RateMetric(
                "fd_success_rate",
                this@EventReporter.telemetry.faceDetectionMetrics().detectionResults()
            ),
            OutputSizesMetric(
                this@EventReporter.telemetry.cameraMetrics().outputSizes(),
                setOf(EventType.Connected)
            ),
            CameraInfoMetric(
                this@EventReporter.telemetry.cameraMetrics().camera(),
                setOf(EventType.Connected)
            ),
            CheckpointMetric(
                this@EventReporter.telemetry.checkpointMetrics().checkpointData()
            ),
            StreamedEventMetric(setOf(EventType.Streamed)),
            CaptureStateMetric(
                this@EventReporter.telemetry.captureMetrics().captureState(),
                setOf(EventType.Streamed)
            ),
            ConnectedEventMetric(setOf(EventType.Connected)),
            com.jallelor.sdk.metrics.DeviceMetric(appContext),
            com.jallelor.sdk.metrics.ApplicationMetric(appContext),
            com.jallelor.sdk.metrics.EnvironmentMetric(appContext)
        )

        // Metrics are written in list order, so a later metric writing an existing key replaces
        // the earlier value.
        private fun buildJsonForReason(reason: EventType): JSONObject {
            val json: JSONObject = JSONObject()
            val activeEvents = eventList.filter { it.isIncludedFor(reason) }
            activeEvents.forEach { it.writeTo(json) }
            return json
        }

        // Only duration metrics get every event; all other metrics are read only when a result is
        // built.
        override fun onEvent(reason: EventType) {
            eventList.filterIsInstance<com.jallelor.sdk.metrics.DurationMetric>()
                .forEach { it.onEvent(reason) }
        }
    }

    override val telemetry: StateRegistry
        get() = statsProvider
    override val config: ComponentProvider
        get() = statsHolder

    /**
     * Returns null when this event type has already been reported.
     */
    override fun report(event: EventType): Any? {
        val jsonToReport = reportOnce(event)
        return jsonToReport
    }

    /**
     * Holds each type already reported. Nothing clears it, so a type is reported once per
     * reporter.
     */
    private val reportedEvents: HashSet<EventType> = hashSetOf()

    // Every event updates the metrics, but each event type is reported only once.
    private fun reportOnce(event: EventType): JSONObject? {
        eventSender.onEvent(event)
        return if (reportedEvents.contains(event)) {
            null
        } else {
            // The type is marked before the JSON is built, so if building throws, this type is
            // still never reported again.
            reportedEvents.add(event)
            buildEvent(event)
        }
    }

    private fun buildEvent(event: EventType): JSONObject {
        val json = eventSender.onResult(event)
        putEventFields(json, event)
        return json
    }

    companion object {
        private fun putEventFields(j: JSONObject, event: EventType) {
            // Written after the metrics, so these two keys replace any same-named keys a metric
            // wrote. EventType.Streamed gives "streamed".
            j.put("event_type", event.name.lowercase())
            j.put("timestamp", Clock.now())
        }
    }
}
