/*
 * Closed set of states: idle, busy, or failed with a JalleLorException.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.core.exception.JalleLorException

sealed class Outcome {
    object Idle: Outcome()

    object Busy: Outcome()

    data class Failure(val exception: JalleLorException) : Outcome() {
        /**
         * Prints as Error, not Failure.
         */
        override fun toString(): String = "Error(exception=$exception)"
    }
}
