/*
 * Collects the verdict and reason code of each chip check. Each check is set as one group through
 * its setter, so its verdict, reason and detail data are replaced together. The long constructor
 * forwards to those group setters, and isAAPresent and isEACCAPresent derive a yes or no from the
 * stored verdict. equals and hashCode are not overridden, so two instances are equal only when
 * they are the same object.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

/**
 * The outcome of each verification of a chip: hash table (HT), document signer (DS), country
 * signing certificate chain (CS), active authentication (AA), chip authentication (EACCA) and the
 * non-match alert that compares the access key given with the one the chip accepted.
 */
public class VerificationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Three of the five values mean the feature is present; NOT_PRESENT and UNKNOWN do not, and
     * isPresent relies on that split.
     */
    public enum Verdict { NOT_PRESENT, PRESENT_FAILED, PRESENT_NOT_CHECKED, PRESENT_SUCCEEDED, UNKNOWN }

    public enum ReasonCode {
        ALL_HASHES_MATCH, CERTIFICATE_EXPIRED, COULD_NOT_BUILD_CHAIN_FAILURE, FOUND_A_CHAIN_SUCCEEDED,
        HASH_MISMATCH_FAILURE, NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, NO_VERIFIER, NON_MATCH_ALERT, NOT_SUPPORTED,
        PRESENCE_DETECTED, READ_ERROR_CONFIGURATION_FAILURE, READ_ERROR_SOD_FAILURE, SIGNATURE_CHECKED,
        SIGNATURE_FAILURE, STORED_HASH_NOT_FOUND_FAILURE, SUCCEEDED, UNEXPECTED_EXCEPTION_FAILURE, UNKNOWN,
        UNSUPPORTED_DIGEST_ALGORITHM_FAILURE, UNSUPPORTED_KEY_TYPE_FAILURE, UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
    }

    private Verdict ht;
    private ReasonCode htReason;
    /**
     * The map passed to setHT is kept as the same reference, so later changes the caller makes to
     * it show through here.
     */
    private Map<Integer, HashMatchResult> hashResults;
    private Verdict ds;
    private ReasonCode dsReason;
    private Verdict cs;
    private ReasonCode csReason;
    private List<Certificate> certificateChain;
    private Verdict aa;
    private ReasonCode aaReason;
    private ActiveAuthenticationResult aaResult;
    private Verdict eacca;
    private ReasonCode eaccaReason;
    private CAResult eaccaResult;
    private Verdict nonMatchAlert;
    private ReasonCode nonMatchAlertReason;
    private KeySpec formalAccessKey;
    private KeySpec actualAccessKey;

    public VerificationStatus() {
    }

    /**
     * Parameter order differs from setter order: the CS pair comes before the DS pair, and
     * certificateChain follows dsReason yet belongs to CS. Because cs and ds share the Verdict
     * type, swapping them compiles and silently mislabels the results.
     */
    public VerificationStatus(Verdict ht, ReasonCode htReason, Map<Integer, HashMatchResult> hashResults,
            Verdict cs, ReasonCode csReason, Verdict ds, ReasonCode dsReason, List<Certificate> certificateChain,
            Verdict aa, ReasonCode aaReason, ActiveAuthenticationResult aaResult,
            Verdict eacca, ReasonCode eaccaReason, CAResult eaccaResult,
            Verdict nonMatchAlert, ReasonCode nonMatchAlertReason, KeySpec formalAccessKey, KeySpec actualAccessKey) {
        // Routing through the public group setters keeps construction and later updates on the
        // same path.
        setHT(ht, htReason, hashResults);
        setDS(ds, dsReason);
        setCS(cs, csReason, certificateChain);
        setAA(aa, aaReason, aaResult);
        setEACCA(eacca, eaccaReason, eaccaResult);
        // The non-match alert fields and both access keys have no setter, so this constructor is
        // the only place they are set.
        this.nonMatchAlert = nonMatchAlert;
        this.nonMatchAlertReason = nonMatchAlertReason;
        this.formalAccessKey = formalAccessKey;
        this.actualAccessKey = actualAccessKey;
    }

    /**
     * Null, NOT_PRESENT and UNKNOWN all count as absent; for example, aa set to PRESENT_FAILED
     * makes isAAPresent true even though the check failed.
     */
    private static boolean isPresent(Verdict verdict) {
        return verdict == Verdict.PRESENT_FAILED || verdict == Verdict.PRESENT_NOT_CHECKED
                || verdict == Verdict.PRESENT_SUCCEEDED;
    }

    /**
     * Replaces all three HT fields at once; passing null for hashResults drops any earlier map.
     */
    public void setHT(Verdict verdict, ReasonCode reason, Map<Integer, HashMatchResult> hashResults) {
        this.ht = verdict;
        this.htReason = reason;
        this.hashResults = hashResults;
    }

    public void setDS(Verdict verdict, ReasonCode reason) {
        this.ds = verdict;
        this.dsReason = reason;
    }

    /**
     * The certificate list is kept as passed, not copied.
     */
    public void setCS(Verdict verdict, ReasonCode reason, List<Certificate> certificateChain) {
        this.cs = verdict;
        this.csReason = reason;
        this.certificateChain = certificateChain;
    }

    public void setAA(Verdict verdict, ReasonCode reason, ActiveAuthenticationResult result) {
        this.aa = verdict;
        this.aaReason = reason;
        this.aaResult = result;
    }

    public void setEACCA(Verdict verdict, ReasonCode reason, CAResult result) {
        this.eacca = verdict;
        this.eaccaReason = reason;
        this.eaccaResult = result;
    }

    public Verdict getHT() {
        return ht;
    }

    public ReasonCode getHTReason() {
        return htReason;
    }

    public Verdict getDS() {
        return ds;
    }

    public ReasonCode getDSReason() {
        return dsReason;
    }

    public Verdict getCS() {
        return cs;
    }

    public ReasonCode getCSReason() {
        return csReason;
    }

    public List<Certificate> getCertificateChain() {
        return certificateChain;
    }

    public Verdict getAA() {
        return aa;
    }

    public ReasonCode getAAReason() {
        return aaReason;
    }

    public ActiveAuthenticationResult getAAResult() {
        return aaResult;
    }

    /**
     * Reports presence, not success: PRESENT_NOT_CHECKED also gives true, so code that needs a
     * pass must compare getAA with PRESENT_SUCCEEDED.
     */
    public boolean isAAPresent() {
        return isPresent(aa);
    }

    public Verdict getEACCA() {
        return eacca;
    }

    public ReasonCode getEACCAReason() {
        return eaccaReason;
    }

    public CAResult getEACCAResult() {
        return eaccaResult;
    }

    public boolean isEACCAPresent() {
        return isPresent(eacca);
    }

    public KeySpec getActualAccessKey() {
        return actualAccessKey;
    }
}
