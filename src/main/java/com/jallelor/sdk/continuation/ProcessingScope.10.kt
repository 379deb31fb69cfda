package com.jallelor.sdk.continuation

import com.jallelor.sdk.ErrorFormatter
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.utils.BaseCoroutineScope

/**
 * @suppress
 */
class ProcessingScope: BaseCoroutineScope(), Cancellable {

    sealed class Event {
        object EmptyPayload: Event()

        class DoublePayload(val value: Double): Event() {

            // Compared like boxed doubles: NaN equals NaN, 0.0 differs from -0.0
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DoublePayload) return false
                return value.compareTo(other.value) == 0
            }

            /**
             * Hashes the bit pattern, which agrees with the compareTo equality: all NaNs hash
             * alike and 0.0 and -0.0 hash apart.
             */
            override fun hashCode(): Int {
                return value.hashCode()
            }

            override fun toString(): String {
                // Starts from the default class name and identity hash text, then appends the
                // value as ErrorFormatter renders it.
                return StringBuilder()
                    .append(super.toString())
                    .append(' ')
                    .append(ErrorFormatter.format(value))
                    .toString()
            }
        }
    }


    sealed class Action {

        /**
         * Uses the runtime subclass name, so BreakAction prints as "Action [BreakAction]".
         */
        override fun toString(): String {
            return StringBuilder("Action [")
                .append(javaClass.simpleName)
                .append(']')
                .toString()
        }

        object VoidAction : Action()

        object BreakAction : Action()

        object CaseAction : Action()

        object IntAction : Action()

        object LongAction: Action()
    }
}
