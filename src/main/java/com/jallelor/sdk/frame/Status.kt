/*
 * Closed set of states: ready, done, or an error holding a JalleLorException.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.core.exception.JalleLorException

sealed class Status {
    object Ready : Status()

    object Done : Status()

    data class ErrorStatus(val exception: JalleLorException) : Status() {
        /**
         * Same Error label as Outcome.Failure prints.
         */
        override fun toString(): String = "Error(exception=$exception)"
    }
}
