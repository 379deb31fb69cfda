package com.jallelor.sdk.booleanstate

/** Holds the latest value of one telemetry source; null until the first update. */
class ValueHolder<T>(initial: T? = null) {
    @Volatile
    var value: T? = initial

    fun update(newValue: T) {
        value = newValue
    }

    fun current(): T? = value
}
