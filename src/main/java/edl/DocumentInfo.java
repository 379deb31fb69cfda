package edl;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The licence holder's and the licence's details from DG1 of a driving licence chip. The dates of
 * issue and expiry read ddMMyyyy; the date of birth is null when the chip's cannot be read.
 */
@Getter
@AllArgsConstructor
public class DocumentInfo {
    private final String issuingCountry;
    private final String lastName;
    private final String givenNames;
    private final Date dateOfBirth;
    private final String placeOfBirth;
    private final String dateOfIssue;
    private final String dateOfExpiry;
    private final String issuingAuthority;
    private final String documentNumber;
}
