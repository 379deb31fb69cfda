package passport

import java.io.Serializable
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import org.jmrtd.AccessKeySpec
import passport.auth.ReadState

/**
 * Helper utilities to track state on a per-session basis while reading NFC
 */
object NfcStateStore {
    /**
     * Modify the shared state with a function
     *
     * @param updateState the function which will update the state
     */
    private fun updateState(session: ReadIDSession, updateState: (NfcState) -> Unit) {
        val state = getState(session)
        updateState(state)
        // getState may return a fresh object that is not stored yet. Without this write-back, the
        // change would be lost.
        ReadIDSessionInternalStateProxy.setInternalState(session, "NFCState", state)
    }

    /**
     * Helper to determine if the current reason for failure is one where re-run is not an option.
     */
    private fun isFatalFailure(status: AccessStatus?): Boolean {
        // HashMap values may be null. A null status never counts as fatal.
        if (status == null) return false
        val verdict = status.verdict
        val errorReason = status.reasonCode
        if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED == verdict) {
            return false
        }
        // A failed attempt caused by insufficient credentials is not fatal here. It falls through
        // to the reader-status check.
        if (AccessControlStatus.Verdict.PRESENT_FAILED == verdict &&
            AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS != errorReason
        ) {
            return true
        }
        val readerStatus = status.readerStatus
        val readerError = readerStatus.errorReason
        // Only a fatal reader state caused by failing to select the AID counts.
        return ReadState.FAILED_FATAL == readerStatus &&
            ReadState.ErrorReason.COULD_NOT_SELECT_AID == readerError
    }

    /**
     * Retrieve the state object from the state store.
     *
     * @return the shared state, creating if necessary.
     */
    private fun getState(session: ReadIDSession): NfcState {
        val state = ReadIDSessionInternalStateProxy.getInternalState(session, "NFCState")
        return if (state is NfcState) {
            state
        } else {
            // A new default state is stored only when updateState writes it back.
            NfcState()
        }
    }

    /**
     * Get the [AccessKeySpec] previously used to communicate with the specified passport.
     *
     * @return the key
     */
    fun getAccessKey(readIDSession: ReadIDSession): AccessKeySpec? {
        return getState(readIDSession).accessKey
    }

    /**
     * Set the stored data for the [ReadIDSession]
     */
    fun setStoredData(readIDSession: ReadIDSession, storedData: Serializable?) {
        updateState(readIDSession) { it.storedData = storedData }
    }


    /**
     * Update the status for for the attempt.
     */
    fun recordAccessStatus(
        readIDSession: ReadIDSession,
        type: AccessControlType,
        accessControlStatus: AccessControlStatus,
        readerStatus: ReadState
    ) {
        updateState(readIDSession) { state ->
            state.statuses[state.attempts] =
                AccessStatus(type, accessControlStatus, readerStatus)
        }
    }

    /**
     * Add the access credentials associated with the session
     */
    fun setAccessKey(accessKey: AccessKeySpec, readIDSession: ReadIDSession) {
        updateState(readIDSession) { it.accessKey = accessKey }
    }

    /**
     * Get the count of attempts by this key
     *
     */
    fun getAttemptCount(readIDSession: ReadIDSession): Int {
        return getState(readIDSession).attempts
    }

    /**
     * Get the data stored in this [ReadIDSession] state
     *
     * @return the data previously stored
     */
    fun getStoredData(readIDSession: ReadIDSession): Serializable? {
        return getState(readIDSession).storedData
    }

    /**
     * Increment the attempt counter
     *
     */
    fun incrementAttempts(readIDSession: ReadIDSession) {
        updateState(readIDSession) { it.attempts++ }
    }

    /**
     * Increment the secondary counter if data is stored
     *
     * @return the updated count
     */
    fun incrementSecondaryCount(readIDSession: ReadIDSession): Int {
        updateState(readIDSession) {
            // Without stored data the count stays unchanged, and the unchanged value is returned.
            if (it.storedData != null) {
                it.secondaryCount += 1
            }
        }
        return getState(readIDSession).secondaryCount
    }

    /**
     * Determine if a recorded attempt has failed in a way that cannot be retried
     *
     * @return true if a recorded attempt failed fatally
     */
    fun hasFailedAccess(readIDSession: ReadIDSession): Boolean {
        // One fatal status marks the whole session as failed. An empty map gives false.
        val statuses = getState(readIDSession).statuses.values
        if (statuses.isNotEmpty()) {
            for (status in statuses) {
                if (isFatalFailure(status)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Simple helper class to hold the attempts, key, stored data and statuses of a session
     */
    private class NfcState : Serializable {
        var attempts: Int = 0
        var secondaryCount: Int = 0
        var accessKey: AccessKeySpec? = null
        var storedData: Serializable? = null
        val statuses: HashMap<Int, AccessStatus?> = HashMap()

        companion object
    }
}
