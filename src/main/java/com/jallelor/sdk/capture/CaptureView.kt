package com.jallelor.sdk.capture

import android.os.Handler
import android.os.Looper

/**
 * Drives the GPA capture's flash sequence on the main thread: after [start]'s settle time it shows
 * each colour of [phases] for the hold time, telling [listener] when a colour comes
 * ([CaptureListener.onPhaseChanged]) and when it has been held ([CaptureListener.onFinished]).
 */
class CaptureView(
    private val phases: List<Phase>,
    private val logger: CaptureLogger,
    private val listener: CaptureListener,
) {
    interface CaptureListener {
        fun onFinished()

        /** Colour [completed] (from 0) of the sequence comes, to be held [remaining] ms. */
        fun onPhaseChanged(completed: Int, phase: Phase?, remaining: Int)
    }

    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var shown = 0

    @Volatile
    private var done = false

    /** Starts the sequence once the camera settled ([settleMillis]), each colour held [holdMillis]. */
    fun start(settleMillis: Long, holdMillis: Long) {
        phases.forEachIndexed { i, phase ->
            handler.postDelayed({
                shown = i + 1
                listener.onPhaseChanged(i, phase, holdMillis.toInt())
            }, settleMillis + i * holdMillis)
            handler.postDelayed({
                done = i == phases.lastIndex
                listener.onFinished()
            }, settleMillis + (i + 1) * holdMillis)
        }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
    }

    fun isDone(): Boolean = done

    fun stepCount(): Int = phases.size

    /** How many colours have been shown so far. */
    fun frameIndex(): Int = shown

    fun update(trackerState: Int, captureState: Int) {
        logger.log("flash $shown/${phases.size}: tracker $trackerState, capture $captureState")
    }
}
