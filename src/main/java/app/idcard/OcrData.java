/*
 * Holds the text read from one ID document capture as package-private strings. Fields without a
 * named slot go into extraFields as KeyValue entries. isEmpty tells whether the capture gave
 * anything that identifies the holder.
 */
package app.idcard;

import java.util.ArrayList;
import java.util.List;

/**
 * The text fields that one ID document capture read from the document (OCR) or its barcode.
 */
class OcrData {
    String documentCode;
    String documentNumber;
    String issueDate;
    String expiryDate;
    String birthDate;
    String surname;
    String givenNames;
    String surnameAndGivenNames;
    String fullName;
    String nationality;
    String sex;
    String age;
    String issuingState;
    String issuingStateName;
    String personalNumber;
    String line1;
    String line2;
    String line3;
    String line4;
    String addressLine1;
    String addressLine2;
    String addressLine3;
    String postcode;
    String addressText;
    String addressStreet;
    String addressCity;
    String addressJurisdictionCode;
    String addressPostalCode;
    List<KeyValue> extraFields = new ArrayList<>();

    boolean isEmpty() {
        // Only the document number, the two name fields and the extra fields count. A capture with
        // just dates, an address or MRZ lines is still empty.
        return documentNumber == null && surname == null && givenNames == null && extraFields.isEmpty();
    }
}
