/*
 * Runs a callback once after a fixed delay; each schedule call cancels the pending one first. Each
 * call creates its own Timer whose task hands the callback to a shared executor, and a lock
 * serializes schedule and cancelTimer.
 */
package com.jallelor.sdk.messaging

import com.jallelor.sdk.utils.StackTraces
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService

internal class TimeoutScheduler(private val timeoutMillis: Long) {

    private var timer: Timer? = null

    private val lock = Any()

    private val executor: ExecutorService = StackTraces.newExecutor(
        "TimeoutProcessor",
        StackTraces.Priority.MEDIUM,
        StackTraces.TaskPolicy.RUN_TASK_ONLY_IF_IDLE,
    )

    // Replaces any pending timeout; the callback runs on the executor once the delay expires.
    fun schedule(callback: () -> Unit) {
        synchronized(lock) {
            cancelTimer()
            val t = Timer().also { timer = it }
            timer!!.schedule(
                object : TimerTask() {
                    override fun run() {
                        executor.execute(FunctionRunnable(callback))
                        // Stops the captured Timer, not the field, which a later schedule may
                        // already hold.
                        t.cancel()
                    }
                },
                timeoutMillis
            )
        }
    }

    fun cancelTimer() {
        synchronized(lock) {
            timer?.cancel()
            timer = null
        }
    }
}
