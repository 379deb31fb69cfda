package com.jallelor.sdk.new_

import android.os.SystemClock

/**
 * The LA scan's schedule: once started it runs [seconds] in [stages] stages, with frames kept at
 * [fps] a stage; [mode] is the sensor tracking mode the scan asks for.
 */
class ScanScheduler(private val seconds: Float, val stages: Int, private val fps: Int, private val mode: Int) {
    @Volatile
    private var startedAt = 0L

    fun durationSeconds(): Float = seconds

    fun trackMode(): Int = mode

    fun getFrameRate(): Int = fps

    fun start() {
        if (startedAt == 0L) startedAt = SystemClock.elapsedRealtime()
    }

    fun isRunning(): Boolean = startedAt != 0L && SystemClock.elapsedRealtime() - startedAt < seconds * 1000

    /** The stage the scan is in, from 1 to [stages]; 0 before it starts. */
    fun stage(): Int {
        if (startedAt == 0L) return 0
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        return minOf(stages, 1 + (elapsed * stages / (seconds * 1000)).toInt())
    }
}
