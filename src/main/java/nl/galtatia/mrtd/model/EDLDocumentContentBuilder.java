/*
 * Wraps one EDLDocumentContent, writes each value straight into it and returns itself so calls can
 * chain; the superclass, given the same instance, handles the common fields. The no-argument
 * constructor starts from an empty licence, while the other works on an instance the caller
 * already holds, which changes as the calls run.
 */
package nl.galtatia.mrtd.model;

import java.util.Date;

/**
 * Fills an EDLDocumentContent.
 */
public class EDLDocumentContentBuilder extends DocumentContentBuilder<EDLDocumentContentBuilder, EDLDocumentContent> {

    /**
     * The same instance that was passed to the superclass, kept here to reach the package-private
     * setters of EDLDocumentContent.
     */
    private final EDLDocumentContent edlDocumentContent;

    public EDLDocumentContentBuilder() {
        this(new EDLDocumentContent());
    }

    public EDLDocumentContentBuilder(EDLDocumentContent edlDocumentContent) {
        super(edlDocumentContent);
        this.edlDocumentContent = edlDocumentContent;
    }

    public EDLDocumentContentBuilder withCountryOfBirth(String countryOfBirth) {
        edlDocumentContent.setCountryOfBirth(countryOfBirth);
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt1(String nameOfHolderAlt1) {
        edlDocumentContent.setNameOfHolderAlt1(nameOfHolderAlt1);
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt2(String nameOfHolderAlt2) {
        edlDocumentContent.setNameOfHolderAlt2(nameOfHolderAlt2);
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirth(String placeOfBirth) {
        edlDocumentContent.setPlaceOfBirth(placeOfBirth);
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirthAlt(String placeOfBirthAlt) {
        edlDocumentContent.setPlaceOfBirthAlt(placeOfBirthAlt);
        return this;
    }

    public EDLDocumentContentBuilder withSAIString(String saiString) {
        edlDocumentContent.setSAIString(saiString);
        return this;
    }

    public EDLDocumentContentBuilder withSAIType(String saiType) {
        edlDocumentContent.setSAIType(saiType);
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfIssue(Date fullDateOfIssue) {
        edlDocumentContent.setFullDateOfIssue(fullDateOfIssue);
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfExpiry(Date fullDateOfExpiry) {
        edlDocumentContent.setFullDateOfExpiry(fullDateOfExpiry);
        return this;
    }

    /**
     * Appends to the end of the live category list; nothing checks for null or repeats, so adding
     * one category twice stores it twice.
     */
    public EDLDocumentContentBuilder withCategory(CategoryInfo category) {
        edlDocumentContent.getCategories().add(category);
        return this;
    }

    /**
     * Empties the list in place, so a builder over an existing instance can replace its categories
     * rather than add to them.
     */
    public EDLDocumentContentBuilder clearCategories() {
        edlDocumentContent.getCategories().clear();
        return this;
    }
}
