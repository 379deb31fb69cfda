/*
 * Posts one selfie photo to a URL path built from the user context token, and reads back an
 * IdResponse that also carries a SelfiePhoto string. The photo goes as base64 text along with an
 * int camera-side value and capture telemetry. SelfieClient gives RestClient the Selfie.svc path
 * and the interface class. SubmitSelfie builds the request and passes the Call, with the app
 * version, to Enqueue.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import app.telemetry.TelemetrySession;

public interface SelfieService {
    /**
     * Retrofit URL-encodes the token when it fills {id}, so the token need not be path-safe
     * itself.
     */
    @POST("{id}")
    Call<SelfieResponse> uploadSelfie(@Path("id") String userContextToken, @Body SelfieRequest requestData, @Query("version") String appVersion);

    class SelfieRequest {
        String base64Photo;
        int cameraFrontBack;
        TelemetrySession telemetry;
    }

    class SelfieResponse extends IdResponse {
        public String SelfiePhoto;
    }

    class SelfieClient extends RestClient {
        private static final String TAG = "Selfie";

        @Override
        protected String GetEndpoint() {
            return "Selfie.svc";
        }

        public SelfieClient(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, SelfieService.class);
        }

        public void SubmitSelfie(String userContextToken, String base64Photo, int cameraFrontBack, TelemetrySession telemetry, RestErrorHandler callback) {

            SelfieRequest request = new SelfieRequest();
            request.base64Photo = base64Photo;
            request.cameraFrontBack = cameraFrontBack;
            request.telemetry = telemetry;

            SelfieService service = (SelfieService) this.GetClient();

            Enqueue(service.uploadSelfie(userContextToken, request, com.solvenix.wrcore.util.AppHelper.getAppVersion()), callback);
        }
    }
}
