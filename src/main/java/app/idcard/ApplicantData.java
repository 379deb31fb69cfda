package app.idcard;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;

import java.util.ArrayList;

/**
 * Field holder with no behaviour; errors is a raw ArrayList, so element types go unchecked.
 */
class ApplicantData {
    String firstName;
    String lastName;
    String middleName;
    String dateOfBirth;
    String documentNumber;
    VerificationDetails verificationDetails;
    VerificationSummary verificationSummary;

    boolean verified;
    DocumentAuthenticityApi.ErrorType errorType;
    ArrayList errors;
    int statusCode;

}
