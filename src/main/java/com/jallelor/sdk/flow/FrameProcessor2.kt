package com.jallelor.sdk.flow

import android.content.Context
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.result.AnalysisResult
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.source.CameraSource
import com.jallelor.sdk.source.SourceConfig
import com.jallelor.sdk.state.CaptureState
import com.jallelor.sdk.utils.QualityGate
import com.jallelor.sdk.view.CaptureView
import com.tinder.StateMachine
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class FrameProcessor2(
    context: Context,
    defaults: CameraFrame,
    cs: SessionSettings,
    /** A [FrameAnalyzer] implementation */
    private val frameAnalyzer: FrameAnalyzer,
    /** A [FeatureExtractor] implementation */
    private val cameraController: FeatureExtractor,
    private val frameFlow: MutableSharedFlow,
    private val stateFlow: MutableStateFlow,
    private val resultFlow: SharedFlow,
    private val progressFlow: MutableSharedFlow,
    private val commandFlow: MutableSharedFlow,
    private val cameraSource: CameraSource,
    private val config: SourceConfig,
    private val eventFlow: MutableSharedFlow,
    private val faceStateFlow: MutableStateFlow,
    config2: StateFlow,
    private val eventFlow2: MutableSharedFlow,
    private val countdownFlow: MutableSharedFlow,
    bitmapFlow: MutableSharedFlow,
    private val captureStateFlow: MutableStateFlow,
    counterFlow: MutableSharedFlow,
    qualityFlow: MutableSharedFlow,
    statusFlow: MutableStateFlow,
    readAtrStep: CoroutineDispatcher = Dispatchers.Default
) : CaptureBase() {
    private val appContext: Context = context

    private var lastQualityScore: Double? = null

    private var currentSession: AnalysisResult? = null

    private lateinit var captureState: CaptureState

    private val frameCount = AtomicInteger()

    private val maxRetries: Int = 0

    private lateinit var qualityGate: QualityGate

    private lateinit var listener: FrameListener

    private lateinit var activeTask: CaptureView

    private lateinit var stateMachine: StateMachine<FlowPhase, FlashMode, FlashUtil>

    companion object {
        // Counters stepped by every accessor below; some parities make an accessor throw.
        private var primaryCounter: Int = 1
        // Both counters live in the companion, so every instance steps the same pair. Reducing mod
        // 128 keeps each value's parity.
        private var secondaryCounter: Int = 0

        init {
            // With primaryCounter starting at 1, sum is 110, so secondaryCounter becomes 110 and
            // class initialization does not throw.
            val sum = primaryCounter + 109
            secondaryCounter = sum % 128
            if (sum % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun getErrorFlow(frameProcessor: FrameProcessor2): CaptureState {
            // Adding 95 and then 9 changes parity twice, so primaryCounter ends with the parity it
            // started with.
            secondaryCounter = (primaryCounter + 95) % 128
            // captureState is lateinit, so reading it before it is assigned throws
            // UninitializedPropertyAccessException. The same holds for stateMachine and
            // activeTask.
            val captureState = frameProcessor.captureState
            primaryCounter = (secondaryCounter + 9) % 128
            return captureState
        }

        @JvmStatic
        fun getFaceStateFlow(frameProcessor: FrameProcessor2): MutableStateFlow {
            secondaryCounter = (primaryCounter + 85) % 128
            val faceStateFlow = frameProcessor.faceStateFlow
            primaryCounter = (secondaryCounter + 3) % 128
            return faceStateFlow
        }

        @JvmStatic
        fun getEventConfig(frameProcessor: FrameProcessor2): CameraSource {
            // Throws unless secondaryCounter is even, and only after cameraSource has been read.
            // When this check passes, primaryCounter is odd, so the second check never throws.
            val sum = secondaryCounter + 13
            primaryCounter = sum % 128
            val cameraSource = frameProcessor.cameraSource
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
            // Two odd steps leave secondaryCounter's parity unchanged, and that parity is what the
            // throwing accessors test.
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
            // Throws when secondaryCounter is odd, for example 5 + 51 = 56. This write replaces
            // the primaryCounter value set two lines above.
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
            // If secondaryCounter is odd, streamFrames runs to completion first and the
            // NullPointerException follows it. An even value returns normally.
            val sum = secondaryCounter + 39
            primaryCounter = sum % 128
            if (sum % 2 == 0) {
                frameProcessor.streamFrames(session)
                throw NullPointerException()
            }
            frameProcessor.streamFrames(session)
        }

        @JvmStatic
        fun getResultFlow(frameProcessor: FrameProcessor2): SharedFlow {
            primaryCounter = (secondaryCounter + 51) % 128
            val resultFlow = frameProcessor.resultFlow
            secondaryCounter = (primaryCounter + 49) % 128
            return resultFlow
        }
    }
}
