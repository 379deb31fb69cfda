/*
 * Records how each access control went on the chip: PACE, BAC, and EAC terminal authentication.
 * Each one has a verdict, a reason code, and where there is one, its key, its protocol info and
 * its library result. The full constructor goes through the three setters, so each protocol's
 * fields are always filled together. Only the verdicts, the reasons and the list of credential
 * types survive serialization.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * The outcome of each access control of a chip (PACE, BAC or BAP, EAC terminal authentication)
 * and the credentials that were used.
 */
public class AccessControlStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Verdict { NOT_PRESENT, PRESENT_FAILED, PRESENT_NOT_PERFORMED, PRESENT_SUCCEEDED, UNKNOWN }

    public enum ReasonCode {
        UNKNOWN, SUCCEEDED, PRESENCE_DETECTED, NOT_SUPPORTED, UNEXPECTED_EXCEPTION_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE, READ_ERROR_CONFIG_FAILURE, USING_ALTERNATIVE_CONTROL, INSUFFICIENT_CREDENTIALS
    }

    public enum AccessCredentialType { NONE, UNKNOWN, BAC, BAP, CAN }

    private Verdict pace;
    private ReasonCode paceReason;
    /**
     * Transient, so after deserialization this field, like the other key, info and result fields,
     * reads as null.
     */
    private transient AccessKeySpec paceKey;
    private transient PACEInfo paceInfo;
    private transient PACEResult paceResult;
    private Verdict bac;
    private ReasonCode bacReason;
    private transient AccessKeySpec bacKey;
    private transient BACResult bacResult;
    private Verdict eacta;
    private ReasonCode eactaReason;
    private transient EACTAResult eactaResult;
    private List<AccessCredentialType> credentialTypesUsed;

    public AccessControlStatus() {
    }

    /**
     * Any of the arguments may be null. It is stored as given.
     */
    public AccessControlStatus(Verdict pace, ReasonCode paceReason, AccessKeySpec paceKey, PACEInfo paceInfo,
            PACEResult paceResult, Verdict bac, ReasonCode bacReason, AccessKeySpec bacKey, BACResult bacResult,
            Verdict eacta, ReasonCode eactaReason, EACTAResult eactaResult, List<AccessCredentialType> credentialTypesUsed) {
        setPACE(pace, paceReason, paceKey, paceInfo, paceResult);
        setBAC(bac, bacReason, bacKey, bacResult);
        setEACTA(eacta, eactaReason, eactaResult);
        // The list is kept as passed, not copied, so later changes to it show here too.
        this.credentialTypesUsed = credentialTypesUsed;
    }

    /**
     * Replaces all five PACE fields at once. Passing nulls clears them, including the result of an
     * earlier attempt.
     */
    public void setPACE(Verdict verdict, ReasonCode reason, AccessKeySpec key, PACEInfo info, PACEResult result) {
        this.pace = verdict;
        this.paceReason = reason;
        this.paceKey = key;
        this.paceInfo = info;
        this.paceResult = result;
    }

    /**
     * Like setPACE, this overwrites every BAC field at once. It is also what records a BAP
     * outcome.
     */
    public void setBAC(Verdict verdict, ReasonCode reason, AccessKeySpec key, BACResult result) {
        this.bac = verdict;
        this.bacReason = reason;
        this.bacKey = key;
        this.bacResult = result;
    }

    public void setEACTA(Verdict verdict, ReasonCode reason, EACTAResult result) {
        this.eacta = verdict;
        this.eactaReason = reason;
        this.eactaResult = result;
    }

    public Verdict getPACE() {
        return pace;
    }

    public ReasonCode getPACEReason() {
        return paceReason;
    }

    /**
     * Returns null after deserialization, because paceInfo is transient.
     */
    public PACEInfo getPACEInfo() {
        return paceInfo;
    }

    public Verdict getBAC() {
        return bac;
    }

    public ReasonCode getBACReason() {
        return bacReason;
    }

    public Verdict getEACTA() {
        return eacta;
    }

    public ReasonCode getEACTAReason() {
        return eactaReason;
    }

    /**
     * Returns the stored list itself, so changes to it alter this status.
     */
    public List<AccessCredentialType> getCredentialTypesUsed() {
        return credentialTypesUsed;
    }
}
