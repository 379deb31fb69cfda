/*
 * Holds the fields for one applicant's identity document: names, birth date, number, address and
 * barcode data, authenticity results, candidate document types, and links between front and back
 * sides.
 */
package app.idcard;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;

import java.util.ArrayList;

/**
 * Field holder with no behaviour.
 */
class ApplicantData {
    String firstName;
    String lastName;
    String middleName;
    String dateOfBirth;
    String documentNumber;
    OcrData address;
    BarcodeData document;

    boolean isBarcode;
    DocumentAuthenticityApi.AuthenticityChecks authenticity;
    ArrayList<DocumentAuthenticityApi.DocumentTypeInfo> documentTypes;
    int authAttempts;
    boolean isBackSide;
    ApplicantData frontSide;
    ApplicantData backSide;
    String id;

}
