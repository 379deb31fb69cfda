/*
 * Holds the mutable, shared progress of a document read for chip authentication, terminal
 * authentication with data groups, PACE, BAC, hash checks and NMA keys. For each step it keeps a
 * CheckStatus for presence, a VerificationResult for outcome and any payload the step produced.
 * Each setter writes one step's fields together, and every accessor is synchronized on the
 * instance, so another thread never sees a step half-written. Most status and result fields start
 * as UNKNOWN, while nmaVerifyResult and the payloads stay null until their setter runs.
 */
package app.passport;

import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import org.jmrtd.AccessKeySpec;

public class DocumentReaderState {

    /**
     * present is set for the three PRESENT_* constants and succeeded only for PRESENT_SUCCEEDED;
     * only isPresent is exposed.
     */
    public enum CheckStatus {
        NOT_PRESENT(false, false),
        PRESENT_FAILED(true, false),
        PRESENT_NOT_CHECKED(true, false),
        PRESENT_SUCCEEDED(true, true),
        UNKNOWN(false, false),;

        private final boolean present;
        private final boolean succeeded;

        CheckStatus(boolean present, boolean succeeded) {
            this.present = present;
            this.succeeded = succeeded;
        }

        public boolean isPresent() {
            return present;
        }
    }

    /**
     * One outcome vocabulary shared by every step. The setters accept any constant, so nothing
     * ties a value such as HASH_MISMATCH_FAILURE to the step it is stored for.
     */
    public enum VerificationResult {
        ALL_HASHES_MATCH,
        CERTIFICATE_EXPIRED,
        COULD_NOT_BUILD_CHAIN_FAILURE,
        FOUND_A_CHAIN_SUCCEEDED,

        HASH_MISMATCH_FAILURE,
        NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
        NO_VERIFIER,
        NON_MATCH_ALERT,
        NOT_SUPPORTED,
        PRESENCE_DETECTED,
        READ_ERROR_CONFIGURATION_FAILURE,
        READ_ERROR_SOD_FAILURE,
        SIGNATURE_CHECKED,
        SIGNATURE_FAILURE,
        STORED_HASH_NOT_FOUND_FAILURE,
        SUCCEEDED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNKNOWN,
        UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
    }

    private CheckStatus chipAuthStatus = CheckStatus.UNKNOWN;
    private VerificationResult chipAuthResult = VerificationResult.UNKNOWN;

    private CheckStatus dataGroupsStatus = CheckStatus.UNKNOWN;
    private VerificationResult taStatus = VerificationResult.UNKNOWN;
    private List taResult;

    private CheckStatus paceStatus = CheckStatus.UNKNOWN;
    private VerificationResult paceResult = VerificationResult.UNKNOWN;

    private CheckStatus bacStatus = CheckStatus.UNKNOWN;
    private VerificationResult bacResult = VerificationResult.UNKNOWN;
    private KeyAgreementResult keyResult;

    /**
     * Written by setNmaResult's status argument and read through getHashes, so hash-check presence
     * travels with the NMA result.
     */
    private CheckStatus hashes = CheckStatus.UNKNOWN;
    private Map nmaResult;
    private VerificationResult nmaAuthStatus = VerificationResult.UNKNOWN;

    private CheckStatus nmaKeyStatus = CheckStatus.UNKNOWN;
    /**
     * Unlike the other results this starts null, so getNmaVerifyResult returns null until
     * setNmaKeys runs.
     */
    private VerificationResult nmaVerifyResult;
    private AccessKeySpec formalNmaKey;
    private AccessKeySpec actualNmaKey;

    private AaResult documentData;

    /**
     * Each getter takes the lock on its own. A caller that reads a status and then its result may
     * see values from two different setter calls if another thread writes in between.
     */
    public synchronized CheckStatus getChipAuthStatus() {
        return chipAuthStatus;
    }

    public synchronized VerificationResult getChipAuthResult() {
        return chipAuthResult;
    }

    public synchronized AaResult getDocumentData() {
        return documentData;
    }

    /**
     * Returns the data-group CheckStatus stored by setTaResult, not a list of data groups.
     */
    public synchronized CheckStatus getDataGroups() {
        return dataGroupsStatus;
    }

    public synchronized VerificationResult getTaStatus() {
        return taStatus;
    }

    public synchronized List getTaResult() {
        return taResult;
    }

    public synchronized CheckStatus getPaceStatus() {
        return paceStatus;
    }

    public synchronized VerificationResult getPaceResult() {
        return paceResult;
    }

    public synchronized CheckStatus getBacStatus() {
        return bacStatus;
    }

    public synchronized VerificationResult getBacResult() {
        return bacResult;
    }

    public synchronized KeyAgreementResult getKeyResult() {
        return keyResult;
    }

    public synchronized CheckStatus getHashes() {
        return hashes;
    }

    public synchronized VerificationResult getNmaAuthStatus() {
        return nmaAuthStatus;
    }

    public synchronized Map getNmaResult() {
        return nmaResult;
    }

    public synchronized CheckStatus getNmaKeyStatus() {
        return nmaKeyStatus;
    }

    /**
     * Declared as KeySpec, but setNmaKeys stores only an AccessKeySpec or null, so casting the
     * result back to AccessKeySpec never fails.
     */
    public synchronized KeySpec getActualNmaKey() {
        return actualNmaKey;
    }

    public synchronized KeySpec getFormalNmaKey() {
        return formalNmaKey;
    }

    public synchronized VerificationResult getNmaVerifyResult() {
        return nmaVerifyResult;
    }

    public synchronized boolean isChipAuthPresent() {
        return chipAuthStatus.isPresent();
    }

    public synchronized boolean isBacPresent() {
        return bacStatus.isPresent();
    }

    /**
     * Replaces status, result and AaResult document data under one lock; a null documentData
     * clears the previous value.
     */
    public synchronized void setChipAuthentication(CheckStatus chipAuthStatus, VerificationResult chipAuthResult, AaResult documentData) {
        this.chipAuthStatus = chipAuthStatus;
        this.chipAuthResult = chipAuthResult;
        this.documentData = documentData;
    }

    /**
     * The data-group status goes into dataGroupsStatus, and the list argument becomes taResult.
     */
    public synchronized void setTaResult(CheckStatus dataGroupsStatus, VerificationResult taStatus, List result) {
        this.dataGroupsStatus = dataGroupsStatus;
        this.taStatus = taStatus;
        this.taResult = result;
    }

    public synchronized void setPaceResult(CheckStatus paceStatus, VerificationResult result) {
        this.paceStatus = paceStatus;
        this.paceResult = result;
    }

    public synchronized void setBacResult(CheckStatus bacStatus, VerificationResult result, KeyAgreementResult keyResult) {
        this.bacStatus = bacStatus;
        this.bacResult = result;
        this.keyResult = keyResult;
    }

    public synchronized void setNmaResult(CheckStatus status, VerificationResult nmaAuthStatus, Map result) {
        this.hashes = status;
        this.nmaAuthStatus = nmaAuthStatus;
        this.nmaResult = result;
    }

    /**
     * Both type checks run before any field is written, so a rejected key leaves all four NMA
     * fields as they were, while a null key passes and clears the stored key. For example, a
     * KeySpec that is not an AccessKeySpec passed as actualNmaKey throws IllegalArgumentException,
     * and nmaKeyStatus keeps its old value.
     */
    public synchronized void setNmaKeys(CheckStatus status, VerificationResult verifyResult, KeySpec formalNmaKey, KeySpec actualNmaKey) {
        if (formalNmaKey != null && !(formalNmaKey instanceof AccessKeySpec))
            throw new IllegalArgumentException("Was expecting an access key spec for formal NMA key");
        if (actualNmaKey != null && !(actualNmaKey instanceof AccessKeySpec))
            throw new IllegalArgumentException("Was expecting an access key spec for actual NMA key");
        this.nmaKeyStatus = status;
        this.nmaVerifyResult = verifyResult;
        this.formalNmaKey = (AccessKeySpec)formalNmaKey;
        this.actualNmaKey = (AccessKeySpec)actualNmaKey;
    }
}
