package app.valvono;

import java.util.ArrayList;
import java.util.List;

/**
 * The text fields read from one source of a scan, the document's printed text (OCR) or its
 * barcode. additionalData holds the other fields, one AdditionalField each.
 */
class OcrData {
    String documentType;
    String documentNumber;
    String personalNumber;
    String dateOfBirth;
    String dateOfExpiry;
    String dateOfIssue;
    String age;
    String issuingStateName;
    String issuingStateCode;
    String nationality;
    String surname;
    String givenNames;
    String surnameAndGivenNames;
    String sex;
    String placeOfBirth;
    String optionalData;
    String addressStreet;
    String addressCity;
    String addressJurisdictionCode;
    String addressPostalCode;
    List<AdditionalField> additionalData = new ArrayList<>();
}
