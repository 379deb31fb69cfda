/*
 * Holds yes/no facts about Data Group 11 content. Callers fill it through Lombok-generated
 * setters, and it is compared field by field through generated equals and hashCode. Values are
 * read back only through the hand-written toString, equality or Java serialization, since no
 * getters are declared.
 */
package mrtd.dg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class Dg11Details implements Serializable {

    private final static long serialVersionUID = 85222L;

	// Truth values of Data Group 11
    private Boolean bsnPresent;
    /**
     * Each flag is a Boolean wrapper, so a flag that was never set stays null and prints as null
     * rather than false.
     */
    private Boolean bsnIsElevenProof;
    private Boolean nationalityPresent;
    private Boolean placeOfBirthPresent;
    private Boolean genderPresent;
    private Boolean nameGBAPresent;
    private Boolean firstNameGBAExists;
    private Boolean firstNameICAOPresent;

    @Override
    public String toString() {
        // The label printed is EDLDG11, not the class name.
        return "EDLDG11(bsnPresent=" + bsnPresent + ", bsnIsElevenProof=" + bsnIsElevenProof + ", nationalityPresent="
                + nationalityPresent + ", placeOfBirthPresent=" + placeOfBirthPresent + ", genderPresent="
                + genderPresent + ", nameGBAPresent=" + nameGBAPresent + ", firstNameGBAExists=" + firstNameGBAExists
                + ", firstNameICAOPresent=" + firstNameICAOPresent + ")";
    }
}
