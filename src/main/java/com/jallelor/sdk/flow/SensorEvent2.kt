/*
 * Holds one sensor reading stamped with the clock time at construction. Equality and hashing
 * compare the value array by content and include the timestamp, so two events built from the same
 * data at different times are unequal.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.utils.Clock

class SensorEvent2(val type: Int, private val name: String, val values: FloatArray) {
    // Taken when the event object is created
    val timestamp: Long = Clock.now()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so an instance of a subclass never equals a
        // SensorEvent2.
        if (SensorEvent2::class.java != other?.javaClass) return false
        other as SensorEvent2
        if (this.type != other.type) return false
        if (this.name != other.name) return false
        if (!this.values.contentEquals(other.values)) return false
        if (this.timestamp != other.timestamp) return false
        return true
    }

    override fun hashCode(): Int {
        return ((type * 31 + name.hashCode()) * 31 + values.contentHashCode()) * 31 + timestamp.hashCode()
    }

    /**
     * The timestamp is left out, so two events that print alike may still be unequal.
     */
    override fun toString(): String {
        return "SensorEvent(type=$type, name=$name, values=${values.contentToString()})"
    }
}
