/*
 * Logging record of access-control outcomes: BAC and PACE verdicts with their reasons, the PACE
 * algorithm OID and domain parameter id used, and the credential types used. Fields are only
 * written through setters, and toString exposes them for logging. Lombok's equals and hashCode use
 * the hand-written canEqual and cover all seven fields, comparing the credential array by content.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class AccessControlStatus2 implements Serializable {

    private static final long serialVersionUID = 613157L;

    private String BACVerdict;
    private String BACReason;
    private String PACEVerdict;
    private String PACEReason;
    private String usedPACEAlgorithmOID;
    /**
     * Boxed, so null means no PACE domain parameters were recorded.
     */
    private Integer usedPACEDomainParametersID;
    private String[] credentialTypesUsed;

    protected boolean canEqual(final Object other) {
        return other instanceof AccessControlStatus2;
    }

    public void setBACReason(String BACReason) {
        this.BACReason = BACReason;
    }

    public void setBACVerdict(String BACVerdict) {
        this.BACVerdict = BACVerdict;
    }

    /**
     * The array is stored by reference; changing it later changes this record.
     */
    public void setCredentialTypesUsed(String[] credentialTypesUsed) {
        this.credentialTypesUsed = credentialTypesUsed;
    }

    public void setPACEReason(String PACEReason) {
        this.PACEReason = PACEReason;
    }

    public void setPACEVerdict(String PACEVerdict) {
        this.PACEVerdict = PACEVerdict;
    }

    public void setUsedPACEAlgorithmOID(String usedPACEAlgorithmOID) {
        this.usedPACEAlgorithmOID = usedPACEAlgorithmOID;
    }

    public void setUsedPACEDomainParametersID(Integer usedPACEDomainParametersID) {
        this.usedPACEDomainParametersID = usedPACEDomainParametersID;
    }

    @Override
    public String toString() {
        // deepToString prints array contents, and a null array prints as "null".
        return "AccessControlStatus(BACVerdict=" + BACVerdict
                + ", BACReason=" + BACReason
                + ", PACEVerdict=" + PACEVerdict
                + ", PACEReason=" + PACEReason
                + ", usedPACEAlgorithmOID=" + usedPACEAlgorithmOID
                + ", usedPACEDomainParametersID=" + usedPACEDomainParametersID
                + ", credentialTypesUsed=" + Arrays.deepToString(credentialTypesUsed) + ")";
    }

}
