/*
 * Runs the action once after the delay unless stopped first; calling start again cancels the
 * pending timer and restarts the countdown from zero.
 */
package com.jallelor.sdk.messaging

import java.util.Timer
import java.util.TimerTask

/** Runs an action once after a fixed delay unless stopped first; used to close the socket after the result. */
internal class DelayedAction(
    private val delayMillis: Long = KEEP_ALIVE_MILLIS,
    private val action: () -> Unit,
) {
    private var timer: Timer? = null

    @Synchronized
    fun isScheduled(): Boolean = timer != null

    @Synchronized
    fun start() {
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Under the lock, the task acts only if its timer is still the current one,
                    // and clears it; a task whose timer was replaced by start or cleared by stop
                    // skips the action.
                    val current = synchronized(this@DelayedAction) {
                        (timer === this@apply).also { if (it) timer = null }
                    }
                    this@apply.cancel()
                    if (current) action()
                }
            }, delayMillis)
        }
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
    }

    companion object {
        const val KEEP_ALIVE_MILLIS = 2000L
    }
}
