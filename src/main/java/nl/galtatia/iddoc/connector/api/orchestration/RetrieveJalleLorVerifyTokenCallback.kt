/*
 * Callback for retrieving a JalleLor verify token: one method takes an
 * AbstractOrchestrationResult, the other takes a Throwable for debugging.
 */
package nl.galtatia.iddoc.connector.api.orchestration

import androidx.annotation.Keep
import nl.galtatia.iddoc.connector.data.orchestration.AbstractOrchestrationResult

@Keep
interface RetrieveJalleLorVerifyTokenCallback {
    fun onRetrieveJalleLorVerifyTokenResult(result: AbstractOrchestrationResult)
    fun onRetrieveJalleLorVerifyTokenError(debugInfo: Throwable)
}
