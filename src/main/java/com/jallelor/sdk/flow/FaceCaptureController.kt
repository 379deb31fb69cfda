/*
 * Drives per-state face capture: the camera-facing processFrame decides for each incoming frame
 * whether to publish it into a replaying shared flow, which a CollectFaceFrames coroutine launched
 * on the first frame consumes. Frames passed to the internal processFrame compete on an image
 * score, so only the best one per round is kept in currentFrame. completion emits that best frame
 * to results and starts a new round. When the kept frame is mirrored, completion stops the
 * TimedRecorder, sends a HoldCheckpointData summary to the reporter and cancels the collector.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.graphics.RectF
import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.booleanstate.HoldCheckpointData
import com.jallelor.sdk.capture.CollectFaceFrames
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.FrameProcessor
import com.jallelor.sdk.components.RequestSink
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.capture.BitmapUtils
import com.jallelor.sdk.utils.ImageScorer
import com.jallelor.sdk.utils.LogUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Collects frames per state, keeps the best-scoring one and publishes it to [results].
 */
class FaceCaptureController(
    private val results: MutableSharedFlow<FaceFrame>,
    private val reporter: RequestSink,
) : BaseCoroutineScope(), FrameProcessor {
    private val imageScorer = ImageScorer()
    /**
     * Created on the first frame; while it is non-null no further collector is launched.
     */
    private var captureJob: MutableSharedFlow<FaceFrame>? = null
    private var processingJob: Job? = null
    internal var maxFrames: Int = 10
    internal var currentState: Int = 0
    internal var lastFrameId: Int = -1
    /**
     * Absolute System.nanoTime value after which the final state ends; set only when the final
     * state is entered with hasEnd.
     */
    internal var deadlineNanos: Long = 0L
    private var startTimeNanos: Long = 0L
    private val frameBuffer = TimedRecorder()
    internal val faceState = AtomicInteger(-1)
    internal val statusCode = AtomicInteger(0)
    private var currentFrame: FrameRecord? = null
    /**
     * Pre-incremented per frame and reset to 1 on a state change, so the frame entering a state
     * carries index 1 and the following ones 2, 3 and so on.
     */
    private var frameIndex: Int = 1
    private var frameCount: Int = 0
    private var lastScore: Double = 0.0

    override fun doStop() {
        super.doStop()
        // Stops the collector coroutine; captureJob stays set.
        processingJob?.cancel()
        processingJob = null
    }

    override fun processFrame(
        session: CameraSession,
        bitmap: Bitmap,
        face: FaceFeature?,
        rotation: RectF,
        phase: ViewStates.AnimationPhase,
        state: Int,
        maxFrames: Int,
        fps: Int,
        hasEnd: Boolean,
        duration: Int
    ): ViewStates.AnimationPhase {
        if (captureJob == null) {
            launchCapture(maxFrames, fps, hasEnd)
        }

        frameCount++
        val index = ++frameIndex
        this.maxFrames = maxFrames

        val stateChanged = state != currentState
        val finalState = state == maxFrames
        // In the final state the deadline decides, otherwise the number of frames seen.
        val reachedEnd = when {
            finalState -> System.nanoTime() > deadlineNanos
            index > fps -> true
            else -> false
        }

        when {
            stateChanged -> {
                frameBuffer.start()
                currentState = state
                LogUtils.tag(this)
                frameIndex = 1
                if (finalState && hasEnd) {
                    LogUtils.tag(this)
                    // duration is in milliseconds: 1500 sets the deadline 1,500,000,000 ns from
                    // now.
                    deadlineNanos = System.nanoTime() + (duration * 1_000_000L)
                }
                publishState(FaceFrame(session, bitmap, face, rotation, phase, state, finalState, frameIndex))
            }

            !reachedEnd -> {
                LogUtils.tag(this)
                frameBuffer.start()
                publishState(FaceFrame(session, bitmap, face, rotation, phase, state, finalState, frameIndex))
            }

            // Reached only after the deadline passes in the final state; the frame is republished
            // as final with index 1 and the caller is told to switch phase.
            finalState -> {
                LogUtils.tag(this)
                startTimeNanos = System.nanoTime()
                publishState(FaceFrame(session, bitmap, face, rotation, phase, state, true, 1))
                return ViewStates.AnimationPhase.END_FACE_PATH
            }

            else -> LogUtils.tag(this)
        }
        return phase
    }

    private fun launchCapture(
        maxFrames: Int,
        framesPerSecond: Int,
        hasEnd: Boolean
    ) {
        // Replay holds up to framesPerSecond * maxFrames frames, e.g. 30 * 10 = 300, so a
        // collector that subscribes late still receives them.
        val capture = MutableSharedFlow<FaceFrame>(replay = framesPerSecond * maxFrames)
        captureJob = capture
        processingJob = launch { CollectFaceFrames(capture, this@FaceCaptureController, hasEnd).run() }
    }

    private fun publishState(frame: FaceFrame) {
        faceState.set(frame.serial)
        captureJob?.tryEmit(frame)
        frameBuffer.update(statusCode.get())
    }

    /**
     * Does nothing until completion has created a first FrameRecord. The buffer append uses the
     * quality of the best frame as it stood before this call.
     */
    internal fun processFrame(frame: FaceFrame) {
        val currentFrame = currentFrame
        if (currentFrame != null) {
            val frameScore = scoreBitmap(frame)
            val frameIsBetter = frameScore > currentFrame.score
            LogUtils.tag(this)
            frame.orientation
            frame.quality
            if (frameIsBetter) {
                this.currentFrame = FrameRecord(frame).apply {
                    score = frameScore
                }
            }
            frameBuffer.append(currentFrame.frameData.quality, frame.quality)
        }
    }

    internal fun completion(frame: FaceFrame) {
        // The summary is reported before lastScore is overwritten below, so it carries the score
        // from the preceding completion call.
        val finished = currentFrame?.frameData?.mirrored == true
        if (finished) {
            LogUtils.tag(this)
            "FINISHED ${this.currentFrame?.frameData?.orientation}"
            frameBuffer.stop()
            drainFrameBuffer()
            reportResult()
        }
        lastScore = scoreBitmap(frame)
        this.currentFrame?.let { frameRecord ->
            LogUtils.tag(this)
            frameRecord.frameData.orientation
            frameRecord.frameData.quality
            // The best frame of the round is emitted whether or not the round finished.
            results.tryEmit(frameRecord.frameData)
        }
        if (finished) {
            currentFrame = null
            processingJob?.cancel()
            processingJob = null
            return
        }
        frameBuffer.append()
        // The passed frame seeds the next round; its score is computed on its first comparison.
        currentFrame = FrameRecord(frame)
    }

    private fun scoreBitmap(frameData: FaceFrame): Double {
        val faceFeature = frameData.feature
        // Only the face region is scored, in grayscale, when a face is known. A null crop throws
        // IllegalStateException. Bounds are truncated: left 10.7 and right 110.2 give x 10 and
        // width 99.
        val bitmap = if (faceFeature != null) {
            val bounds = faceFeature.bounds
            BitmapUtils.cropGrayscale(
                frameData.bitmap,
                bounds.left.toInt(),
                bounds.top.toInt(),
                (bounds.right - bounds.left).toInt(),
                (bounds.bottom - bounds.top).toInt()
            ) ?: error("Bitmap can not be null")
        } else {
            frameData.bitmap
        }
        return imageScorer.score(bitmap)
    }

    private fun reportResult() {
        // first() throws NoSuchElementException when the recorder holds no items.
        val firstValue = frameBuffer.getItems().first()
        val finalValue = HoldCheckpointData(
            firstValue.stepY,
            firstValue.stepX,
            firstValue.count,
            statusCode.get(),
            lastScore,
            currentFrame?.score ?: 0.0
        )
        reporter.send(finalValue)
    }

    private fun drainFrameBuffer() {
        frameBuffer.getItems().forEach { item ->
            item.stepX
            item.stepY
            item.count
        }

        frameBuffer.getElapsed() / 1_000_000L
        LogUtils.tag(this)
    }

    /**
     * A captured frame with a score that is computed on first use unless set.
     */
    inner class FrameRecord(val frameData: FaceFrame) {
        /**
         * The cache lets repeated comparisons score each bitmap once; assigning score skips the
         * computation.
         */
        private var cachedScore: Double? = null

        var score: Double
            get() = cachedScore ?: scoreBitmap(frameData).also { cachedScore = it }
            set(value) {
                cachedScore = value
            }
    }
}
