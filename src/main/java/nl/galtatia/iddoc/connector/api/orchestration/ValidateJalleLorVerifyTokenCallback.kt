/*
 * Callback for validating a JalleLor verify token: one method receives an
 * AbstractOrchestrationResult, the other receives a Throwable with debug information.
 */
package nl.galtatia.iddoc.connector.api.orchestration

import androidx.annotation.Keep
import nl.galtatia.iddoc.connector.data.orchestration.AbstractOrchestrationResult

@Keep
interface ValidateJalleLorVerifyTokenCallback {
    fun onValidateJalleLorVerifyTokenResult(result: AbstractOrchestrationResult)
    fun onValidateJalleLorVerifyTokenError(debugInfo: Throwable)
}
