/*
 * Base for orchestration results, pairing a lifecycle State with an optional outcome and an
 * optional error that subclasses expose with specific types.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

abstract class OrchestrationResult(val state: State,
                                   protected val orchestrationResponse: OrchestrationOutcome?,
                                   val orchestrationError: ErrorResponse?) {

    @Keep
    enum class State {
        INIT,
        IN_PROGRESS,
        AWAITING_RESULT,
        COMPLETE,
        ERROR
    }
}
