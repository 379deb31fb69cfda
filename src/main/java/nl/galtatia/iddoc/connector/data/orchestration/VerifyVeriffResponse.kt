/*
 * Orchestration result with a submission id, exposing its outcome typed as VeriffResponse through
 * veriffResponse.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class VerifyVeriffResponse constructor(
    state: OrchestrationResult.State,
    val submissionId: String?,
    response: VeriffResponse?,
    error: ErrorResponse?
) : OrchestrationResult(state, response, error) {

    val veriffResponse: VeriffResponse? = response
}
