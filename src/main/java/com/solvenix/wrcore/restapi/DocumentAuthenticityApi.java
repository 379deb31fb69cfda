/*
 * Declares a Retrofit POST that sends a document authenticity result for a session, together with
 * the request model types it carries and a RestClient subclass that builds and enqueues that call.
 * Submit packs the attempt number, the nested AuthenticityChecks tree (a list of checks, each with
 * its own elements) and the list of detected document types into one AuthenticityRequest. It then
 * passes the Retrofit call and the caller's handler to the inherited Enqueue.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public interface DocumentAuthenticityApi {

    class DocumentTypeInfo {
        public String documentId;
        public int pageIndex;
        public String dCountryName;
        public Integer dYear;
        public String dDescription;
        public int dFormat;
        public int dType;
        public boolean dMRZ;
        public String ICAOCode;
        public ArrayList<Integer> FDSID;
        public String name;
        public boolean isDeprecated;
    }

    class AuthenticityElement {
        public int elementType;
        public String elementTypeName;
        public int elementDiagnose;
        public String elementDiagnoseName;
        public int status;
    }

    class AuthenticityCheck {
        public int type;
        public String typeName;
        public int status;
        public List<AuthenticityElement> elements;
    }

    class AuthenticityChecks {
        public int status;
        public ArrayList<AuthenticityCheck> checks;
    }

    /**
     * attempt and documentType are package-private, so outside this package only Submit below
     * fills them; authenticity is public.
     */
    class AuthenticityRequest {
        int attempt;
        public AuthenticityChecks authenticity;

        ArrayList<DocumentTypeInfo> documentType;
    }

    /**
     * The session id becomes the whole relative path and the app version is appended as the
     * version query parameter; the reply body is read as a plain String.
     */
    @POST(value = "{id}")
    Call<String> Authenticate(@Path("id") String sessionId, @Body AuthenticityRequest request, @Query(value = "version") String appVersion);


    class DocumentAuthenticityClient extends RestClient {

        public DocumentAuthenticityClient(Activity act, TokenStore store) {
            super(act, store, DocumentAuthenticityApi.class);
        }


        @Override
        protected String GetEndpoint() {
            return "DocumentAuthenticity.svc";  // no trailing slash
        }

        public void Submit(String sessionId,
                           int attempt,
                           AuthenticityChecks authenticity,
                           ArrayList<DocumentTypeInfo> documentTypeInfos,
                           RestErrorHandler callback) {
            AuthenticityRequest request = new AuthenticityRequest();
            request.attempt = attempt;
            request.authenticity = authenticity;
            request.documentType = documentTypeInfos;

            // GetClient's result is cast to this interface, the one named in the constructor, so
            // that Authenticate can be called on it.
            Call<String> call = ((DocumentAuthenticityApi)GetClient()).Authenticate(sessionId, request, AppHelper.getAppVersion());

            Enqueue(call, callback);
        }
    }
}
