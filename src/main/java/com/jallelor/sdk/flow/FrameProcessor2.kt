/*
 * Runs a face-capture session on top of CaptureBase. Camera frames reach processFrame, where the
 * quality gate and the FrameAnalyzer turn them into phases, and processCameraState, which feeds
 * each camera state to a StateMachine as a NewFrame event. The machine starts in IdleState, and
 * its transition handler calls back into the show and onImage methods. Those methods emit onto the
 * injected shared flows and drive the CaptureView, whose listener counts finished steps and
 * reports phase changes. A separate coroutine collects resultFlow so the countdown can be marked
 * finished, and show moves captureState to CAPTURING, which lets pollFrame start pushing bitmaps.
 */
package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.Bitmap
import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.capture.CaptureState
import com.jallelor.sdk.capture.CaptureView
import com.jallelor.sdk.capture.FrameMetrics
import com.jallelor.sdk.capture.FrameResult
import com.jallelor.sdk.capture.Phase
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.CaptureModels.SessionEvent
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.ExposureResult
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.toTargetState
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.sources.CameraSource
import com.jallelor.sdk.sources.EventSource
import com.jallelor.sdk.utils.CoroutineUtils
import com.jallelor.sdk.utils.DoubleUtils
import com.jallelor.sdk.utils.QualityGate
import com.jallelor.sdk.utils.logTag
import com.jallelor.sdk.utils.trace
import com.tinder.StateMachine
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Frame processor: wires the flows, the capture view, the state machine and two
// collecting coroutines.
class FrameProcessor2(
	internal val appContext: Context,
	cameraFrame: CameraFrame,
	sessionSettings: SessionSettings,
	private val settings: FrameAnalyzer,
	private val qualityFlow: MutableSharedFlow<Any>,
	private val cameraController: FeatureExtractor,
	private val frameFlow: MutableSharedFlow<Any>,
	private val stateFlow: MutableStateFlow<CaptureModels.TargetState?>,
	private val resultFlow: SharedFlow<CaptureModels.CountdownEvent>,
	private val commandFlow: MutableSharedFlow<SessionEvent>,
	private val progressFlow: MutableSharedFlow<FlashMode.FlashEvent>,
	private val defaults: CameraSource,
	private val eventFlow: EventSource,
	private val imageFlow: MutableSharedFlow<Any>,
	private val faceStateFlow: MutableStateFlow<Int>,
	orientationFlow: StateFlow<Orientation>,
	lifecycleFlow: MutableSharedFlow<Command>,
	private val errorFlow: MutableSharedFlow<ExposureResult>,
	eventFlowIn: MutableSharedFlow<Packet>,
	timeoutSelector: MutableStateFlow<Long>,
	private val eventFlow2: MutableSharedFlow<Command>,
	countdownFlow: MutableSharedFlow<SessionEvent>,
	private val bitmapFlow: MutableStateFlow<Bitmap?>,
	permissionHandler: CoroutineDispatcher,
) : CaptureBase(
	appContext,
	cameraFrame,
	sessionSettings,
	cameraController,
	orientationFlow,
	lifecycleFlow,
	eventFlowIn,
	countdownFlow,
	timeoutSelector,
	permissionHandler,
) {
	/**
	 * Shared capture stage: show moves it to CAPTURING, pollFrame emits bitmaps only while
	 * isCapturing holds, and delegateEmit forwards messages only while fairPlay is set.
	 */
	internal val captureState: CaptureState = CaptureState(appContext)
	/**
	 * Number of pending frame requests. The listener's onFinished raises it, and streamFrames
	 * lowers it by one for each SendFrame it emits. While it is zero, streamFrames does nothing.
	 */
	private val counter: AtomicInteger = AtomicInteger()
	/**
	 * Assigned in init before any launch reads it, so it is always set once construction ends.
	 * doStop releases it.
	 */
	internal lateinit var activeTask: CaptureView
	private val listener: CaptureView.CaptureListener
	/**
	 * Assigned last in init. Events sent to it come from processFrame, processCameraState and
	 * restartState, and its side effects are FlashUtil values.
	 */
	internal val stateMachine: StateMachine<FlowPhase, FlashMode, FlashUtil>
	/** The screen's countdown (COUNTDOWN_COMPLETE on [resultFlow], [CountdownCollector]): the flash waits for its end. */
	internal val flowState = Countdown()
	/**
	 * Built from the logger's lower and upper thresholds. processFrame asks it whether to drop a
	 * frame, passing whether the frame has no face feature.
	 */
	private val qualityGate: QualityGate
	/**
	 * The value limit() reports to the base class.
	 */
	private val maxRetries: Int = 4

	init {
		qualityGate = QualityGate(sessionSettings.logger.lowerThreshold, sessionSettings.logger.upperThreshold)
		// The listener must exist before the CaptureView below is built, because it is passed into
		// the view's constructor.
		this.listener = object : CaptureView.CaptureListener {
			override fun onFinished() {
				// Each finished step allows one more frame command from streamFrames.
				counter.incrementAndGet()
			}

			override fun onPhaseChanged(
				completed: Int,
				phase: Phase?,
				remaining: Int,
			) {
				// Each phase change runs in its own coroutine, so the view's callback never waits
				// on ProgressNotifier. If phase is null, the phase!! inside that coroutine throws
				// a NullPointerException.
				launch {
					ProgressNotifier(
						this@FrameProcessor2,
						phase!!,
						completed,
						remaining,
					).invoke(this)
				}
			}
		}
		captureTracker().setState(sessionSettings.isStrict)
		activeTask = CaptureView(
			sessionSettings.codec,
			sessionSettings.logger,
			this.listener,
		)
		// Publishes the view's step count once, at construction, as the face state.
		launch { faceStateFlow.emit(activeTask.stepCount()) }
		launch {
			// Collecting a SharedFlow does not complete on its own, so this collector runs in its
			// own coroutine for as long as the scope lives.
			resultFlow.collect(CountdownCollector(this@FrameProcessor2, this))
		}
		stateMachine = StateMachine.create<FlowPhase, FlashMode, FlashUtil> {
			initialState(FlowPhase.IdleState)
			// Configures the IdleState state through StateGraphConfigurer, which gets this
			// processor so the graph can call back into it.
			state(StateMachine.Matcher.any(FlowPhase.IdleState::class.java), StateGraphConfigurer(this@FrameProcessor2))
			state(StateMachine.Matcher.any(FlowPhase.PhaseExit::class.java), TransitionSetup)
			// Every transition the machine makes is handed to TransitionHandler, which runs the
			// side effects on this processor.
			onTransition(TransitionHandler(this, this@FrameProcessor2))
		}
	}

    /**
     * Last analyzer quality emitted as a FrameSample. pollFrame compares against it with
     * DoubleUtils.areEqual, so an unchanged score is not sent again.
     */
    private var lastQualityScore: Double? = null

    /**
     * Last analysis result whose phase differed from the one before. processFrame compares new
     * phases against it, and runFlashSequence takes its face for the flashing hook.
     */
    private var currentSession: ViewStates.AnalysisResult? = null

    private val frameCount = AtomicInteger()
    // region Data
    // endregion

    // region Frame Pipeline Functions
    internal suspend fun pollFrame() {
        // Reads the current quality from the analyzer on every poll, before any stage check.
        val score = settings.quality
        // Only emit a new sample when the score has changed since the last one
        if (!DoubleUtils.areEqual(lastQualityScore, score)) {
            qualityFlow.emit(CaptureModels.SessionEvent.FrameSample(score))
            lastQualityScore = score
        }

        // The score is sampled in every stage, but bitmaps go out only once the flash has moved
        // the stage to CAPTURING.
        if (!captureState.isCapturing()) {
            return
        }

        bitmapFlow.emit(settings.bitmap)
    }
    // endregion


    private val countdownFlow = MutableSharedFlow<String>()

    // Emits the analyzer's current message, if any, while the capture state allows it.
    internal suspend fun delegateEmit() {
        // While fairPlay is false, or the analyzer has no message, nothing is emitted.
        if (captureState.fairPlay) {
            settings.message?.let { countdownFlow.emit(it) }
        }
    }

    // Starts flashing: announces it, stops the capture timer, starts the capture view
    // and reports the exposure as locked once the optional session hook has run.
    private suspend fun runFlashSequence() {
        trace(this)
        "*** START FLASHING *** ${defaults.describe()}"
        // Steps run in order: FlashStart is announced, exposure goes to Pending, the capture timer
        // stops, the view starts with the camera and event configs, and ExposureLocked(true) is
        // sent last.
        commandFlow.emit(SessionEvent.FlashStart)
        errorFlow.emit(ExposureResult.Pending)
        captureTimer().stop()
        activeTask.start(defaults.config(), eventFlow.config())
        // With no current result or no face, the hook is skipped. launchSession only launches the
        // packet emission, so ExposureLocked may be emitted before that packet is sent.
        currentSession?.takeFace()?.let { launchSession("flashing_start", it) }
        errorFlow.emit(ExposureResult.ExposureLocked(true))
    }




    // Emits one frame command while requests are pending, then passes the session on.
    private suspend fun streamFrames(session: CameraSession) {
        // With no pending request, returns without emitting and without calling awaitNext.
        if (counter.get() == 0) {
            return
        }
        CoroutineUtils.trace(this)
        counter.decrementAndGet()
        // Frames from this path are sent with the flag false, while emitCameraEvents sends them
        // with true. Both use the view's current frame index.
        eventFlow2.emit(Command.SendFrame(session, false, activeTask.frameIndex()))
        // Passes the session on to the base class's awaitNext with the argument 4.
        awaitNext(session, 4)
    }




    override suspend fun processFrame(cameraSession: CameraSession, bitmap: Bitmap, faceFeature: FaceFeature?) {
        // The gate is told only whether a face feature is missing. When it says skip, the frame is
        // logged and dropped before analysis.
        if (qualityGate.shouldSkip(faceFeature == null)) {
            // Quality gate not passed.
            logTag()
            return
        }
        // When the analyzer returns null, the frame is dropped and currentSession stays as it was.
        val analysisResult = settings.analyzeFrame(bitmap, faceFeature) ?: return
        // Phases are compared by reference. For example, results with phases A then A drop the
        // second one, while A then B stores B and fires a transition.
        if (analysisResult.phase === currentSession?.phase) {
            // Phase is the same as the previous one.
            return
        }
        currentSession = analysisResult
        val newPhase = analysisResult.phase
        logTag()
        // The log message is built but not emitted.
        "GPA CannyState: $newPhase"
        // Sends a lux packet tagged with the new phase's stateName and the result's metrics.
        launchSession(newPhase.stateName, analysisResult.metrics)
        // The transition runs in a launched coroutine, so processFrame returns without waiting for
        // the graph's side effects.
        launch {
            stateMachine.transition(FlashMode.NewCannyUI(newPhase.toTargetState()))
        }
    }
    override suspend fun processCameraState(state: CameraSession) {
        // Once the base job is no longer active, camera states are ignored rather than fed to the
        // machine.
        if (!getJob().isActive) return
        stateMachine.transition(FlashMode.NewFrame(state))
    }

    private suspend fun emitCameraEvents(state: CameraSession) {
        // Does nothing unless the base options are enabled. When they are, Ready is emitted before
        // the SendFrame command.
        if (!getOptions().isEnabled()) return
        CoroutineUtils.trace(this)
        commandFlow.emit(CaptureModels.SessionEvent.Ready)
        eventFlow2.emit(Command.SendFrame(state, true, activeTask.frameIndex()))
    }

    private fun launchSession(extra: String?, metrics: FrameMetrics) {
        // Stamps the metrics with the current wall-clock time in milliseconds, the tag and the
        // analyzer's score. The emission to getFrames runs in its own coroutine, so this method
        // returns without waiting for it.
        FrameResult(metrics, System.currentTimeMillis(), extra, settings.score)
            .let { data -> launch { getFrames(this@FrameProcessor2).emit(Packet.SendLuxData(data)) } }
    }

    override fun limit(): Int {
        // Always 4, taken from maxRetries.
        return maxRetries
    }

    override fun doStop() {
        // Stops in order: the capture view is released, then the analyzer, then the feature
        // extractor.
        activeTask.release()
        settings.stop()
        cameraController.stop()
    }

    internal fun restartState() {
        // Sends the machine a FlashOff event. What that does depends on the configured graph.
        stateMachine.transition(FlashMode.FlashOff)
    }

    /** Whether the capture screen's countdown has ended. */
    class Countdown {
        /**
         * Volatile, so a finish made from one coroutine is seen by isFinished on another thread.
         * The flag only goes from false to true, and nothing resets it.
         */
        @Volatile
        private var finished = false

        fun isFinished(): Boolean = finished

        fun finish() {
            finished = true
        }
    }

    /**
     * States of the processing state machine.
     */
    sealed class FlowPhase {

        /**
         * Initial state of the machine.
         */
        object IdleState : FlowPhase()

        /**
         * State configured with TransitionSetup.
         */
        object PhaseExit : FlowPhase()

        /**
         * Prints as GPAState with the class's simple name, for example GPAState [IdleState].
         */
        override fun toString(): String = "GPAState [${javaClass.simpleName}]"
    }

    /**
     * Events fed to the processing state machine.
     */
    sealed class FlashMode {

        /**
         * The event restartState sends, and the initial value of flashMode.
         */
        object FlashOff : FlashMode()
        /**
         * A data class, so two events are equal only when color, progress, timeoutMs and intense
         * all match. onImageProcessed emits it onto progressFlow.
         */
        data class FlashEvent(val color: Int, val progress: Float, val timeoutMs: Long, val intense: Boolean) : FlashMode()

      /**
       * Wraps a camera state from processCameraState. Equality and hashing follow the wrapped
       * session's own equals and hashCode.
       */
      class NewFrame(val frame: CameraSession) : FlashMode() {

        override fun equals(other: Any?): Boolean {
          if (this === other) return true
          if (other !is NewFrame) return false

          if (frame != other.frame) return false
          return true
        }

        override fun hashCode(): Int {
          return frame.hashCode()
        }

        override fun toString(): String {
          return "NewFrame(frame=$frame)"
        }
      }

      /**
       * Wraps the target state derived from a new analysis phase in processFrame.
       */
      class NewCannyUI(val gpaViewState: CaptureModels.TargetState) : FlashMode() {

        override fun equals(other: Any?): Boolean {
          if (this === other) return true
          if (other !is NewCannyUI) return false

          // Equality uses reference identity of the state, so two events wrapping equal but
          // distinct state objects are not equal. Identical states always give equal hashes, so
          // hashCode stays consistent with this.
          if (gpaViewState !== other.gpaViewState) return false
          return true
        }

        override fun hashCode(): Int {
          return gpaViewState.hashCode()
        }

        override fun toString(): String {
          return "NewCannyUI(gpaViewState=$gpaViewState)"
        }
      }

      override fun toString(): String {
        // Prints as GPAEvent with the subclass's simple name, for example GPAEvent [FlashOff].
        return "GPAEvent [${this::class.java.simpleName}]"
      }
    }

    /**
     * Side effects produced by transitions. SendView, CannyFrameProcess, FlashingFrameProcess and
     * FlashWithColor each have a matching show or onImage method below.
     */
    sealed class FlashUtil {

        class SendView(private val gpaViewState: CaptureModels.TargetState) : FlashUtil() {
            companion object {
                private var seedA = 0
                private var seedB = 1
            }

            /**
             * Returns the state given at construction. The counter arithmetic around it does not
             * change the returned value.
             */
            fun getGpaViewState(): CaptureModels.TargetState {
                val i = seedB
                val i1 = i and 0x55
                val i2 = (((i xor 0x55) or i1) shl 1) - (-(i1.inv() and (i or 0x55))).inv() - 1
                seedA = i2 % 128
                val i4 = ((i and 0x71.inv()) or (i.inv() and 0x71)) + ((i and 0x71) shl 1)
                seedA = i4 % 128
                return gpaViewState
            }

            override fun equals(other: Any?): Boolean {
                val i = seedA
                val i1 = i + 125 - 1 - 0 - 1
                var i2 = i1 % 128
                seedB = i2
                if (i1 % 2 == 0) {
                    val unused = 73 / 0
                }
                if (this === other) {
                    i2 += 80
                    val i3 = i2.inv() + ((i2 and 0.inv()) shl 1)
                    seedA = i3 % 128
                    return true
                }
                if (other is SendView) {
                    if (gpaViewState !== other.gpaViewState) {
                        val i3 = (i and 0x4d) + (i or 0x4d)
                        seedB = i3 % 128
                        return false
                    }
                    i2 += 3
                    val i3 = i2 - 1
                    val i4 = ((i3 or -1) shl 1) - i3.inv()
                    seedA = i4 % 128
                    if (i4 % 2 != 0) {
                        throw NullPointerException()
                    }
                    return true
                }
                val i3 = (i and 0x29) - (i or 0x29).inv() - 1
                val i4 = i3 % 128
                seedB = i4
                val i6 = i4 + 90 - 1
                seedA = i6 % 128
                return false
            }

            override fun hashCode(): Int {
                val i = seedB
                val i1 = (((i xor 0x4f) or (i and 0x4f)) shl 1) - ((i.inv() and 0x4f) or (i and 0x4f.inv()))
                seedA = i1 % 128
                val hashCode = gpaViewState.hashCode()
                if (i1 % 2 != 0) {
                    val unused = 36 / 0
                }
                return hashCode
            }

            override fun toString(): String {
                val s = "SendView(gpaViewState=$gpaViewState)"
                val i = seedB
                val i1 = (i and 0x5d) + (i or 0x5d)
                seedA = i1 % 128
                return s
            }
        }

        /**
         * Carries the frame that show(CannyFrameProcess) hands to CameraCollectLambda.
         */
        class CannyFrameProcess(val frame: CameraSession) : FlashUtil()

        /**
         * Carries the frame that onImageCaptured hands to SuspendingStateHandler.
         */
        class FlashingFrameProcess(val frame: CameraSession) : FlashUtil()

        object Idle : FlashUtil() {
            private var seedA = 0
            private var seedB = 1

            init {
                val i = seedA
                val i1 = ((i or 0x6f) shl 1) - (i xor 0x6f)
                seedB = i1 % 128
                if (i1 % 2 == 0) {
                    throw NullPointerException()
                }
            }
        }

        /**
         * Wraps the flash event that onImageProcessed emits onto progressFlow through getEvent.
         */
        class FlashWithColor(private val event: FlashMode.FlashEvent) : FlashUtil() {
            companion object {
                private var seedA = 0
                private var seedB = 1
            }

            fun getEvent(): FlashMode.FlashEvent {
                val i = seedA
                val i1 = i and 0x27
                val i2 = (i xor 0x27) or i1
                val i4 = (i1 xor i2) + ((i1 and i2) shl 1)
                seedB = i4 % 128
                if (i4 % 2 == 0) {
                    throw NullPointerException()
                }
                val i5 = i and 0x27
                val i6 = (i or 0x27) and i5.inv()
                val i8 = i5 shl 1
                val i9 = (i6 and i8) + (i6 or i8)
                seedB = i9 % 128
                if (i9 % 2 == 0) {
                    throw NullPointerException()
                }
                return event
            }

            override fun equals(other: Any?): Boolean {
                var i = seedA
                val i1 = i + 97
                var i2 = i1 % 128
                seedB = i2
                if (this === other) {
                    i2 += 89
                    val i5 = i2 % 128
                    seedA = i5
                    val i8 = i5 and 0x75
                    val i9 = i8 + ((i5 xor 0x75) or i8)
                    seedB = i9 % 128
                    return true
                }
                if (other !is FlashWithColor) {
                    val i5 = i or 0x31
                    val i6 = (i5 shl 1) - (i5 and (i and 0x31).inv())
                    seedB = i6 % 128
                    i += 114
                    val i9 = i - 1
                    seedB = i9 % 128
                    return false
                }
                if (event != other.event) {
                    val i5 = seedA
                    val i6 = i5 and 0x77
                    val i8 = i6.inv() and (i5 or 0x77)
                    val i9 = i6 shl 1
                    val i10 = (i8 and i9) + (i9 or i8)
                    seedB = i10 % 128
                    val i12 = ((i5 or 0x52) shl 1) - (i5 xor 0x52) - 1
                    seedB = i12 % 128
                    return false
                }
                val i5 = seedA
                val i6 = (i5 xor 0xf) + ((i5 and 0xf) shl 1)
                seedB = i6 % 128
                if (i6 % 2 == 0) {
                    throw NullPointerException()
                }
                return true
            }

            override fun hashCode(): Int {
                val i = seedB
                val i1 = i and 0x27
                val i2 = (i xor 0x27) or i1
                val i3 = ((i1 or i2) shl 1) - (i2 xor i1)
                seedA = i3 % 128
                val hashCode = event.hashCode()
                val i5 = seedB + 16 - 1
                seedA = i5 % 128
                if (i5 % 2 != 0) {
                    throw NullPointerException()
                }
                return hashCode
            }

            override fun toString(): String {
                val s = "FlashWithColor(event=$event)"
                val i = seedA
                val i1 = (i and 0x69) + (i or 0x69)
                seedB = i1 % 128
                return s
            }
        }
    }
    private var flashMode: FlashMode = FlashMode.FlashOff

    // The side effects of the state graph's transitions (TransitionCoroutine).
    internal suspend fun show(action: FlashUtil.CannyFrameProcess) = CameraCollectLambda(this, action).invokeSuspend()

    /**
     * Runs PreviewEmitLambda with this processor and the action, and suspends until it returns.
     */
    internal suspend fun show(action: FlashUtil.SendView) = PreviewEmitLambda(this, action).invokeSuspend()

    /** The flash starts: frames are captured from now on. */
    internal suspend fun show() {
        // The stage changes before the flash sequence begins, so pollFrame can already emit
        // bitmaps while the sequence is running.
        captureState.moveTo(CaptureState.Stage.CAPTURING)
        runFlashSequence()
    }

    internal suspend fun onImageCaptured(action: FlashUtil.FlashingFrameProcess) = SuspendingStateHandler(this, action).run()

    internal suspend fun onImageProcessed(action: FlashUtil.FlashWithColor) = progressFlow.emit(action.getEvent())

    /**
     * Calls the base class's processCameraState directly, skipping this class's override, which
     * would feed the frame to the state machine again.
     */
    private suspend fun analyse(frame: CameraSession) = super.processCameraState(frame)

    companion object {
        // Counters stepped by every accessor below; some parities make an accessor throw.
        private var primaryCounter: Int = 1
        private var secondaryCounter: Int = 0

        init {
            val sum = primaryCounter + 109
            secondaryCounter = sum % 128
            if (sum % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Despite its name, returns the processor's captureState.
        @JvmStatic
        fun getErrorFlow(frameProcessor: FrameProcessor2): CaptureState {
            secondaryCounter = (primaryCounter + 95) % 128
            val captureState = frameProcessor.captureState
            primaryCounter = (secondaryCounter + 9) % 128
            return captureState
        }

        @JvmStatic
        fun getFaceStateFlow(frameProcessor: FrameProcessor2): MutableStateFlow<*> {
            secondaryCounter = (primaryCounter + 85) % 128
            val faceStateFlow = frameProcessor.faceStateFlow
            primaryCounter = (secondaryCounter + 3) % 128
            return faceStateFlow
        }

        @JvmStatic
        fun getEventConfig(frameProcessor: FrameProcessor2): CameraSource {
            val sum = secondaryCounter + 13
            primaryCounter = sum % 128
            val cameraSource = frameProcessor.defaults
            if (sum % 2 == 0) {
                throw NullPointerException()
            }
            val next = primaryCounter + 93
            secondaryCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return cameraSource
        }

        @JvmStatic
        fun getStateMachine(frameProcessor: FrameProcessor2): StateMachine<FlowPhase, FlashMode, FlashUtil> {
            primaryCounter = (secondaryCounter + 123) % 128
            val stateMachine = frameProcessor.stateMachine
            secondaryCounter = (primaryCounter + 37) % 128
            return stateMachine
        }

        @JvmStatic
        fun getSessionLogger(frameProcessor: FrameProcessor2): CaptureView {
            primaryCounter = (secondaryCounter + 77) % 128
            val activeTask = frameProcessor.activeTask
            secondaryCounter = (primaryCounter + 85) % 128
            return activeTask
        }

        @JvmStatic
        fun getAppContext(frameProcessor: FrameProcessor2): Context {
            val start = secondaryCounter
            primaryCounter = (start + 81) % 128
            val appContext = frameProcessor.appContext
            val next = start + 51
            primaryCounter = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return appContext
        }

        @JvmStatic
        suspend fun awaitFrame(
            frameProcessor: FrameProcessor2,
            session: CameraSession
        ) {
            val sum = secondaryCounter + 39
            primaryCounter = sum % 128
            if (sum % 2 == 0) {
                // Both branches call streamFrames on the processor with the same session.
                frameProcessor.streamFrames(session)
                throw NullPointerException()
            }
            frameProcessor.streamFrames(session)
        }

        // Internal delegates that let code outside the class reach private members. delegateSuper
        // reaches the base processCameraState through analyse.
        internal fun getStateFlow(frameProcessor: FrameProcessor2) = frameProcessor.stateFlow

        internal suspend fun delegateSuper(frameProcessor: FrameProcessor2, frame: CameraSession) = frameProcessor.analyse(frame)

        internal suspend fun pollFrame(frameProcessor: FrameProcessor2) = frameProcessor.pollFrame()

        internal suspend fun delegateInt(frameProcessor: FrameProcessor2, frame: CameraSession) = frameProcessor.emitCameraEvents(frame)

        internal suspend fun delegateEmit(frameProcessor: FrameProcessor2) = frameProcessor.delegateEmit()

        @JvmStatic
        fun getResultFlow(frameProcessor: FrameProcessor2): SharedFlow<*> {
            primaryCounter = (secondaryCounter + 51) % 128
            val resultFlow = frameProcessor.resultFlow
            secondaryCounter = (primaryCounter + 49) % 128
            return resultFlow
        }
    }
}
