/*
 * Holds a count that threads can raise by one and read without locking; increment returns the new
 * total.
 */
package com.jallelor.sdk.booleanstate

import java.util.concurrent.atomic.AtomicInteger

/** Counts how often something happened. */
class CounterValue {
    private val count = AtomicInteger()

    fun increment(): Int = count.incrementAndGet()

    fun get(): Int = count.get()
}
