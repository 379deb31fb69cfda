/*
 * Wraps a set of integer sensor type codes; equality, hashing and text all come from that set
 * alone, whatever its insertion order.
 */
package com.jallelor.sdk.flow

class SensorTypes(val types: Set<Int>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SensorTypes) return false
        if (this.types != other.types) return false
        return true
    }

    override fun toString(): String {
        return "SensorTypes(types=$types)"
    }

    override fun hashCode(): Int {
        return types.hashCode()
    }
}
