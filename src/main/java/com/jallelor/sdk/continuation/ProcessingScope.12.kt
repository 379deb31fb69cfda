package com.jallelor.sdk.continuation

import com.jallelor.sdk.ErrorFormatter
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.utils.BaseCoroutineScope

/**
 * Coroutine scope based on [BaseCoroutineScope] that can be cancelled through [Cancellable].
 */
public class ProcessingScope : BaseCoroutineScope(), Cancellable {

    /**
     * Action handled by this scope.
     */
    public sealed class Action {

        /**
         * Action that carries a Double value.
         *
         * Equality and hash code are based on the value.
         */
        public class DoubleValue(public val value: Double) : Action() {

            public override fun equals(other: Any?): Boolean {
                // The identity check is the only way an action holding NaN equals anything,
                // because the value comparison below follows IEEE rules and NaN is unequal to
                // itself.
                return if (this === other) {
                    true
                } else if (other !is DoubleValue) {
                    false
                } else value == other.value
            }

            public override fun hashCode(): Int {
                return value.hashCode()
            }

            public override fun toString(): String {
                // The inherited text is the class name plus the hex of the overridden hashCode, so
                // the prefix depends on the value.
                return super.toString() + " " + ErrorFormatter.formatValue(value)
            }
        }

        /**
         * Action that carries an [JalleLorException].
         *
         * Equality and hash code are based on the error.
         */
        public class Failure(public val error: JalleLorException) : Action() {

            /**
             * Two failures match whenever their errors are equal by the exception's own equals.
             */
            public override fun equals(other: Any?): Boolean {
                return if (this === other) {
                    true
                } else if (other !is Failure) {
                    false
                } else error == other.error
            }

            public override fun hashCode(): Int {
                return error.hashCode()
            }

            public override fun toString(): String {
                return super.toString() + " " + ErrorFormatter.formatError(error)
            }
        }
    }
}
