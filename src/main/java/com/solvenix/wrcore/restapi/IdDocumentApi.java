/*
 * Sends scanned identity-document data to the server and asks it to resolve a document type
 * descriptor. IdDocumentClient offers two entry points: VerifyIDDocument wraps a type string in
 * IdDocumentVerifyRequest and posts it to Verify, while SubmitIDDocumentAsync bundles an
 * IdDocumentScan with front and back TelemetrySession objects and posts it under the session id
 * path. The scan model carries the portrait and page images as strings plus two parallel field
 * sets, one from OCR and one from a barcode, each with an array of extra text entries.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

import app.telemetry.TelemetrySession;

public interface IdDocumentApi {

    /**
     * One extra text value with its code, used in the additionalData arrays of both the OCR and
     * the barcode data.
     */
    class IdDocumentText {
        public String idDocumentText;
        public String idDocumentCode;
    }

    class IdDocumentBarcodeData {
        public String surnameAndGivenNames;
        public String surname;
        public String givenNames;
        public String sex;
        public String age;
        public String dateOfBirth;
        public String documentNumber;
        public String dateOfIssue;
        public String dateOfExpiry;
        public String issuingStateCode;
        public String issuingStateName;
        public String addressStreet;
        public String addressCity;
        public String addressJurisdictionCode;
        public String addressPostalCode;
        public IdDocumentText[] additionalData;
    }

    class IdDocumentOcrData {
        public String surnameAndGivenNames;
        public String surname;
        public String givenNames;
        public String sex;
        public String age;
        public String dateOfBirth;
        public String documentNumber;
        public String dateOfIssue;
        public String dateOfExpiry;
        public String issuingStateCode;
        public String issuingStateName;
        public String addressStreet;
        public String addressCity;
        public String addressJurisdictionCode;
        public String addressPostalCode;
        public IdDocumentText[] additionalData;
    }

    /**
     * Both nested data objects start out non-null, so callers can assign their fields directly
     * without creating them first.
     */
    class IdDocumentScan {
        public String documentType;
        public String portraitImage;
        public String documentImageFront;
        public String documentImageRear;
        public IdDocumentOcrData idDocumentScanOCRData = new IdDocumentOcrData();
        public IdDocumentBarcodeData idDocumentScanBarcodeData = new IdDocumentBarcodeData();

    }

    /**
     * Fields are package-private and filled only by SubmitIDDocumentAsync: iddScan is the scan,
     * and the two telemetry objects describe the back and front captures.
     */
    class IdDocumentSubmitRequest {
        IdDocumentScan iddScan;
        TelemetrySession telemetryBack;
        TelemetrySession telemetryFront;
    }

    class IdDocumentVerifyRequest {
        String idDocumentTypeRegula;
    }

    /**
     * Adds an age-based liveness flag and a numeric ErrorCode to the fields inherited from
     * IdResponse.
     */
    class IdDocumentResult extends IdResponse {
        public boolean CheckLivenessForThisAge;
        public int ErrorCode;
    }

    class IdDocumentVerifyResult {
        public String DocumentTypeRegulaDescriptor;
    }

    /**
     * sessionId fills the whole relative path, and the version query parameter is appended to it.
     */
    @POST(value = "{id}")
    Call<IdDocumentResult> SubmitIdDocument(@Path("id") String sessionId, @Body IdDocumentSubmitRequest iddScan, @Query(value = "version") String appVersion);

    @POST(value = "Verify")
    Call<IdDocumentVerifyResult> Verify(@Body IdDocumentVerifyRequest response, @Query(value = "version") String appVersion);


    class IdDocumentClient extends RestClient {

        private static final String TAG = "IDDocument";

        public IdDocumentClient(Activity act, TokenStore store) {
            super(act, store, IdDocumentApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "IDDocument.svc";  // no trailing slash
        }

        public void VerifyIDDocument(String documentType, RestErrorHandler callback) {

            // The incoming type string is passed through unchanged as idDocumentTypeRegula.
            IdDocumentVerifyRequest request = new IdDocumentVerifyRequest();
            request.idDocumentTypeRegula = documentType;

            Enqueue(((IdDocumentApi) GetClient()).Verify(request, AppHelper.getAppVersion()), callback);
        }

        /**
         * Description: Submits the scanned document data together with the telemetry
         * of the front and back captures.
         *
         * @param clientContextGUID
         * @param idDocumentScanData
         * @param telemetryFront
         * @param telemetryBack
         * @param callback
         */
        public void SubmitIDDocumentAsync(String clientContextGUID,
                                          IdDocumentScan idDocumentScanData,
                                          TelemetrySession telemetryFront, TelemetrySession telemetryBack,
                                          RestErrorHandler callback) {

            // Front and back telemetry go to their own fields; nothing here checks which capture
            // each argument belongs to, so argument order at the call site decides the labels.
            IdDocumentSubmitRequest request = new IdDocumentSubmitRequest();
            request.iddScan = idDocumentScanData;
            request.telemetryFront = telemetryFront;
            request.telemetryBack = telemetryBack;
            Enqueue(((IdDocumentApi) GetClient()).SubmitIdDocument(clientContextGUID, request, AppHelper.getAppVersion()), callback);
        }

    }
}
