/*
 * Fills in one ICAODocumentContent through chained calls. Each with-method hands its argument to
 * the matching package-private setter or adder of that shared instance and returns this builder,
 * so the calls can come in any order. Setting a single-valued field twice keeps the last value,
 * while other names pile up across calls. The copy method of ICAODocumentContent uses the builder
 * this way, adding faces, signatures and other names one at a time before the plain fields.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.List;

public class ICAODocumentContentBuilder extends DocumentContentBuilder<ICAODocumentContentBuilder, ICAODocumentContent> {

    /**
     * The same object passed to the superclass constructor, kept with its ICAO type so the
     * ICAO-only setters can be reached; every with-method writes into it directly.
     */
    private final ICAODocumentContent icaoDocumentContent;

    public ICAODocumentContentBuilder() {
        // Starts from an empty content whose other-name, address and place-of-birth lists are
        // already empty ArrayLists.
        this(new ICAODocumentContent());
    }

    public ICAODocumentContentBuilder(ICAODocumentContent icaoDocumentContent) {
        // Java requires the superclass call to come first, so the null check can only run after
        // it; a null argument ends in IllegalArgumentException unless the superclass constructor
        // throws first.
        super(icaoDocumentContent);
        if (icaoDocumentContent == null) {
            throw new IllegalArgumentException("Null argument not allowed");
        }
        this.icaoDocumentContent = icaoDocumentContent;
    }

    @Override
    public ICAODocumentContentBuilder withDateOfIssue(String dateOfIssue) {
        icaoDocumentContent.setDateOfIssue(dateOfIssue);
        return this;
    }

    public ICAODocumentContentBuilder withCustodianInformation(String custodian) {
        icaoDocumentContent.setCustodianInformation(custodian);
        return this;
    }

    public ICAODocumentContentBuilder withDocumentCode(String documentCode) {
        icaoDocumentContent.setDocumentCode(documentCode);
        return this;
    }

    public ICAODocumentContentBuilder withGender(ICAODocumentContent.Gender gender) {
        icaoDocumentContent.setGender(gender);
        return this;
    }

    public ICAODocumentContentBuilder withInterpretedNationality(String interpretedNationality) {
        icaoDocumentContent.setInterpretedNationality(interpretedNationality);
        return this;
    }

    public ICAODocumentContentBuilder withMRZPrimaryIdentifier(String name) {
        icaoDocumentContent.setMRZPrimaryIdentifier(name);
        return this;
    }

    public ICAODocumentContentBuilder withMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        icaoDocumentContent.setMRZSecondaryIdentifier(mrzSecondaryIdentifier);
        return this;
    }

    public ICAODocumentContentBuilder withMRZString(String mrz) {
        icaoDocumentContent.setMRZString(mrz);
        return this;
    }

    public ICAODocumentContentBuilder withNationality(String nationality) {
        icaoDocumentContent.setNationality(nationality);
        return this;
    }

    public ICAODocumentContentBuilder withOptionalData(String optionalData) {
        icaoDocumentContent.setOptionalData(optionalData);
        return this;
    }

    public ICAODocumentContentBuilder withOptionalData2(String optionalData2) {
        icaoDocumentContent.setOptionalData2(optionalData2);
        return this;
    }

    public ICAODocumentContentBuilder withOtherName(String otherName) {
        // A null name is skipped instead of added, so copy can pass names through without checking
        // each one.
        if (otherName == null) {
            return this;
        }

        icaoDocumentContent.addOtherName(otherName);
        return this;
     }

    public ICAODocumentContentBuilder withOtherNames(Collection<String> otherNames) {
        if (otherNames == null) {
            return this;
        }

        // Unlike withOtherName, elements are added without a null check: withOtherName("A")
        // followed by withOtherNames(Arrays.asList("B", null)) leaves the names as [A, B, null].
        for (String otherName : otherNames) {
            icaoDocumentContent.addOtherName(otherName);
        }
        return this;
    }

    public ICAODocumentContentBuilder withPermanentAddress(List<String> permanentAddress) {
        // The given list is stored by reference, so later changes the caller makes to it show in
        // the content; copy passes a fresh ArrayList here.
        icaoDocumentContent.setPermanentAddress(permanentAddress);
        return this;
    }

    public ICAODocumentContentBuilder withPlaceOfBirth(List<String> placeOfBirth) {
        // Also stored by reference, and a null replaces the empty list that the content's
        // constructor created.
        icaoDocumentContent.setPlaceOfBirth(placeOfBirth);
        return this;
    }

    public ICAODocumentContentBuilder withProfession(String profession) {
        icaoDocumentContent.setProfession(profession);
        return this;
    }

    public ICAODocumentContentBuilder withTelephone(String telephone) {
        icaoDocumentContent.setTelephone(telephone);
        return this;
    }

    public ICAODocumentContentBuilder withTitle(String title) {
        icaoDocumentContent.setTitle(title);
        return this;
    }

    public ICAODocumentContentBuilder withUnicodeVersion(String unicodeVersion) {
        icaoDocumentContent.setUnicodeVersion(unicodeVersion);
        return this;
    }

}
