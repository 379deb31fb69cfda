/*
 * Checks how NfcStateStore tracks attempts and failed access for each session. A BAC failure with
 * reason INSUFFICIENT_CREDENTIALS counts an attempt but keeps the session retryable. The same
 * verdict with reason UNEXPECTED_EXCEPTION_FAILURE marks access as failed. The helper builds an
 * AccessControlStatus with only the BAC verdict and reason set.
 */
package passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import passport.auth.ReadState;

public class NfcStateStoreTest {

    private static AccessControlStatus status(AccessControlStatus.Verdict bac, AccessControlStatus.ReasonCode reason) {
        AccessControlStatus status = new AccessControlStatus();
        status.setBAC(bac, reason, null, null);
        return status;
    }

    @Test
    public void wrongAccessKeyMayBeRetriedButAFailedProtocolMayNot() {
        ReadIDSession session = new ReadIDSession();
        // The attempt is counted before its status is recorded, so after one round the count is 1.
        NfcStateStore.INSTANCE.incrementAttempts(session);
        NfcStateStore.INSTANCE.recordAccessStatus(session, AccessControlType.BAC,
                status(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS),
                ReadState.FAILED_CAN_CONTINUE);
        assertEquals(1, NfcStateStore.INSTANCE.getAttemptCount(session));
        // A wrong key leaves the session free to try the same protocol again.
        assertFalse(NfcStateStore.INSTANCE.hasFailedAccess(session));

        NfcStateStore.INSTANCE.incrementAttempts(session);
        // Same verdict and read state as before; only the reason differs, and that alone decides
        // the outcome.
        NfcStateStore.INSTANCE.recordAccessStatus(session, AccessControlType.BAC,
                status(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE),
                ReadState.FAILED_CAN_CONTINUE);
        // The unexpected failure in the second attempt makes hasFailedAccess true.
        assertTrue(NfcStateStore.INSTANCE.hasFailedAccess(session));
    }
}
