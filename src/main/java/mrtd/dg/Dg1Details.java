/*
 * Holds Data Group 1 document values: identifiers, existence flags, birth year, and issue and
 * expiry dates. Every field is boxed, so unset fields remain null. Lombok supplies setters and
 * field-wise equals and hashCode, and toString lists every field under the EDLDG1 label.
 */
package mrtd.dg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class Dg1Details implements Serializable
{

	private static final long serialVersionUID = 260002L;
	// Data Group 1 (doc data) information
	private String  chipIdentifier;
	private String  countryCode;
	private String    issuer;
	private Boolean birthPlaceExists;
	private Boolean documentNumberExists;
	private Boolean givenNamesExists;
	private Boolean lastNameExists;
	private Integer yearOfBirth;
	/**
	 * Dates are kept as plain Long values with no conversion here, so their unit depends on
	 * whatever the caller passes to the setter.
	 */
	private Long dateOfIssue;
	private Long dateOfExpiry;

	@Override
	public String toString() {
		return "EDLDG1(chipIdentifier=" + chipIdentifier + ", countryCode=" + countryCode + ", issuer=" + issuer
				+ ", birthPlaceExists=" + birthPlaceExists + ", documentNumberExists=" + documentNumberExists
				+ ", givenNamesExists=" + givenNamesExists + ", lastNameExists=" + lastNameExists + ", yearOfBirth="
				+ yearOfBirth + ", dateOfIssue=" + dateOfIssue + ", dateOfExpiry=" + dateOfExpiry + ")";
	}
}
