package com.jallelor.sdk.flow

import android.content.Context
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.sources.CameraSource
import com.jallelor.sdk.sources.EventSource
import com.jallelor.sdk.capture.CaptureView
import com.jallelor.sdk.capture.Phase
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.state.CaptureState
import com.jallelor.sdk.utils.QualityGate
import com.tinder.StateMachine
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

// Frame processor: wires the flows, the capture view, the state machine and two
// collecting coroutines.
class FrameProcessor2 private constructor(
	private val appContext: Context,
	cameraFrame: CameraFrame,
	sessionSettings: SessionSettings,
	private val settings: FrameAnalyzer,
	private val cameraController: FeatureExtractor,
	private val frameFlow: MutableSharedFlow,
	private val stateFlow: MutableStateFlow,
	private val resultFlow: SharedFlow,
	private val commandFlow: MutableSharedFlow,
	private val progressFlow: MutableSharedFlow,
	private val defaults: CameraSource,
	private val eventFlow: EventSource,
	private val imageFlow: MutableSharedFlow,
	private val faceStateFlow: MutableStateFlow,
	orientationFlow: StateFlow<Orientation>,
	lifecycleFlow: MutableSharedFlow,
	private val errorFlow: MutableSharedFlow,
	eventFlowIn: MutableSharedFlow,
	timeoutSelector: MutableStateFlow,
	private val eventFlow2: MutableSharedFlow,
	countdownFlow: MutableSharedFlow,
	private val bitmapFlow: MutableStateFlow,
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
	private val captureState: CaptureState = CaptureState(appContext)
	private val counter: AtomicInteger = AtomicInteger()
	private lateinit var activeTask: CaptureView
	private val listener: CaptureView.CaptureListener
	private val stateMachine: StateMachine<FlowPhase, FlashMode, FlashUtil>
	private val qualityGate: QualityGate
	private val maxRetries: Int = 4

	init {
		qualityGate = QualityGate(sessionSettings.logger.lowerThreshold, sessionSettings.logger.upperThreshold)
		// The listener must exist before the CaptureView below is built, because the view receives
		// it in its constructor.
		this.listener = object : CaptureView.CaptureListener {
			override fun onFinished() {
				// Atomic, so finish callbacks arriving from several threads never lose an
				// increment.
				counter.incrementAndGet()
			}

			override fun onPhaseChanged(
				completed: Int,
				phase: Phase?,
				remaining: Int,
			) {
				// Each phase change launches its own coroutine, so the callback returns without
				// waiting for the notifier.
				launch {
					ProgressNotifier(
						this@FrameProcessor2,
						phase,
						completed,
						remaining,
					).run()
				}
			}
		}
		captureController().setStrictMode(sessionSettings.isStrict)
		// activeTask is lateinit, so it is assigned here, before the coroutines below that read it
		// are launched; reading it earlier would throw.
		activeTask = CaptureView(
			sessionSettings.codec,
			sessionSettings.logger,
			this.listener,
		)
		launch { faceStateFlow.emit(activeTask.stepCount()) }
		launch {
			// The collector receives this coroutine's own scope along with the processor.
			resultFlow.collect(CountdownCollector(this@FrameProcessor2, this))
		}
		// Built last, starting in IdleState; Matcher.any matches every instance of the given state
		// class.
		stateMachine = StateMachine.create<FlowPhase, FlashMode, FlashUtil> {
			initialState(FlowPhase.IdleState)
			state(StateMachine.Matcher.any(FlowPhase.IdleState::class.java), StateGraphConfigurer(this@FrameProcessor2))
			state(StateMachine.Matcher.any(FlowPhase.PhaseExit::class.java), PhaseExitHandler)
			onTransition(TransitionHandler(this, this@FrameProcessor2))
		}
	}

	companion object
}
