/*
 * Holds the outcome of one MRZ scan as a serializable bean of presence flags, counts, timings,
 * identifiers and per-item scores. Lombok @Data generates the accessors, equals and hashCode,
 * while the hand-written toString prints every field.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;

/**
 * Lombok skips generating toString because one is declared below. The generated equals and
 * hashCode compare the scores array by content, not by reference.
 */
@Data
public class MrzOcrResult implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 834141L;
    /**
     * Wrapper types let any field stay null when the scanner did not report it.
     */
    private Boolean dateOfBirthPresent;
    public String yearOfBirth;
    private String dateOfExpiry;
    private String documentCode;
    private String documentType;
    private String documentVersion;
    private Boolean genderPresent;
    private String issuingStateOrOrganization;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    private Boolean manualkeyUsed;
    private Integer mrzLineCount;
    private Integer mrzLineLength;
    private Boolean nationalityPresent;
    private Boolean ocrUsed;
    private Boolean perspectiveCorrected;
    private String ocrVersion;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Integer primaryIdentifierCount;
    private Boolean primaryIdentifierPresent;
    private Boolean qrUsed;
    /**
     * Dimension2 must itself be Serializable; otherwise serializing an instance with a non-null
     * resolution throws NotSerializableException.
     */
    private Dimension2 screenResolution;
    private Integer secondaryIdentifierCount;
    private Boolean secondaryIdentifierPresent;
    private Long seenLettersScanTime;
    private String stopReason;
    private Long totalScanTime;
    /**
     * Mutable primitive array. The generated getter and setter share it with callers rather than
     * copying it.
     */
    private float[] scores;

    @Override
    public String toString() {
        // Uses the label MRZOCR instead of the class name and lists fields in declaration order.
        // Null fields print as "null", and Arrays.toString renders scores as, for example, [0.9,
        // 0.75].
        return "MRZOCR(dateOfBirthPresent=" + dateOfBirthPresent + ", yearOfBirth=" + yearOfBirth + ", dateOfExpiry="
                + dateOfExpiry + ", documentCode=" + documentCode + ", documentType=" + documentType
                + ", documentVersion=" + documentVersion + ", genderPresent=" + genderPresent
                + ", issuingStateOrOrganization=" + issuingStateOrOrganization
                + ", issuingStateOrOrganizationEqualsNationality=" + issuingStateOrOrganizationEqualsNationality
                + ", manualkeyUsed=" + manualkeyUsed + ", mrzLineCount=" + mrzLineCount + ", mrzLineLength="
                + mrzLineLength + ", nationalityPresent=" + nationalityPresent + ", ocrUsed=" + ocrUsed
                + ", perspectiveCorrected=" + perspectiveCorrected + ", ocrVersion=" + ocrVersion
                + ", optionalData1Present=" + optionalData1Present + ", optionalData2Present=" + optionalData2Present
                + ", primaryIdentifierCount=" + primaryIdentifierCount + ", primaryIdentifierPresent="
                + primaryIdentifierPresent + ", qrUsed=" + qrUsed + ", screenResolution=" + screenResolution
                + ", secondaryIdentifierCount=" + secondaryIdentifierCount + ", secondaryIdentifierPresent="
                + secondaryIdentifierPresent + ", seenLettersScanTime=" + seenLettersScanTime + ", stopReason="
                + stopReason + ", totalScanTime=" + totalScanTime + ", scores=" + Arrays.toString(scores) + ")";
    }
}
