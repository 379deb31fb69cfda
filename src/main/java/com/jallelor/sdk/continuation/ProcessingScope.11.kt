package com.jallelor.sdk.continuation

import com.jallelor.sdk.ErrorFormatter
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.utils.BaseCoroutineScope

class ProcessingScope : BaseCoroutineScope(), Cancellable {

    // Outcome types that each carry an JalleLorException.
    abstract class Action {

        class ErrorOutcome(private val error: JalleLorException) : Action() {

            fun getError(): JalleLorException {
                return error
            }

            override fun equals(o: Any?): Boolean {
                return when {
                    this === o -> true
                    // A CauseOutcome wrapping the same exception is never equal to an
                    // ErrorOutcome, so the two kinds stay distinct as set members or map keys.
                    o !is ErrorOutcome -> false
                    // Equality is decided by the exception's own equals(), so outcomes match only
                    // as far as JalleLorException defines it.
                    error != o.error -> false
                    else -> true
                }
            }

            /**
             * Hashing the wrapped exception keeps outcomes that are equal under equals() hashing
             * alike.
             */
            override fun hashCode(): Int {
                return error.hashCode()
            }

            override fun toString(): String {
                return "${super.toString()} ${ErrorFormatter.describe(error)}"
            }
        }

        class CauseOutcome(private val cause: JalleLorException) : Action() {

            fun getCause(): JalleLorException {
                return cause
            }

            override fun equals(o: Any?): Boolean {
                return when {
                    this === o -> true
                    o !is CauseOutcome -> false
                    cause != o.cause -> false
                    else -> true
                }
            }

            override fun hashCode(): Int {
                return cause.hashCode()
            }

            override fun toString(): String {
                return "${super.toString()} ${ErrorFormatter.describe(cause)}"
            }
        }
    }
}
