package edl;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The licence holder's and the licence's details from DG1 of a driving licence chip. Dates read
 * ddMMyyyy.
 */
@Getter
@AllArgsConstructor
public class DocumentInfo {
    private final String issuingCountry;
    private final String lastName;
    private final String givenNames;
    private final String dateOfBirth;
    private final String placeOfBirth;
    private final String dateOfIssue;
    private final String dateOfExpiry;
    private final String issuingAuthority;
    private final String documentNumber;
}
