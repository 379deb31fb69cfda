/*
 * Orchestration outcome with nullable Veriff reply fields, plus a nested verification carrying its
 * own status, reason code and reason.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

@Keep
class VeriffResponse(
        val status: String?,
        val code: Int?,
        val message: String?,
        val verification: VeriffVerification?) : OrchestrationOutcome {

    @Keep
    class VeriffVerification(
            val status: String?,
            val reasonCode: Int?,
            val reason: String?)
}
