/*
 * Holds one capture's results: type strings, images, OCR and barcode readings, the verified flag,
 * authenticity checks, capture duration and extra fields, all read during submission.
 */
package app.valvono;

import java.util.ArrayList;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.AuthenticityChecks;

class ScanData {
    String documentType;
    String portraitImage;
    String documentImageFront;
    String documentImageRear;
    String regulaDocumentType;
    String dateOfBirth;

    OcrData ocrData;
    OcrData barcodeData;

    boolean verified;
    AuthenticityChecks regulaResult;
    int captureDuration;
    ArrayList additionalFields;
}
