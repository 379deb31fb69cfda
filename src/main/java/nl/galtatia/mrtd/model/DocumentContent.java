/*
 * Serves as the abstract base for what a chip document holds. That covers the document type fixed
 * at construction, data group numbers, dates in read, parsed and interpreted forms, holder and
 * issuer details, and lists of face and signature images. The setters are package-private, so
 * outside this package the content is filled through a DocumentContentBuilder and read through the
 * public getters. Subclasses supply copy and inherit value equality over every field.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * What a chip document holds, common to ICAO documents and driving licences. Set through a
 * DocumentContentBuilder.
 */
public abstract class DocumentContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The document type is final and is the only constructor argument, so a subclass fixes it
     * once. Unlike the other fields, equals compares it with ==, so two contents match only when
     * they hold the same DocumentType instance.
     */
    private final DocumentType documentType;
    /**
     * Starts as an empty list but can be replaced through the setter, null included. The builder
     * passes either a copy or null.
     */
    private List<Integer> dataGroupNumbers = new ArrayList<>();
    private String dateOfBirth;
    private String dateOfExpiry;
    private String dateOfIssue;
    private String documentNumber;
    private Date fullDateOfBirth;
    private String interpretedDateOfBirth;
    private String interpretedDateOfExpiry;
    private String interpretedDateOfIssue;
    private String interpretedIssuingCountry;
    private String issuingAuthority;
    private String issuingCountry;
    private String ldsVersion;
    private String nameOfHolder;
    private String personalNumber;
    private String primaryIdentifier;
    private String secondaryIdentifier;
    /**
     * The image lists are final and created here, so they are never null. They are changed in
     * place through their getters, which is how the builder adds and clears images.
     */
    private final List<FaceImage> faceImages = new ArrayList<>();
    private final List<Image> signatureImages = new ArrayList<>();

    protected DocumentContent(DocumentType documentType) {
        this.documentType = documentType;
    }

    /** A copy that shares no lists with this content. */
    abstract DocumentContent copy();

    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller change this content and its
     * hash code. The result can be null after a null was set.
     */
    public List<Integer> getDataGroupNumbers() {
        return dataGroupNumbers;
    }

    void setDataGroupNumbers(List<Integer> dataGroupNumbers) {
        this.dataGroupNumbers = dataGroupNumbers;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Returns the mutable Date itself, so changing it changes this content.
     */
    public Date getFullDateOfBirth() {
        return fullDateOfBirth;
    }

    void setFullDateOfBirth(Date fullDateOfBirth) {
        this.fullDateOfBirth = fullDateOfBirth;
    }

    public String getInterpretedDateOfBirth() {
        return interpretedDateOfBirth;
    }

    void setInterpretedDateOfBirth(String interpretedDateOfBirth) {
        this.interpretedDateOfBirth = interpretedDateOfBirth;
    }

    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }

    void setInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    public String getInterpretedDateOfIssue() {
        return interpretedDateOfIssue;
    }

    void setInterpretedDateOfIssue(String interpretedDateOfIssue) {
        this.interpretedDateOfIssue = interpretedDateOfIssue;
    }

    public String getInterpretedIssuingCountry() {
        return interpretedIssuingCountry;
    }

    void setInterpretedIssuingCountry(String interpretedIssuingCountry) {
        this.interpretedIssuingCountry = interpretedIssuingCountry;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public String getIssuingCountry() {
        return issuingCountry;
    }

    void setIssuingCountry(String issuingCountry) {
        this.issuingCountry = issuingCountry;
    }

    public String getLDSVersion() {
        return ldsVersion;
    }

    void setLDSVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    public String getNameOfHolder() {
        return nameOfHolder;
    }

    void setNameOfHolder(String nameOfHolder) {
        this.nameOfHolder = nameOfHolder;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    void setPrimaryIdentifier(String primaryIdentifier) {
        this.primaryIdentifier = primaryIdentifier;
    }

    public String getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    void setSecondaryIdentifier(String secondaryIdentifier) {
        this.secondaryIdentifier = secondaryIdentifier;
    }

    /**
     * Returns the live list. The builder adds through this getter and skips nulls, but a caller
     * holding the list can add or clear entries directly.
     */
    public List<FaceImage> getFaceImages() {
        return faceImages;
    }

    public List<Image> getSignatureImages() {
        return signatureImages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means contents of different subclasses are never equal, even when
        // every shared field matches.
        if (o == null || getClass() != o.getClass()) return false;
        DocumentContent other = (DocumentContent) o;
        // Every field takes part, and the image lists are compared element by element in order
        // using the equals of FaceImage and Image. The lists are compared without Objects.equals
        // because they are never null.
        return documentType == other.documentType
                && Objects.equals(dataGroupNumbers, other.dataGroupNumbers)
                && Objects.equals(dateOfBirth, other.dateOfBirth)
                && Objects.equals(dateOfExpiry, other.dateOfExpiry)
                && Objects.equals(dateOfIssue, other.dateOfIssue)
                && Objects.equals(documentNumber, other.documentNumber)
                && Objects.equals(fullDateOfBirth, other.fullDateOfBirth)
                && Objects.equals(interpretedDateOfBirth, other.interpretedDateOfBirth)
                && Objects.equals(interpretedDateOfExpiry, other.interpretedDateOfExpiry)
                && Objects.equals(interpretedDateOfIssue, other.interpretedDateOfIssue)
                && Objects.equals(interpretedIssuingCountry, other.interpretedIssuingCountry)
                && Objects.equals(issuingAuthority, other.issuingAuthority)
                && Objects.equals(issuingCountry, other.issuingCountry)
                && Objects.equals(ldsVersion, other.ldsVersion)
                && Objects.equals(nameOfHolder, other.nameOfHolder)
                && Objects.equals(personalNumber, other.personalNumber)
                && Objects.equals(primaryIdentifier, other.primaryIdentifier)
                && Objects.equals(secondaryIdentifier, other.secondaryIdentifier)
                && faceImages.equals(other.faceImages)
                && signatureImages.equals(other.signatureImages);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. Because the lists are included, changing a
        // list or Date after the content is stored in a hash set or map leaves it in the wrong
        // bucket.
        return Objects.hash(documentType, dataGroupNumbers, dateOfBirth, dateOfExpiry, dateOfIssue, documentNumber, fullDateOfBirth, interpretedDateOfBirth, interpretedDateOfExpiry, interpretedDateOfIssue, interpretedIssuingCountry, issuingAuthority, issuingCountry, ldsVersion, nameOfHolder, personalNumber, primaryIdentifier, secondaryIdentifier, faceImages, signatureImages);
    }
}
