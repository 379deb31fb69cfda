/*
 * Abstract orchestration outcome holding a verify token and remaining attempt count.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
abstract class JalleLorResponse constructor(
    val verifyToken: String,
    val attemptsLeft: Int
) : OrchestrationOutcome
