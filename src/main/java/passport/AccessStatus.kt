/*
 * Ties an access control type to the shared AccessControlStatus and to the reader's ReadState
 * after the attempt. As a data class, its equals, hashCode and copy use only the three constructor
 * properties. verdict and reasonCode have no backing field: each read picks the pair of fields in
 * accessControlStatus that matches type.
 */
package passport

import java.io.Serializable
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import passport.auth.ReadState

/**
 * The outcome of one access control attempt: the protocol tried, its verdict and reason, and the
 * reader's state after it.
 */
data class AccessStatus(
    val type: AccessControlType,
    val accessControlStatus: AccessControlStatus,
    val readerStatus: ReadState
) : Serializable {

    /**
     * BAC and BAP both read the bac fields and UNKNOWN yields null; type TA, for example, returns
     * accessControlStatus.eacta. The when has no else branch, so a new AccessControlType constant
     * fails compilation here until it gets a branch.
     */
    val verdict: AccessControlStatus.Verdict?
        get() = when (type) {
            AccessControlType.PACE -> accessControlStatus.pace
            AccessControlType.BAC, AccessControlType.BAP -> accessControlStatus.bac
            AccessControlType.TA -> accessControlStatus.eacta
            AccessControlType.UNKNOWN -> null
        }

    /**
     * Must map each type to the same group as verdict, so a verdict and its reason always come
     * from one protocol.
     */
    val reasonCode: AccessControlStatus.ReasonCode?
        get() = when (type) {
            AccessControlType.PACE -> accessControlStatus.paceReason
            AccessControlType.BAC, AccessControlType.BAP -> accessControlStatus.bacReason
            AccessControlType.TA -> accessControlStatus.eactaReason
            AccessControlType.UNKNOWN -> null
        }
}
