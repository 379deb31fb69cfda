/*
 * Posts a document's type, issuer, nationality, number and culture code to the document endpoint
 * and hands a DocumentValidationResult to the callback. validateDocumentAsync copies its arguments
 * into a DocumentValidationRequest, then enqueues the call with the session id as a query
 * parameter. The Gson converter that RestClient installs turns the request's public field names
 * into the JSON keys.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import app.ui.BaseAppActivity;

public interface DocumentApi {
    @POST(".")
    Call<DocumentValidationResult> validateDocument(@Body DocumentValidationRequest request, @Query("sessionId") String sessionId);

    class DocumentClient extends RestClient {
        public DocumentClient(BaseAppActivity currentActivity) {
            super(currentActivity, DocumentApi.class);
        }

        /**
         * The parameter names differ from the request fields: documentType fills documentCode,
         * issuerCode fills issuerIcao and nationality fills nationalityIcao.
         */
        public void validateDocumentAsync(String sessionId, String documentType, String issuerCode, String nationality,
                                          String docNumber, int culture, RestCallback callback) {
            DocumentValidationRequest request = new DocumentValidationRequest();
            request.documentCode = documentType;
            request.issuerIcao = issuerCode;
            request.nationalityIcao = nationality;
            request.documentNumber = docNumber;
            request.culture = culture;

            DocumentApi client = (DocumentApi) getClient();

            enqueue(client.validateDocument(request, sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "document";
        }
    }

    class DocumentValidationRequest {
        public String documentCode;
        public String issuerIcao;
        public String nationalityIcao;
        public String documentNumber;
        public int culture;
    }

    class DocumentValidationResult {
        public boolean passed;
        public boolean isHKSAR;
        public String eligibleDocuments;
    }
}
