package com.jallelor.sdk.marker

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jallelor.sdk.R
import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.binding.ActivityFullScreenBinding
import com.jallelor.sdk.effects.BlurView
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.flow.FrameProcessor2
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.CropRect
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.result.FrameResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The capture screen: the camera preview through the blur, the oval, the prompt and the header.
 * The capture session drives it through [events]; each subclass keeps one screen orientation.
 */
abstract class PreviewController : Activity(), CoroutineScope by MainScope() {
    enum class Step { GPA_SUPPLEMENTARY_FRAME, LIVENESS_SCAN, LIVENESS_FINISH, LIVENESS_SUPPLEMENTARY_FRAME }

    /** Hears that the user closed the capture screen. */
    fun interface Listener {
        fun onClosed()
    }

    /** Whether the capture still runs, so that late updates are dropped once it stopped. */
    class CaptureState {
        @Volatile
        private var active = true

        fun isActive(): Boolean = active

        fun stop() {
            active = false
        }
    }

    /** Fits the preview to the camera's frame size, centred and cropped to fill the screen. */
    class CameraHolder(private val preview: View) {
        fun applyPreviewSize(size: Size?) {
            val parent = preview.parent as? View ?: return
            if (size == null || parent.width == 0 || parent.height == 0) {
                preview.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                return
            }
            val scale = maxOf(parent.width.toFloat() / size.width, parent.height.toFloat() / size.height)
            preview.layoutParams = FrameLayout.LayoutParams((size.width * scale).toInt(), (size.height * scale).toInt(), android.view.Gravity.CENTER)
        }
    }

    /** Brings the inner blur in over blurIn ms, then takes it out over blurOut ms. */
    class BlurAnimator(private val blurView: BlurView) {
        fun animate(blurIn: Long, blurOut: Long) {
            ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = blurIn + blurOut
                addUpdateListener { blurView.setInnerBlurProgress(it.animatedValue as Float) }
            }.start()
        }
    }

    /** What the capture session sends the screen. */
    class Events {
        val previews = MutableSharedFlow<Bitmap?>(replay = 1)
        val blurSamples = MutableSharedFlow<BlurModels.BlurSample>(replay = 1)
        val sessionEvents = MutableSharedFlow<CaptureModels.SessionEvent>(extraBufferCapacity = 16)
        val blurStates = MutableSharedFlow<BlurModels.State>(replay = 1)
        val errors = MutableSharedFlow<BlurModels.CaptureError?>(replay = 1)
        val targetStates = MutableStateFlow<CaptureModels.TargetState?>(null)
        val previewSizes = MutableSharedFlow<Size?>(replay = 1)
        val captureSteps = MutableSharedFlow<CaptureModels.CaptureStep>(extraBufferCapacity = 16)
        val cropRects = MutableSharedFlow<CropRect>(replay = 1)
        val frameSizes = MutableSharedFlow<Size>(replay = 1)
        val rotations = MutableSharedFlow<Int>(replay = 1)
        val prompts = MutableSharedFlow<String>(extraBufferCapacity = 16)
        val markers = MutableSharedFlow<TerminalMarkers>(extraBufferCapacity = 4)
        val changesFlow = MutableSharedFlow<CaptureModels.CountdownEvent>(extraBufferCapacity = 4)

        /** The GPA flash's colours, in turn. */
        val flashes = MutableSharedFlow<FrameProcessor2.FlashMode.FlashEvent>(extraBufferCapacity = 16)

        /** The preview's texture, for the camera to draw into. */
        val surfaceTextures = MutableSharedFlow<SurfaceTexture?>(replay = 1)
    }

    private var binding: ActivityFullScreenBinding? = null
    private var frame: FrameResult? = null
    private var step = Step.LIVENESS_SCAN
    lateinit var previewImage: ImageView
    lateinit var blurView: BlurView
    lateinit var textView: TextView
    lateinit var animator: BlurAnimator
    lateinit var cameraHolder: CameraHolder
    val captureState = CaptureState()

    /** true once the capture failed. */
    val resultFlow: MutableSharedFlow<Boolean> = MutableStateFlow(false)

    /** false whenever the face moved, true once it holds still for the scan. */
    val stateFlow = MutableSharedFlow<Boolean>(replay = 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityFullScreenBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        previewImage = binding.histogramPreView
        blurView = binding.rendererView
        textView = binding.promptTextView
        animator = BlurAnimator(blurView)
        cameraHolder = CameraHolder(blurView)
        frame = FrameResult()
        binding.closeButtonView.setOnClickListener { listener(this).onClosed() }
        collectEvents()
        @Suppress("UNCHECKED_CAST")
        launch(block = PreviewControllerDoubleBlock(this, null) as suspend CoroutineScope.() -> Unit)
    }

    private fun collectEvents() {
        launch { events.previews.collect(BitmapCollector(this, this@PreviewController)) }
        launch { events.blurSamples.collect(BlurFlowCollector(this@PreviewController)) }
        launch { events.sessionEvents.collect(StateCollector(this, this@PreviewController)) }
        launch { events.blurStates.collect(BlurStateCollector(this, this@PreviewController)) }
        launch { events.errors.distinctUntilChanged(SameFrame::invoke).collect(ValueCollector(this, this@PreviewController)) }
        launch { events.targetStates.distinctUntilChanged(IntEqualityFunction).collect(PreviewCollector(this, this@PreviewController)) }
        launch { events.previewSizes.collect(SizeCollector(this, this@PreviewController)) }
        launch { events.captureSteps.collect(CountdownEventCollector(this@PreviewController)) }
        launch {
            combine(events.cropRects, events.frameSizes, events.rotations) { crop, size, degrees -> PreviewSizeFunction(crop, size, degrees) }
                .collect(RectSizeCollector(this@PreviewController))
        }
        launch { events.prompts.collect(StringFlowCollector(this@PreviewController)) }
        launch { events.markers.collect(FailureCollector(this@PreviewController)) }
        launch { events.flashes.collect { blurView.flash(it.color, it.intense) } }
        launch { TransformedBooleanFlow(combine(stateFlow, resultFlow, BooleanPairTransform()::invokeWithBooleans)).collect(FlowForwarder(this@PreviewController)) }
        launch { events.targetStates.collect { it?.let { target -> sessionCoroutine(target) } } }
    }

    override fun onDestroy() {
        captureState.stop()
        cancel()
        super.onDestroy()
    }

    fun getBinding(): ActivityFullScreenBinding? = binding

    fun getFrame(): FrameResult? = frame

    fun setStep(step: Step) {
        this.step = step
        binding?.titleTextView?.setText(
            when (step) {
                Step.LIVENESS_SCAN -> R.string.jallelor__step_scan
                Step.LIVENESS_FINISH -> R.string.jallelor__step_finish
                else -> R.string.jallelor__step_supplementary
            }
        )
    }

    /** The liveness scan starts: the oval's progress animation runs. */
    fun startScan() {
        binding?.hovalView?.createOverlay()
    }

    /** The scan is over: the oval stops its animation before the primary frame is taken. */
    fun prepare() {
        binding?.hovalView?.releaseOverlay()
    }

    /** The oval follows where the face stands. */
    fun resizeView(target: CaptureModels.TargetState) {
        binding?.hovalView?.notifyListener(com.jallelor.sdk.frame.toFaceState(target))
        launch { stateFlow.emit(target == CaptureModels.TargetState.READY) }
    }

    fun showFaceState(phase: ViewStates.AnimationPhase) {
        textView.setText(
            when (phase) {
                ViewStates.AnimationPhase.TOO_CLOSE -> R.string.jallelor__prompt_too_close
                ViewStates.AnimationPhase.TOO_FAR -> R.string.jallelor__prompt_too_far
                ViewStates.AnimationPhase.TOO_BRIGHT -> R.string.jallelor__prompt_too_bright
                ViewStates.AnimationPhase.READY -> R.string.jallelor__prompt_ready
                else -> R.string.jallelor__prompt_no_face
            }
        )
    }

    fun showError(message: String) {
        textView.text = message
    }

    /** Debug text from the session. */
    fun emitToController(text: String) {
        launch(Dispatchers.Main, block = TextUpdateCoroutine(this, text))
        binding?.textViewDebug?.text = text
    }

    /** Whether this capture's countdown has started. */
    private var countdownStarted = false

    /**
     * The face holds still and nothing failed: the logo's shimmer stops and, once a capture, the countdown starts:
     * its step blurs the preview in and out, and its end lets the capture's flash follow.
     */
    fun onFlowEmission() {
        binding?.jallelorLogoView?.stopAnimation()
        if (countdownStarted) return
        countdownStarted = true
        // The blur comes in and goes out over the 3 s that the capture waits after the countdown (RestartDelay).
        events.captureSteps.tryEmit(CaptureModels.CaptureStep(CameraSession.BlurMode.BLUR, 1500, 1500))
        launch(block = CountdownCollectCoroutine(this))
    }

    fun stopCapture() {
        captureState.stop()
        launch(block = CountdownCollectCoroutine(this))
    }

    fun terminate(marker: TerminalMarkers) {
        launch {
            ControllerEventHandler(marker, this@PreviewController)()
            finish()
        }
    }

    companion object {
        @JvmField
        val events = Events()

        @Volatile
        private var closedListener: Listener? = null

        @JvmStatic
        fun setListener(listener: Listener?) {
            closedListener = listener
        }

        /** The app's listener, or one that just closes [host]. */
        @JvmStatic
        fun listener(host: PreviewController): Listener = closedListener ?: Listener { host.finish() }

        @JvmStatic
        fun updateState(host: PreviewController, step: Step) = host.setStep(step)

        @JvmStatic
        fun close(host: PreviewController) = host.finish()

        /** Hands the preview's texture to the session once its GL surface exists. */
        @JvmStatic
        fun awaitPreview(owner: PreviewController, scope: CoroutineScope): Any = scope.launch {
            while (owner.blurView.surfaceTexture == null) {
                delay(20)
            }
            events.surfaceTextures.emit(owner.blurView.surfaceTexture)
        }
    }
}

/** The main-thread block that shows one scan [state] on [host]. */
internal fun collectState(state: BlurModels.State, host: PreviewController): suspend CoroutineScope.() -> Unit = {
    StateSeed(state, host).run()
}
