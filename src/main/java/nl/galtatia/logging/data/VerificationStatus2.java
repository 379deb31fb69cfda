/*
 * Serializable record of verification verdicts and reasons for AA, CS, DS, EACCA and HT checks,
 * plus the AA and EACCA detail objects and a certificate chain. Lombok supplies the getters,
 * setters, equals and hashCode, and toString is written out by hand.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/** Represents verification data. Most fields should be self-explanatory. */
@Getter
@Setter
@EqualsAndHashCode
public class VerificationStatus2 implements Serializable {

    private static final long serialVersionUID = 156963;

    private String AAReason;
    /**
     * Starts as an empty object, so getAAResult returns non-null until a setter replaces it with
     * null.
     */
    private ActiveAuthenticationResult2 AAResult = new ActiveAuthenticationResult2();
    private String AAVerdict;
    private Certificate2[] certificateChain;
    private String CSReason;
    private String CSVerdict;
    private String DSReason;
    private String DSVerdict;
    private String EACCAReason;
    /**
     * Also starts as an empty object, so getEACCAResult returns non-null until set to null.
     */
    private EACCAResult2 EACCAResult = new EACCAResult2();
    private String EACCAVerdict;
    private String HTReason;
    private String HTVerdict;

    @Override
    public String toString() {
        // Arrays.deepToString renders each certificate through its own toString, and prints "null"
        // when the chain is unset.
        return "VerificationStatus(AAReason=" + AAReason + ", AAResult=" + getAAResult() + ", AAVerdict=" + AAVerdict
                + ", certificateChain=" + Arrays.deepToString(certificateChain) + ", CSReason=" + CSReason
                + ", CSVerdict=" + CSVerdict + ", DSReason=" + DSReason + ", DSVerdict=" + DSVerdict + ", EACCAReason="
                + EACCAReason + ", EACCAResult=" + getEACCAResult() + ", EACCAVerdict=" + EACCAVerdict
                + ", HTReason=" + HTReason + ", HTVerdict=" + HTVerdict + ")";
    }
}
