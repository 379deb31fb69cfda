/*
 * Models a closed set of outcomes: five singleton objects carry no data, and four data classes
 * each wrap one value and print it after the class name.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.ErrorFormatter
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.utils.Constants

/**
 * Because the class is sealed, a when over Outcome2 can cover every subclass without an else
 * branch.
 */
internal sealed class Outcome2 {
    // Subclasses are printed by their simple class name.
    override fun toString(): String {
        return javaClass.simpleName
    }

    object Pending : Outcome2()
    object Idle : Outcome2()
    data class Payload(val source: SessionSettings): Outcome2() {
        override fun toString(): String {
            // super.toString() calls the base override rather than the generated data-class one,
            // so the text reads "Payload " followed by the described settings.
            return "${super.toString()} ${Constants.describeSettings(source)}"
        }
    }
    data class Score(val ratio: Double): Outcome2() {
        override fun toString(): String {
            return "${super.toString()} ${ErrorFormatter.formatValue(ratio)}"
        }
    }
    object Cancelled : Outcome2()
    data class Config(val config: SessionResult): Outcome2() {
        override fun toString(): String {
            return "${super.toString()} ${Constants.describeCore(config)}"
        }
    }
    data class Failure(val error: JalleLorException): Outcome2() {
        override fun toString(): String {
            return "${super.toString()} ${ErrorFormatter.formatError(error)}"
        }
    }
    object Started : Outcome2()
    object Stopped : Outcome2()
}
