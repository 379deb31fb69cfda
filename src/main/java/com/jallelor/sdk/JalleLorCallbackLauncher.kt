package com.jallelor.sdk

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Size
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.capture.FormulaSettings
import com.jallelor.sdk.codec.CodecType
import com.jallelor.sdk.codec.SdkConfig
import com.jallelor.sdk.collectors.EventReporter
import com.jallelor.sdk.continuation.ProcessingScope
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.data.Repository
import com.jallelor.sdk.flow.CameraPreviewScope
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.flow.CaptureSession
import com.jallelor.sdk.flow.FaceCaptureController
import com.jallelor.sdk.flow.FaceFeatureProcessor
import com.jallelor.sdk.flow.FaceFrame
import com.jallelor.sdk.flow.FrameProcessor
import com.jallelor.sdk.flow.FrameProcessor2
import com.jallelor.sdk.flow.OrientationOwner
import com.jallelor.sdk.flow.QualityCollector
import com.jallelor.sdk.flow.SensorSampler
import com.jallelor.sdk.flow.SensorTypes
import com.jallelor.sdk.flow.SessionController
import com.jallelor.sdk.flow.SessionStateFlows
import com.jallelor.sdk.flow.SessionStopCollector
import com.jallelor.sdk.flow.SignedDeviceInfo
import com.jallelor.sdk.flow.SigningScope
import com.jallelor.sdk.flow.StreamerFlow
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.SessionMarker
import com.jallelor.sdk.frame.SessionState
import com.jallelor.sdk.frame.SessionTag
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.Status
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.frame.status.CaptureEvent
import com.jallelor.sdk.frame.status.FaceStatus
import com.jallelor.sdk.json.SocketClient
import com.jallelor.sdk.marker.ActivityRouter
import com.jallelor.sdk.marker.PreviewController
import com.jallelor.sdk.marker.getDisplayOrientation
import com.jallelor.sdk.model.ServerConfig
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.new_.VerificationMode
import com.jallelor.sdk.options.CameraOptions
import com.jallelor.sdk.scan.ScanRequest
import com.jallelor.sdk.sources.EventSource
import com.jallelor.sdk.utils.BaseCoroutineScope
import java.lang.reflect.Proxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * The app's entry to a liveness capture: it starts a session and hands each state that the
 * session publishes on [states] to the listener, on the main thread.
 */
class JalleLorCallbackLauncher {
    interface Listener {
        fun onConnecting()
        fun onConnected()
        fun onProcessing(progress: Double, hint: String)
        fun onSuccess(result: JalleLor.SuccessResult)
        fun onFailure(result: JalleLor.FailureResult)
        fun onError(exception: JalleLorException)
        fun onCanceled(canceler: Canceler)
    }

    private var listener: Listener? = null

    /** The session's states, from connecting to its end. */
    val states = MutableSharedFlow<JalleLorState>(extraBufferCapacity = 16)

    init {
        MainScope().launch { states.collect { notify(it) } }
    }

    /** A null listener detaches the current one; states that come meanwhile are dropped. */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The flows of the session last launched. */
    internal var session: StateFlows? = null
        private set

    /**
     * Starts a capture session for [token] against the server at [baseUrl]: the streamer opens the session's
     * socket, the session's state machine sends client_start once it is open, opens the capture screen
     * ([ActivityRouter]) once the server's settings and the camera are there, streams the capture and reports
     * each state, from Connecting to the verdict, to the listener.
     */
    fun launch(context: Context, baseUrl: String, token: String, options: JalleLor.Options) {
        SdkProvider.launchedByCallback = true
        // A screen of an earlier session may have left its texture; this session's camera waits for its own screen's.
        PreviewController.events.surfaceTextures.resetReplayCache()
        // Nor does its face's place on the target count for this session's screen.
        PreviewController.events.targetStates.value = null
        val flows = SessionStateFlows(MutableStateFlow(null))
        session = flows
        val endpoint = CameraSession.Endpoint2(options.timeoutSecs.toLong(), options.certificates)
        val reporter = EventReporter(context)
        val request = ScanRequest.ScanRequestBuilder(context.getString(R.string.jallelor__step_scan), context.getString(R.string.jallelor__prompt_no_face), "").build()
        val signer = SigningScope(context)
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val deviceInfo = SignedDeviceInfo(token, CameraSession(), request, MutableStateFlow(SensorTypes(sensors.getSensorList(Sensor.TYPE_ALL).map { it.type }.toSet())), signer, com.jallelor.sdk.core.SdkConfig())
        val sizes = MutableSharedFlow<Pair<CameraFrame, Size>>(replay = 1)
        val ready = MutableSharedFlow<Boolean>(replay = 1)
        val camera2 = MutableStateFlow<Camera2?>(null)
        val camera = CameraPreviewScope(context, MutableStateFlow(null), MutableStateFlow(null), MutableSharedFlow(), flows.getResults(), ready,
            reporter.getConfig().cameraSource, camera2, PreviewController.events.surfaceTextures, sizes, CameraOptions(), request)
        lateinit var scope: ProcessingScope
        val socket = SocketClient(context, baseUrl, token, endpoint, reporter.getConfig().eventSink, object : SocketClient.SocketListener {
            override fun onConnecting() { states.tryEmit(JalleLorState.Connecting) }
            override fun onConnected() { scope.reset() }
            override fun onError(exception: JalleLorException) { flows.getRequests().tryEmit(Outcome2.Failure(exception)) }
            override fun onStreamingComplete() { flows.getRequests().tryEmit(Outcome2.Started) }
            override fun onClosed() { flows.getRequests().tryEmit(Outcome2.Stopped) }
            override fun onDisconnected() { flows.getRequests().tryEmit(Outcome2.Cancelled) }
            override fun onResult(result: SessionResult) { flows.getRequests().tryEmit(Outcome2.Config(result)) }
            override fun onProgress(progress: Double) { flows.getRequests().tryEmit(Outcome2.Score(progress)) }
            override fun onConfiguration(config: ServerConfig) { flows.getRequests().tryEmit(Outcome2.Payload(settings(config))) }
        })
        val streamer = StreamerFlow(socket, flows.packetFlow(), flows.getRequests())
        // The frames the capture sends (the GPA flash's colours) set the share of the capture that the progress reports.
        val frameTotal = MutableStateFlow(0)
        streamer.launch { frameTotal.collect(QualityCollector(streamer)) }
        // The camera's frames go to the session's capture: the GPA flash or the LA scan, whose frames the encoder encodes for the streamer.
        val sensor = SensorSampler(object : BaseCoroutineScope(), SessionTag {}, MutableSharedFlow(), MutableStateFlow(0L))
        val commands = MutableSharedFlow<Command>(extraBufferCapacity = 64)
        val encoder = FrameProcessor(context, commands, flows.codecSelector, flows.settings, flows.getChanges(), flows.getEvents())
        val orientation = MutableStateFlow(context.getDisplayOrientation())
        val timeout = MutableStateFlow(options.timeoutSecs * 1000L)
        val events = PreviewController.events
        // The flash's timing: the camera settles 100 ms after its exposure locks, then each colour is held 200 ms; its colours go to the screen.
        val repository = Repository({ lens, given ->
            FrameProcessor2(context, lens, given, CaptureSession(context, flows.settings, MutableSharedFlow(extraBufferCapacity = 16), camera2, flows.getResults(), request),
                MutableSharedFlow(), FaceFeatureProcessor(reporter.getConfig().faceSession), MutableSharedFlow(), events.targetStates, events.changesFlow,
                events.sessionEvents, events.flashes, object : com.jallelor.sdk.sources.CameraSource {
                    override fun describe() = lens.lens.toString()
                    override fun config() = 100L
                }, object : EventSource { override fun config() = 200L },
                MutableSharedFlow(), frameTotal, orientation, commands, MutableSharedFlow(extraBufferCapacity = 16), flows.packetFlow(), timeout, commands,
                events.sessionEvents, flows.getBitmapFlow(), kotlinx.coroutines.Dispatchers.Default)
        }, { lens, given ->
            @Suppress("UNCHECKED_CAST") val size = flows.getUpdates() as StateFlow<Size>
            // The scan's best frame of each stage goes on to the encoder, the scan's states to the screen.
            val best = MutableSharedFlow<FaceFrame>(extraBufferCapacity = 16)
            val states = MutableSharedFlow<CaptureEvent>(extraBufferCapacity = 16)
            OrientationOwner(context, lens, given, FaceFeatureProcessor(reporter.getConfig().faceSession), MutableStateFlow(null), MutableSharedFlow(), size,
                MutableStateFlow(FaceStatus.NO_FACE), states, events.blurSamples, size, orientation, orientation, orientation, commands,
                MutableSharedFlow(extraBufferCapacity = 16), flows.packetFlow(), flows.getNotifications(), timeout, events.sessionEvents, sensor,
                FaceCaptureController(best, reporter.getConfig().requestSink)).apply {
                launch { best.collect(SessionStopCollector(this@apply)) }
                launch { states.filterIsInstance<BlurModels.State>().collect(events.blurStates) }
            }
        })
        val frames = SessionController(context, repository, CameraSession(), flows.settings, flows.camera, flows.getResults().filterIsInstance<CameraEvent.SessionEvent>().mapNotNull { it.session }, flows.getNotifications(), encoder)
        // The data store and the recorder have no class in the build yet: scopes that only stop.
        scope = ProcessingScope(context, flows, token, camera, object : BaseCoroutineScope(), SessionState {}, signer,
            frames, object : BaseCoroutineScope(), SessionMarker {},
            deviceInfo, ActivityRouter(context, CameraSession(), null), sensor, reporter)
        camera.launch {
            // The open camera's lens goes to the server before the frames; its preview size, once it shows, lets the capture go on.
            sizes.collect { (frame, size) ->
                flows.cameraFrameFlow().value = frame
                flows.packetFlow().emit(Packet.CameraSettings(frame.lens, context.getDisplayOrientation().degrees))
                ready.first { it }
                flows.getUpdates().emit(size)
            }
        }
        camera.launch {
            flows.stateFlow().collect {
                states.emit(it)
                // The verdict, an error or a cancel ends the session: its camera and its capture stop.
                if (it !is JalleLorState.Processing && it != JalleLorState.Connecting && it != JalleLorState.Connected) scope.stop()
            }
        }
        camera.launch { flows.signalFlow().collect { PreviewController.events.markers.emit(it) } }
        // Closing the capture screen cancels the session (the screen's Ready) and closes the screen.
        PreviewController.setListener {
            flows.getSignals().tryEmit(Status.Ready)
            PreviewController.events.markers.tryEmit(TerminalMarkers.Done)
        }
        // The session starts once its machine and the streamer listen: a shared flow drops what nobody collects.
        camera.launch {
            flows.getRequests().subscriptionCount.first { it > 0 }
            flows.packetFlow().subscriptionCount.first { it > 0 }
            flows.getRequests().emit(Outcome2.Pending)
        }
    }

    /** The session's settings from the server's answer to client_start: its codec, its hint and the assurance it gives. */
    private fun settings(config: ServerConfig) = SessionSettings(
        SdkConfig(CodecType.valueOf(config.values.optString("codec", "H264")), config.values),
        config.values.optString("hint"),
        VerificationMode.valueOf(config.values.optString("assurance", VerificationMode.LIVENESS.name))).apply {
        // The face analysis's formulas, each under its own name in the answer.
        retryPolicy = Proxy.newProxyInstance(FormulaSettings::class.java.classLoader, arrayOf(FormulaSettings::class.java)) { _, method, _ -> config.values.optString(method.name, "0") } as FormulaSettings
    }

    private fun notify(state: JalleLorState) {
        val listener = listener ?: return
        when (state) {
            JalleLorState.Connecting -> listener.onConnecting()
            JalleLorState.Connected -> listener.onConnected()
            is JalleLorState.Processing -> listener.onProcessing(state.progress, state.params)
            is JalleLorState.Success -> listener.onSuccess(JalleLor.SuccessResult(state.result.frame))
            is JalleLorState.Failure -> listener.onFailure(JalleLor.FailureResult(state.result.reason, state.result.frame))
            is JalleLorState.Error -> listener.onError(state.exception)
            is JalleLorState.Canceled -> listener.onCanceled(state.canceler)
        }
    }
}
