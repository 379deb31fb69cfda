/*
 * Lombok's @Data generates the accessors, equals, hashCode and toString. All statistics are boxed
 * types, so one that was never set stays null rather than false or zero.
 */
package app.passport.icao;

import java.io.Serializable;
import lombok.Data;

/**
 * What DG1 (the MRZ) holds, as statistics only, and how it matches the MRZ read by OCR.
 */
@Data
public class DataGroup1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String birthYear;
    private String dateOfExpiry;
    private Boolean documentNumberValid;
    private String documentType;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    private Boolean hasDateOfBirth;
    private Boolean hasKnownGender;
    private Boolean hasOptionalData1;
    private Boolean hasOptionalData2;
    private Boolean hasOptionalData3;
    private String issuingState;
    /**
     * The overall match string is kept apart from the front, back and custom ones.
     */
    private String matchBits;
    private String frontMatchBits;
    private String backMatchBits;
    private String customMatchBits;
    /**
     * Holds one mismatch, not a list of them.
     */
    private CharMismatch charMismatch;
    private Integer mrzLength;
    private Boolean hasPrimaryIdentifier;
    private Integer primaryIdentifierLength;
    private String primaryIdentifierLowerCodePoints;
    private String primaryIdentifierHigherCodePoints;
    private Boolean hasSecondaryIdentifier;
    private Integer secondaryIdentifierLength;
    private String secondaryIdentifierLowerCodePoints;
    private String secondaryIdentifierHigherCodePoints;
}
