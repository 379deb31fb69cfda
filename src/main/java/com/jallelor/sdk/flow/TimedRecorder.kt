/*
 * Collects counters in creation order and times a span with System.nanoTime. The step and update
 * calls act only on the newest counter from append() and are ignored before the first one.
 */
package com.jallelor.sdk.flow

class TimedRecorder {

    private val items = mutableListOf<CounterState>()
    private var current: CounterState? = null

    private var startTime: Long = 0

    private var elapsed: Long = 0

    fun start() {
        startTime = System.nanoTime()
    }

    // Opens a new counter one above the current one's limit and makes it current.
    fun append() {
        val limit = current?.limit ?: 0
        val next = CounterState(limit + 1)
        current = next
        items.add(next)
    }

    fun append(whole: Int, fraction: Int) {
        current?.setSteps(whole, fraction)
    }

    fun update(value: Int) {
        current?.updateCount(value)
    }

    fun stop() {
        elapsed = System.nanoTime() - startTime
    }

    fun getElapsed(): Long = elapsed

    /**
     * Hands out the live list, so callers see later appends.
     */
    fun getItems(): MutableList<CounterState> = items

}
