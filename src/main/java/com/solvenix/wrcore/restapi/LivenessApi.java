/*
 * Declares the Retrofit calls for the liveness service and a client that wraps them. Each
 * LivenessService method passes the caller's clientContext as the {id} path segment, adds the app
 * version from AppHelper as the version query, and queues the call through RestClient's Enqueue
 * with the caller's error handler. SubmitLiveness copies a caller-facing LivenessSubmission into
 * the nested LivenessData of the request body.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;

import app.telemetry.TelemetrySession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

public interface LivenessApi {

    /**
     * For example, a clientContext of abc with version 3 becomes abc?version=3 relative to the
     * base URL.
     */
    @POST("{id}")
    Call<IdResponse> submitLiveness(@Path("id") String path, @Body LivenessRequest livenessData, @Query("version") String appVersion);

    /**
     * The reply is typed Object, so callers get no structured fields back from an invalidation.
     */
    @POST("Invalidate/{id}")
    Call<Object> invalidateToken(@Path("id") String path, @Body  InvalidateRequest request, @Query("version") String version);

    @GET("{id}")
    Call<TokenResponse> getToken(@Path("id") String path, @Query("version") String appVersion);

    class LivenessService extends RestClient {
        static final String TAG = "Liveness";

        public LivenessService(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, LivenessApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Liveness.svc";
        }

        /**
         * Sends no body; the reply is read as a TokenResponse holding the user name and both
         * tokens.
         */
        public void GetToken(String clientContext, RestErrorHandler errorHandler) {
            Enqueue(((LivenessApi) GetClient()).getToken(clientContext, AppHelper.getAppVersion()), errorHandler);
        }

        public void InvalidateToken(String clientContext, String token, RestErrorHandler errorHandler) {
            InvalidateRequest request = new InvalidateRequest();
            request.token = token;
            Enqueue(((LivenessApi) GetClient()).invalidateToken(clientContext, request, AppHelper.getAppVersion()), errorHandler);
        }

        /**
         * livenessSubmission must be non-null. Its enrolToken is sent under the name token, and
         * noLiveness and telemetry sit beside the liveness block rather than inside it.
         */
        public void SubmitLiveness(String clientContext, LivenessSubmission livenessSubmission, boolean noLiveness, TelemetrySession telemetry, RestErrorHandler errorHandler) {
            LivenessRequest request = new LivenessRequest();
            request.liveness.result = livenessSubmission.result;
            request.liveness.userName = livenessSubmission.userName;
            request.liveness.token = livenessSubmission.enrolToken;
            request.liveness.verifyToken = livenessSubmission.verifyToken;
            request.liveness.errorMessage = livenessSubmission.errorMessage;

            request.noLiveness = noLiveness;
            request.telemetry = telemetry;

            Enqueue(((LivenessApi) GetClient()).submitLiveness(clientContext, request, AppHelper.getAppVersion()), errorHandler);
        }
    }

    class InvalidateRequest {
        String token;
    }

    class TokenResponse extends IdResponse {
        public String UserName;
        public String Token;
        public String VerifyToken;
    }

    class LivenessSubmission {
        public String result;
        public String userName;
        public String errorMessage;
        public String enrolToken;
        public String verifyToken;
    }

    /**
     * The request body; the nested liveness block is created by the constructor.
     */
    class LivenessRequest {
        boolean noLiveness;
        LivenessData liveness;
        TelemetrySession telemetry;

        /**
         * Creating the nested block here lets SubmitLiveness assign its fields directly without a
         * null check.
         */
        LivenessRequest() {
            liveness = new LivenessData();
        }
    }

    class LivenessData {
        String result;
        String userName;
        String token;
        String errorMessage;
        String verifyToken;
    }
}
