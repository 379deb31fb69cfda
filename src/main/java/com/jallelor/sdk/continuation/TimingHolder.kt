/*
 * Keeps one private last timestamp, starting at -1L, plus an empty companion object.
 */
package com.jallelor.sdk.continuation

class TimingHolder {
    private var lastTimestamp: Long = -1L

    companion object
}
