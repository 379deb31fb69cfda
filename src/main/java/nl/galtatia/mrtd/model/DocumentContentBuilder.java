/*
 * Wraps one content instance that the subclass creates. Each with method writes straight into that
 * instance and returns the builder cast to B, so chained calls keep the concrete builder type.
 * build returns that same instance every time, not a new one, so calls made after build still
 * change the content already returned.
 */
package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Fills one DocumentContent; each with method returns the builder of the concrete type so that
 * calls chain.
 */
public abstract class DocumentContentBuilder<B extends DocumentContentBuilder<B, T>, T extends DocumentContent> {

    /**
     * Each builder holds exactly one content for its whole life.
     */
    private final T content;

    protected DocumentContentBuilder(T content) {
        this.content = content;
    }

    /**
     * The unchecked cast holds only if every subclass names itself as B, as in X extends
     * DocumentContentBuilder<X, Y>. Otherwise a chained call fails with a ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public T build() {
        return content;
    }

    /**
     * Copies the collection into a new ArrayList, so later changes to the caller's collection do
     * not reach the content. A null is passed through and leaves the content's list null.
     */
    public B withDataGroupNumbers(Collection<Integer> dataGroupNumbers) {
        content.setDataGroupNumbers(dataGroupNumbers == null ? null : new ArrayList<>(dataGroupNumbers));
        return self();
    }

    public B withDateOfBirth(String dateOfBirth) {
        content.setDateOfBirth(dateOfBirth);
        return self();
    }

    public B withDateOfExpiry(String dateOfExpiry) {
        content.setDateOfExpiry(dateOfExpiry);
        return self();
    }

    public B withDateOfIssue(String dateOfIssue) {
        content.setDateOfIssue(dateOfIssue);
        return self();
    }

    public B withDocumentNumber(String documentNumber) {
        content.setDocumentNumber(documentNumber);
        return self();
    }

    public B withFullDateOfBirth(Date fullDateOfBirth) {
        content.setFullDateOfBirth(fullDateOfBirth);
        return self();
    }

    public B withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        content.setInterpretedDateOfBirth(interpretedDateOfBirth);
        return self();
    }

    public B withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        content.setInterpretedDateOfExpiry(interpretedDateOfExpiry);
        return self();
    }

    public B withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        content.setInterpretedDateOfIssue(interpretedDateOfIssue);
        return self();
    }

    public B withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        content.setInterpretedIssuingCountry(interpretedIssuingCountry);
        return self();
    }

    public B withIssuingAuthority(String issuingAuthority) {
        content.setIssuingAuthority(issuingAuthority);
        return self();
    }

    public B withIssuingCountry(String issuingCountry) {
        content.setIssuingCountry(issuingCountry);
        return self();
    }

    public B withLDSVersion(String ldsVersion) {
        content.setLDSVersion(ldsVersion);
        return self();
    }

    public B withNameOfHolder(String nameOfHolder) {
        content.setNameOfHolder(nameOfHolder);
        return self();
    }

    public B withPersonalNumber(String personalNumber) {
        content.setPersonalNumber(personalNumber);
        return self();
    }

    public B withPrimaryIdentifier(String primaryIdentifier) {
        content.setPrimaryIdentifier(primaryIdentifier);
        return self();
    }

    public B withSecondaryIdentifier(String secondaryIdentifier) {
        content.setSecondaryIdentifier(secondaryIdentifier);
        return self();
    }

    /** A null image is left out. */
    public B withFaceImage(FaceImage faceImage) {
        if (faceImage != null) {
            content.getFaceImages().add(faceImage);
        }
        return self();
    }

    /**
     * Empties the content's own list in place. The image with methods append rather than replace,
     * so clear first to swap in a new set.
     */
    public B clearFaceImages() {
        content.getFaceImages().clear();
        return self();
    }

    /** A null image is left out. */
    public B withSignatureImage(Image signatureImage) {
        if (signatureImage != null) {
            content.getSignatureImages().add(signatureImage);
        }
        return self();
    }

    /**
     * Works like clearFaceImages, for signature images.
     */
    public B clearSignatureImages() {
        content.getSignatureImages().clear();
        return self();
    }
}
