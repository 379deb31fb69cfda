/*
 * Checks that ResultMapperKt.toVerificationStatus copies each check of a DocumentReaderState into
 * its own verdict and reason of the VerificationStatus: NMA to HT, PACE to DS, TA to CS, chip
 * authentication to AA and BAC to EACCA.
 */
package app.allavo.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentReaderState.CheckStatus;
import app.passport.DocumentReaderState.VerificationResult;
import app.passport.HashMatchData;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.model.VerificationStatus.Verdict;
import org.junit.Test;

/** J7: the reader's verification bookkeeping, as the session and the server see it. */
public class ResultMapperTest {

    @Test
    public void eachCheckLandsInItsOwnVerdict() {
        DocumentReaderState state = new DocumentReaderState();
        state.setNmaResult(CheckStatus.PRESENT_SUCCEEDED, VerificationResult.ALL_HASHES_MATCH,
                Collections.singletonMap(1, new HashMatchData(new byte[] {1, 2}, new byte[] {1, 2})));
        state.setPaceResult(CheckStatus.PRESENT_SUCCEEDED, VerificationResult.SIGNATURE_CHECKED);
        state.setTaResult(CheckStatus.PRESENT_FAILED, VerificationResult.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, null);
        // Only the third AaResult argument holds a 9 (the second is eight zero bytes), so the
        // response asserted below must come from it.
        state.setChipAuthentication(CheckStatus.PRESENT_SUCCEEDED, VerificationResult.SUCCEEDED,
                new AaResult(null, new byte[8], new byte[] {9}));
        state.setBacResult(CheckStatus.NOT_PRESENT, VerificationResult.NOT_SUPPORTED, null);

        VerificationStatus status = ResultMapperKt.toVerificationStatus(state);

        // HT and DS share a verdict but differ in reason, so swapping those two mappings still
        // fails an assertion.
        assertEquals(Verdict.PRESENT_SUCCEEDED, status.getHT());
        assertEquals(ReasonCode.ALL_HASHES_MATCH, status.getHTReason());
        assertEquals(Verdict.PRESENT_SUCCEEDED, status.getDS());
        assertEquals(ReasonCode.SIGNATURE_CHECKED, status.getDSReason());
        assertEquals(Verdict.PRESENT_FAILED, status.getCS());
        assertEquals(ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, status.getCSReason());
        assertTrue(status.isAAPresent());
        assertEquals(9, status.getAAResult().getResponse()[0]);
        // For BAC only the verdict is asserted; its reason is not checked.
        assertEquals(Verdict.NOT_PRESENT, status.getEACCA());
    }
}
