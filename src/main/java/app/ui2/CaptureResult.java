/*
 * Mutable holder whose public fields the capture code fills in and other code reads directly.
 * Nothing here checks the fields, so null strings and zero ints just mean not set.
 */
package app.ui2;

/**
 * The fields read from one document capture (MRZ, DTC or document scan). BaseFragment.buildFieldMap
 * hands them to the host's eligibility check.
 */
public class CaptureResult {

    public enum PortraitValidation {
        NotApplicable, ExtractionFailed, ExtractionSucceeded, ValidationFailed, ValidationSucceeeded
    }

    public String mrz;
    public String documentCode;
    public String documentType;
    public String documentNumber;
    public String issuingState;
    public String surname;
    public String givenNames;
    public String gender;
    public String sex;
    public String nationality;
    public String dateOfBirth;
    public String dateOfExpiry;
    /**
     * Starts at NotApplicable, so a capture that never dealt with a portrait reports that instead
     * of null.
     */
    public PortraitValidation portraitValidation = PortraitValidation.NotApplicable;
    public String firstName;
    public String lastName;
    public String middleName;
    /**
     * Per-field status codes. This class does not interpret them, and they are 0 until set.
     */
    public int documentCodeStatus;
    public int documentTypeStatus;
    public int issuingStateStatus;
    public int surnameStatus;
    public int mrzStatus;
    /**
     * Images are held as strings, not as bitmaps.
     */
    public String documentImage;
    public String backImage;
    public String portraitImage;
    public int imageQuality;
    public int authAttempts;
    public com.solvenix.wrcore.restapi.DocumentAuthenticityApi.AuthenticityChecks authenticity;
    public java.util.ArrayList<com.solvenix.wrcore.restapi.DocumentAuthenticityApi.DocumentTypeInfo> documentTypes;
    public String optionalDataLine, personalData1, personalData2, personalData3;
    public int dateOfBirthCheckDigit, dateOfExpiryCheckDigit;
}
