/*
 * Adds the licence-specific fields on top of the common content kept by DocumentContent, and its
 * constructor tags each instance as EU_EDL. The setters are package-private, so code outside this
 * package sets these fields through EDLDocumentContentBuilder, which writes into an instance and
 * chains its calls. copy() rebuilds an instance field by field through that builder. equals and
 * hashCode defer to the superclass first and then add the fields declared here.
 */
package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * What a driving licence chip (ISO/IEC 18013) holds beyond the common content: the holder's
 * alternative names and birth place, the vehicle categories and the scanning area identifier (SAI).
 */
public class EDLDocumentContent extends DocumentContent {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String countryOfBirth;
    private String nameOfHolderAlt1;
    private String nameOfHolderAlt2;
    private String placeOfBirth;
    private String placeOfBirthAlt;
    private String saiString;
    private String saiType;
    private Date fullDateOfIssue;
    private Date fullDateOfExpiry;
    /**
     * Final and empty at start, the list is never replaced, only filled or cleared in place; the
     * builder's withCategory and clearCategories work that way.
     */
    private final List<CategoryInfo> categories = new ArrayList<>();

    public EDLDocumentContent() {
        super(DocumentType.EU_EDL);
    }

    @Override
    DocumentContent copy() {
        // The copy is built through a fresh builder, so it gets only what the chain below passes
        // on; a field added to this class without a matching with... call here stays at its
        // default in the copy.
        EDLDocumentContentBuilder builder = new EDLDocumentContentBuilder();
        for (FaceImage image : getFaceImages()) {
            builder.withFaceImage(image);
        }
        for (Image image : getSignatureImages()) {
            builder.withSignatureImage(image);
        }
        // Categories are appended to the new instance's own list, so the copy's list is separate
        // but holds the same CategoryInfo objects.
        for (CategoryInfo category : categories) {
            builder.withCategory(category);
        }
        // The data group numbers go into a new ArrayList, so later changes to either list do not
        // reach the other. The two full dates are passed as the same Date objects, so the original
        // and the copy share them.
        return builder
                .withDataGroupNumbers(new ArrayList<>(getDataGroupNumbers()))
                .withDateOfBirth(getDateOfBirth())
                .withDateOfExpiry(getDateOfExpiry())
                .withDateOfIssue(getDateOfIssue())
                .withDocumentNumber(getDocumentNumber())
                .withFullDateOfBirth(getFullDateOfBirth())
                .withInterpretedDateOfBirth(getInterpretedDateOfBirth())
                .withInterpretedDateOfExpiry(getInterpretedDateOfExpiry())
                .withInterpretedDateOfIssue(getInterpretedDateOfIssue())
                .withInterpretedIssuingCountry(getInterpretedIssuingCountry())
                .withIssuingAuthority(getIssuingAuthority())
                .withIssuingCountry(getIssuingCountry())
                .withLDSVersion(getLDSVersion())
                .withNameOfHolder(getNameOfHolder())
                .withPersonalNumber(getPersonalNumber())
                .withPrimaryIdentifier(getPrimaryIdentifier())
                .withSecondaryIdentifier(getSecondaryIdentifier())
                .withCountryOfBirth(countryOfBirth)
                .withNameOfHolderAlt1(nameOfHolderAlt1)
                .withNameOfHolderAlt2(nameOfHolderAlt2)
                .withPlaceOfBirth(placeOfBirth)
                .withPlaceOfBirthAlt(placeOfBirthAlt)
                .withSAIString(saiString)
                .withSAIType(saiType)
                .withFullDateOfIssue(fullDateOfIssue)
                .withFullDateOfExpiry(fullDateOfExpiry)
                .build();
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    void setCountryOfBirth(String countryOfBirth) {
        this.countryOfBirth = countryOfBirth;
    }

    public String getNameOfHolderAlt1() {
        return nameOfHolderAlt1;
    }

    void setNameOfHolderAlt1(String nameOfHolderAlt1) {
        this.nameOfHolderAlt1 = nameOfHolderAlt1;
    }

    public String getNameOfHolderAlt2() {
        return nameOfHolderAlt2;
    }

    void setNameOfHolderAlt2(String nameOfHolderAlt2) {
        this.nameOfHolderAlt2 = nameOfHolderAlt2;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getPlaceOfBirthAlt() {
        return placeOfBirthAlt;
    }

    void setPlaceOfBirthAlt(String placeOfBirthAlt) {
        this.placeOfBirthAlt = placeOfBirthAlt;
    }

    public String getSAIString() {
        return saiString;
    }

    void setSAIString(String saiString) {
        this.saiString = saiString;
    }

    public String getSAIType() {
        return saiType;
    }

    void setSAIType(String saiType) {
        this.saiType = saiType;
    }

    public Date getFullDateOfIssue() {
        return fullDateOfIssue;
    }

    void setFullDateOfIssue(Date fullDateOfIssue) {
        this.fullDateOfIssue = fullDateOfIssue;
    }

    public Date getFullDateOfExpiry() {
        return fullDateOfExpiry;
    }

    void setFullDateOfExpiry(Date fullDateOfExpiry) {
        this.fullDateOfExpiry = fullDateOfExpiry;
    }

    /**
     * Returns the live list, not a copy: anything added or removed through it changes this object
     * and its equals and hashCode results.
     */
    public List<CategoryInfo> getCategories() {
        return categories;
    }

    @Override
    public boolean equals(Object o) {
        // The licence fields are compared only after the superclass reports the common content
        // equal; the cast below depends on super.equals returning false for anything that is not
        // an EDLDocumentContent.
        if (!super.equals(o)) return false;
        EDLDocumentContent other = (EDLDocumentContent) o;
        // Objects.equals treats two nulls as equal. Categories compare as lists, element by
        // element and in order, so the same categories added in another order make the objects
        // unequal.
        return Objects.equals(countryOfBirth, other.countryOfBirth)
                && Objects.equals(nameOfHolderAlt1, other.nameOfHolderAlt1)
                && Objects.equals(nameOfHolderAlt2, other.nameOfHolderAlt2)
                && Objects.equals(placeOfBirth, other.placeOfBirth)
                && Objects.equals(placeOfBirthAlt, other.placeOfBirthAlt)
                && Objects.equals(saiString, other.saiString)
                && Objects.equals(saiType, other.saiType)
                && Objects.equals(fullDateOfIssue, other.fullDateOfIssue)
                && Objects.equals(fullDateOfExpiry, other.fullDateOfExpiry)
                && categories.equals(other.categories);
    }

    @Override
    public int hashCode() {
        // Multiplies the superclass hash by 31 and adds the hash of this class's fields, so
        // instances that are equal by the method above get the same value.
        return 31 * super.hashCode() + Objects.hash(countryOfBirth, nameOfHolderAlt1, nameOfHolderAlt2, placeOfBirth, placeOfBirthAlt, saiString, saiType, fullDateOfIssue, fullDateOfExpiry, categories);
    }
}
