/*
 * Merges per-field candidates from several sources, such as chip, OCR, visual zone and server,
 * into one value per field. Every contribute method passes through best, which keeps a single
 * candidate per field and never goes back to a value it has dropped. The order of contributions
 * matters only when two candidates have equal confidence. The same rule covers the identity fields
 * and the status fields for chip verification, clone detection, visual verification and selfie
 * checks.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The identity as the session's sources together tell it. Each field keeps the contribution its
 * sources are most confident of; on a tie the later one wins.
 */
public class ConsolidatedIdentityData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The outcome enums differ only in their third value: Status has UNKNOWN, OptionalStatus has
     * NOT_PERFORMED, and MandatoryStatus has none. A MandatoryStatus field therefore shows "no
     * result" only by staying null.
     */
    public enum Status { SUCCEEDED, FAILED, UNKNOWN }

    public enum OptionalStatus { SUCCEEDED, FAILED, NOT_PERFORMED }

    public enum MandatoryStatus { SUCCEEDED, FAILED }

    public enum ApprovalStatus { APPROVED, REJECTED, PENDING }

    private ConsolidatedValue<String> documentCode;
    private ConsolidatedValue<String> documentNumber;
    private ConsolidatedValue<String> dateOfExpiry;
    private ConsolidatedValue<String> issuingCountry;
    private ConsolidatedValue<String> primaryIdentifier;
    private ConsolidatedValue<String> secondaryIdentifier;
    private ConsolidatedValue<String> nameOfHolder;
    private ConsolidatedValue<String> personalNumber;
    private ConsolidatedValue<String> placeOfBirth;
    private ConsolidatedValue<String> dateOfBirth;
    private ConsolidatedValue<ICAODocumentContent.Gender> gender;
    private ConsolidatedValue<String> nationality;
    private ConsolidatedValue<Status> chipVerification;
    private ConsolidatedValue<OptionalStatus> chipCloneDetection;
    private ConsolidatedValue<ApprovalStatus> visualVerification;
    private ConsolidatedValue<MandatoryStatus> selfieVerificationStatus;
    private ConsolidatedValue<String> selfieVerificationProfile;

    /**
     * Ignores an offered contribution that is null or wraps a null value, and keeps current.
     * Otherwise the offer wins when current is null or its confidence is at least current's.
     * Example: current 0.8 and offered 0.8 means the offer wins the tie; current 0.8 and offered
     * 0.5 means current stays.
     */
    private static <T extends Serializable> ConsolidatedValue<T> best(ConsolidatedValue<T> current, ConsolidatedValue<T> offered) {
        if (offered == null || offered.getValue() == null) {
            return current;
        }
        return current == null || offered.getConfidence() >= current.getConfidence() ? offered : current;
    }

    /**
     * Each contribute method touches only its own field, so fields can be fed from different
     * sources in any order.
     */
    public void contributeToDocumentCode(ConsolidatedValue<String> value) {
        documentCode = best(documentCode, value);
    }

    public void contributeToDocumentNumber(ConsolidatedValue<String> value) {
        documentNumber = best(documentNumber, value);
    }

    public void contributeToDateOfExpiry(ConsolidatedValue<String> value) {
        dateOfExpiry = best(dateOfExpiry, value);
    }

    public void contributeToIssuingCountry(ConsolidatedValue<String> value) {
        issuingCountry = best(issuingCountry, value);
    }

    public void contributeToPrimaryIdentifier(ConsolidatedValue<String> value) {
        primaryIdentifier = best(primaryIdentifier, value);
    }

    public void contributeToSecondaryIdentifier(ConsolidatedValue<String> value) {
        secondaryIdentifier = best(secondaryIdentifier, value);
    }

    public void contributeToNameOfHolder(ConsolidatedValue<String> value) {
        nameOfHolder = best(nameOfHolder, value);
    }

    public void contributeToPersonalNumber(ConsolidatedValue<String> value) {
        personalNumber = best(personalNumber, value);
    }

    public void contributeToPlaceOfBirth(ConsolidatedValue<String> value) {
        placeOfBirth = best(placeOfBirth, value);
    }

    public void contributeToDateOfBirth(ConsolidatedValue<String> value) {
        dateOfBirth = best(dateOfBirth, value);
    }

    public void contributeToGender(ConsolidatedValue<ICAODocumentContent.Gender> value) {
        gender = best(gender, value);
    }

    public void contributeToNationality(ConsolidatedValue<String> value) {
        nationality = best(nationality, value);
    }

    public void contributeToChipVerification(ConsolidatedValue<Status> value) {
        chipVerification = best(chipVerification, value);
    }

    public void contributeToChipCloneDetection(ConsolidatedValue<OptionalStatus> value) {
        chipCloneDetection = best(chipCloneDetection, value);
    }

    public void contributeToVisualVerification(ConsolidatedValue<ApprovalStatus> value) {
        visualVerification = best(visualVerification, value);
    }

    public void contributeToSelfieVerificationStatus(ConsolidatedValue<MandatoryStatus> value) {
        selfieVerificationStatus = best(selfieVerificationStatus, value);
    }

    public void contributeToSelfieVerificationProfile(ConsolidatedValue<String> value) {
        selfieVerificationProfile = best(selfieVerificationProfile, value);
    }
}
