package app.valvono;

/**
 * The holder's details from one document, as the summary page (802) lists them.
 */
class PersonalData {
    String portraitImage;
    String biometricImage;
    String documentType;
    String documentNumber;
    String issuingState;
    String personalNumber;
    String name;
    String surname;
    String givenNames;
    String birthDate;
    String birthPlace;
    String expiryDate;
    String nationality;
    String sex;
    String height;
    String address;
    String serviceStatus;
}
