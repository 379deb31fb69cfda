/*
 * Holds presence flags and issue details for one data group, filled through setters and compared
 * by value. equals, hashCode and toString each cover all eleven instance fields. Two instances
 * match only when every field pair is equal or both are null. The fields are nullable wrappers, so
 * an unset field stays null and is compared as null rather than as false or zero. Adding a field
 * means updating all three methods, or equal objects could hash differently.
 */
package app.passport.icao;

import java.io.Serializable;
import java.util.List;

public class DataGroup12 implements Serializable {
    /**
     * Fixed stream version for Java serialization. Changing it stops previously serialized
     * instances from being read back into this class.
     */
    private static final long serialVersionUID = 555299L;

    /**
     * Each flag is a Boolean wrapper with three states: true, false, and null when never set.
     */
    private Boolean dateOfIssuePresent;
    private Boolean endorsementsObservationsPresent;
    private Boolean imageOfBackPresent;
    private Boolean imageOfFrontPresent;
    private Boolean issuingAuthorityPresent;
    private Boolean otherPersonDetailsPresent;
    private Boolean taxExitRequirementsPresent;
    /**
     * Boxed so that an unset year is null, distinct from a year of zero.
     */
    private Integer yearOfIssue;
    private String personalisationTime;
    private String personalizationDeviceSerialNumber;
    /**
     * Holds whatever list reference the setter received. Nothing here copies it, so later changes
     * made through that reference change the results of equals and hashCode.
     */
    private List<Integer> tagPresenceList;

    /**
     * Keeps equals symmetric with subclasses: equals also asks the other object, so a subclass
     * that overrides this to demand its own type rejects a plain DataGroup12 from either side.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DataGroup12;
    }

    /**
     * The only getter. equals, hashCode and toString use it for this field and read every other
     * field directly.
     */
    public Boolean getDateOfIssuePresent() {
        return dateOfIssuePresent;
    }

    public void setDateOfIssuePresent(Boolean dateOfIssuePresent) {
        this.dateOfIssuePresent = dateOfIssuePresent;
    }

    public void setEndorsementsObservationsPresent(Boolean endorsementsObservationsPresent) {
        this.endorsementsObservationsPresent = endorsementsObservationsPresent;
    }

    public void setImageOfBackPresent(Boolean imageOfBackPresent) {
        this.imageOfBackPresent = imageOfBackPresent;
    }

    /**
     * Compares the eleven fields in declaration order and returns false at the first mismatch.
     * Each labeled block is a null-safe check: breaking out of it means the field matched, and
     * falling through reaches return false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup12)) return false;
        final DataGroup12 other = (DataGroup12) o;
        // Asks the other object as well, so a subclass that narrows canEqual can refuse the
        // comparison even after the instanceof test passed.
        if (!other.canEqual((Object) this)) return false;
        final Boolean this$dateOfIssuePresent = this.getDateOfIssuePresent();
        final Boolean other$dateOfIssuePresent = other.getDateOfIssuePresent();
        dateOfIssueCheck:
        {
            // Two nulls count as equal, but null against a value does not. When this side is
            // non-null, Boolean.equals returns false for a null or different value.
            if (this$dateOfIssuePresent == null) {
                if (other$dateOfIssuePresent == null) break dateOfIssueCheck;
            } else if (this$dateOfIssuePresent.equals(other$dateOfIssuePresent)) break dateOfIssueCheck;
            return false;
        }
        // Read straight from the field rather than through a getter. Private access is allowed
        // because other is the same class.
        final Object this$endorsementsObservationsPresent = this.endorsementsObservationsPresent;
        final Object other$endorsementsObservationsPresent = other.endorsementsObservationsPresent;
        endorsementsObservationsCheck:
        {
            if (this$endorsementsObservationsPresent == null) {
                if (other$endorsementsObservationsPresent == null) break endorsementsObservationsCheck;
            } else if (this$endorsementsObservationsPresent.equals(other$endorsementsObservationsPresent)) break endorsementsObservationsCheck;
            return false;
        }
        final Object this$imageOfBackPresent = this.imageOfBackPresent;
        final Object other$imageOfBackPresent = other.imageOfBackPresent;
        imageOfBackCheck:
        {
            if (this$imageOfBackPresent == null) {
                if (other$imageOfBackPresent == null) break imageOfBackCheck;
            } else if (this$imageOfBackPresent.equals(other$imageOfBackPresent)) break imageOfBackCheck;
            return false;
        }
        final Object this$imageOfFrontPresent = this.imageOfFrontPresent;
        final Object other$imageOfFrontPresent = other.imageOfFrontPresent;
        imageOfFrontCheck:
        {
            if (this$imageOfFrontPresent == null) {
                if (other$imageOfFrontPresent == null) break imageOfFrontCheck;
            } else if (this$imageOfFrontPresent.equals(other$imageOfFrontPresent)) break imageOfFrontCheck;
            return false;
        }
        final Object this$issuingAuthorityPresent = this.issuingAuthorityPresent;
        final Object other$issuingAuthorityPresent = other.issuingAuthorityPresent;
        issuingAuthorityCheck:
        {
            if (this$issuingAuthorityPresent == null) {
                if (other$issuingAuthorityPresent == null) break issuingAuthorityCheck;
            } else if (this$issuingAuthorityPresent.equals(other$issuingAuthorityPresent)) break issuingAuthorityCheck;
            return false;
        }
        final Object this$otherPersonDetailsPresent = this.otherPersonDetailsPresent;
        final Object other$otherPersonDetailsPresent = other.otherPersonDetailsPresent;
        otherPersonDetailsCheck:
        {
            if (this$otherPersonDetailsPresent == null) {
                if (other$otherPersonDetailsPresent == null) break otherPersonDetailsCheck;
            } else if (this$otherPersonDetailsPresent.equals(other$otherPersonDetailsPresent)) break otherPersonDetailsCheck;
            return false;
        }
        final Object this$taxExitRequirementsPresent = this.taxExitRequirementsPresent;
        final Object other$taxExitRequirementsPresent = other.taxExitRequirementsPresent;
        taxExitRequirementsCheck:
        {
            if (this$taxExitRequirementsPresent == null) {
                if (other$taxExitRequirementsPresent == null) break taxExitRequirementsCheck;
            } else if (this$taxExitRequirementsPresent.equals(other$taxExitRequirementsPresent)) break taxExitRequirementsCheck;
            return false;
        }
        // Integer.equals compares values, so two distinct boxed objects holding the same year
        // still match.
        final Object this$yearOfIssue = this.yearOfIssue;
        final Object other$yearOfIssue = other.yearOfIssue;
        yearOfIssueCheck:
        {
            if (this$yearOfIssue == null) {
                if (other$yearOfIssue == null) break yearOfIssueCheck;
            } else if (this$yearOfIssue.equals(other$yearOfIssue)) break yearOfIssueCheck;
            return false;
        }
        // String comparison is exact and case-sensitive, so values that differ only in letter case
        // or spacing are unequal.
        final Object this$personalisationTime = this.personalisationTime;
        final Object other$personalisationTime = other.personalisationTime;
        personalisationTimeCheck:
        {
            if (this$personalisationTime == null) {
                if (other$personalisationTime == null) break personalisationTimeCheck;
            } else if (this$personalisationTime.equals(other$personalisationTime)) break personalisationTimeCheck;
            return false;
        }
        // Same null-safe pattern as the fields above, with the break written on the following
        // line.
        final Object this$personalizationDeviceSerialNumber = this.personalizationDeviceSerialNumber;
        final Object other$personalizationDeviceSerialNumber = other.personalizationDeviceSerialNumber;
        serialNumberCheck:
        {
            if (this$personalizationDeviceSerialNumber == null) {
                if (other$personalizationDeviceSerialNumber == null) break serialNumberCheck;
            } else if (this$personalizationDeviceSerialNumber.equals(other$personalizationDeviceSerialNumber))
                break serialNumberCheck;
            return false;
        }
        // This is the last field, so its result becomes the method's result and the check returns
        // true directly instead of breaking out of a block.
        final Object this$tagPresenceList = this.tagPresenceList;
        final Object other$tagPresenceList = other.tagPresenceList;
        // List.equals is order-sensitive, so the same tags in a different order make the two
        // objects unequal.
        if (this$tagPresenceList == null) {
            if (other$tagPresenceList == null) return true;
        } else if (this$tagPresenceList.equals(other$tagPresenceList)) return true;
        return false;
    }

    public void setImageOfFrontPresent(Boolean imageOfFrontPresent) {
        this.imageOfFrontPresent = imageOfFrontPresent;
    }

    public void setIssuingAuthorityPresent(Boolean issuingAuthorityPresent) {
        this.issuingAuthorityPresent = issuingAuthorityPresent;
    }

    public void setOtherPersonDetailsPresent(Boolean otherPersonDetailsPresent) {
        this.otherPersonDetailsPresent = otherPersonDetailsPresent;
    }

    /**
     * Folds each field into result in the same order as equals, multiplying by 59 and adding the
     * field's hash, or 43 for null. int overflow simply wraps. With every field null: 1 → 1·59+43
     * = 102 → 102·59+43 = 6061, continuing through all eleven steps.
     */
    @Override
    public int hashCode() {
        int result = 1;
        final Object $dateOfIssuePresent = this.getDateOfIssuePresent();
        // Boolean hashes are fixed by the platform (1231 for true, 1237 for false), so true, false
        // and null each contribute a different value here.
        result = result * 59 + (($dateOfIssuePresent == null) ? 43 : $dateOfIssuePresent.hashCode());
        final Object $endorsementsObservationsPresent = this.endorsementsObservationsPresent;
        result = result * 59 + (($endorsementsObservationsPresent == null) ? 43 : $endorsementsObservationsPresent.hashCode());
        final Object $imageOfBackPresent = this.imageOfBackPresent;
        result = result * 59 + (($imageOfBackPresent == null) ? 43 : $imageOfBackPresent.hashCode());
        final Object $imageOfFrontPresent = this.imageOfFrontPresent;
        result = result * 59 + (($imageOfFrontPresent == null) ? 43 : $imageOfFrontPresent.hashCode());
        final Object $issuingAuthorityPresent = this.issuingAuthorityPresent;
        result = result * 59 + (($issuingAuthorityPresent == null) ? 43 : $issuingAuthorityPresent.hashCode());
        final Object $otherPersonDetailsPresent = this.otherPersonDetailsPresent;
        result = result * 59 + (($otherPersonDetailsPresent == null) ? 43 : $otherPersonDetailsPresent.hashCode());
        final Object $taxExitRequirementsPresent = this.taxExitRequirementsPresent;
        result = result * 59 + (($taxExitRequirementsPresent == null) ? 43 : $taxExitRequirementsPresent.hashCode());
        final Object $yearOfIssue = this.yearOfIssue;
        result = result * 59 + (($yearOfIssue == null) ? 43 : $yearOfIssue.hashCode());
        final Object $personalisationTime = this.personalisationTime;
        result = result * 59 + (($personalisationTime == null) ? 43 : $personalisationTime.hashCode());
        final Object $personalizationDeviceSerialNumber = this.personalizationDeviceSerialNumber;
        result = result * 59 + (($personalizationDeviceSerialNumber == null) ? 43 : $personalizationDeviceSerialNumber.hashCode());
        final Object $tagPresenceList = this.tagPresenceList;
        // A list's hash depends on both element values and order, which matches the
        // order-sensitive comparison in equals.
        result = result * 59 + (($tagPresenceList == null) ? 43 : $tagPresenceList.hashCode());
        return result;
    }

    public void setPersonalisationTime(String personalisationTime) {
        this.personalisationTime = personalisationTime;
    }

    public void setPersonalizationDeviceSerialNumber(String personalizationDeviceSerialNumber) {
        this.personalizationDeviceSerialNumber = personalizationDeviceSerialNumber;
    }

    /**
     * Accepts a raw List and stores the same reference. The element type is not checked at this
     * point.
     */
    public void setTagPresenceList(List tagPresenceList) {
        this.tagPresenceList = tagPresenceList;
    }

    public void setTaxExitRequirementsPresent(Boolean taxExitRequirementsPresent) {
        this.taxExitRequirementsPresent = taxExitRequirementsPresent;
    }

    public void setYearOfIssue(Integer yearOfIssue) {
        this.yearOfIssue = yearOfIssue;
    }

    /**
     * Prints the fields under the ICAODG12 prefix, in an order that differs from equals. Null
     * fields appear as the text null.
     */
    @Override
    public String toString() {
        return "ICAODG12(dateOfIssuePresent=" + this.getDateOfIssuePresent() + ", endorsementsObservationsPresent=" + this.endorsementsObservationsPresent + ", imageOfBackPresent=" + this.imageOfBackPresent + ", imageOfFrontPresent=" + this.imageOfFrontPresent + ", issuingAuthorityPresent=" + this.issuingAuthorityPresent + ", otherPersonDetailsPresent=" + this.otherPersonDetailsPresent + ", personalisationTime=" + this.personalisationTime + ", personalizationDeviceSerialNumber=" + this.personalizationDeviceSerialNumber + ", tagPresenceList=" + this.tagPresenceList + ", taxExitRequirementsPresent=" + this.taxExitRequirementsPresent + ", yearOfIssue=" + this.yearOfIssue + ")";
    }
}
