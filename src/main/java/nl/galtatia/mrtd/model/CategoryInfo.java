/*
 * Keeps one licence category and each of its two dates in three forms: the string as read, a
 * parsed Date and an interpreted string. Instances are built empty and filled through the setters,
 * or filled in one go through the seven-argument constructor. They compare by value over all seven
 * fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One vehicle category of a driving licence, with its dates as printed, as dates and for display.
 */
public class CategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String category;
    private String dateOfIssue;
    /**
     * A java.util.Date is mutable, and the getter returns this object itself. Changing it through
     * the getter therefore changes this instance and its hash code.
     */
    private Date fullDateOfIssue;
    private String interpretedDateOfIssue;
    private String dateOfExpiry;
    private Date fullDateOfExpiry;
    private String interpretedDateOfExpiry;

    public CategoryInfo() {
    }

    /**
     * The arguments come in this order: issue string, issue Date, interpreted issue, then the same
     * three for expiry. Swapping two String arguments still compiles but stores the values in the
     * wrong fields.
     */
    public CategoryInfo(String category, String dateOfIssue, Date fullDateOfIssue, String interpretedDateOfIssue, String dateOfExpiry, Date fullDateOfExpiry, String interpretedDateOfExpiry) {
        this.category = category;
        this.dateOfIssue = dateOfIssue;
        this.fullDateOfIssue = fullDateOfIssue;
        this.interpretedDateOfIssue = interpretedDateOfIssue;
        this.dateOfExpiry = dateOfExpiry;
        this.fullDateOfExpiry = fullDateOfExpiry;
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public Date getFullDateOfIssue() {
        return fullDateOfIssue;
    }

    public void setFullDateOfIssue(Date fullDateOfIssue) {
        this.fullDateOfIssue = fullDateOfIssue;
    }

    public String getInterpretedDateOfIssue() {
        return interpretedDateOfIssue;
    }

    public void setInterpretedDateOfIssue(String interpretedDateOfIssue) {
        this.interpretedDateOfIssue = interpretedDateOfIssue;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public Date getFullDateOfExpiry() {
        return fullDateOfExpiry;
    }

    public void setFullDateOfExpiry(Date fullDateOfExpiry) {
        this.fullDateOfExpiry = fullDateOfExpiry;
    }

    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }

    public void setInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check keeps equals symmetric, because a subclass instance never equals a
        // CategoryInfo.
        if (o == null || getClass() != o.getClass()) return false;
        CategoryInfo other = (CategoryInfo) o;
        // Every field takes part, and Objects.equals treats two nulls as equal. So two entries
        // with the same category but a different interpreted date are not equal, and Date fields
        // compare by their millisecond value.
        return Objects.equals(category, other.category)
                && Objects.equals(dateOfIssue, other.dateOfIssue)
                && Objects.equals(fullDateOfIssue, other.fullDateOfIssue)
                && Objects.equals(interpretedDateOfIssue, other.interpretedDateOfIssue)
                && Objects.equals(dateOfExpiry, other.dateOfExpiry)
                && Objects.equals(fullDateOfExpiry, other.fullDateOfExpiry)
                && Objects.equals(interpretedDateOfExpiry, other.interpretedDateOfExpiry);
    }

    @Override
    public int hashCode() {
        // Uses exactly the seven fields that equals compares, which keeps the two consistent. A
        // field added to one must be added to the other.
        return Objects.hash(category, dateOfIssue, fullDateOfIssue, interpretedDateOfIssue, dateOfExpiry, fullDateOfExpiry, interpretedDateOfExpiry);
    }
}
