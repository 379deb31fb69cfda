/*
 * Submits a PIN and reads PIN status against the pin endpoint. The context string fills the {type}
 * path segment, so one client serves several PIN flows under pin/<context>.
 * validateSecurityCodeAsync POSTs the pin and yields SecurityCodeResult.pass.
 * requestSecurityCodeAsync GETs the same path and yields whether the attempt limit has been
 * reached.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.ui.BaseAppActivity;
import com.solvenix.wrcore.util.AppHelper;

public interface SecurityCodeApi {
    /**
     * Retrofit URL-encodes the context when substituting it into the path, so a value containing a
     * slash becomes one encoded segment.
     */
    @POST("{type}")
    Call<SecurityCodeResult> submitSecurityCode(@Path("type") String context, @Body SecurityCodeRequest request, @Query("sessionId") String sessionId);

    @GET("{type}")
    Call<SecurityCodeStatus> getSecurityCodeStatus(@Path("type") String context, @Query("sessionId") String sessionId);

    class SecurityCodeClient extends RestClient {
        static final String TAG = "SecurityCode";

        public SecurityCodeClient(BaseAppActivity currentActivity) {
            super(currentActivity, SecurityCodeApi.class);
        }

        public void validateSecurityCodeAsync(String context, String sessionId, String pin, RestCallback callback) {
            SecurityCodeRequest request = new SecurityCodeRequest();
            // The pin travels in the JSON body, not in the URL.
            request.pin = pin;

            SecurityCodeApi client = (SecurityCodeApi) getClient();
            String appVersion = AppHelper.getVersionName(activity);

            enqueue(client.submitSecurityCode(context, request, sessionId), callback);
        }

        public void requestSecurityCodeAsync(String context, String sessionId, RestCallback callback) {
            SecurityCodeApi client = (SecurityCodeApi) getClient();

            enqueue(client.getSecurityCodeStatus(context, sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "pin";
        }
    }

    class SecurityCodeRequest {
        public String pin;
    }

    class SecurityCodeResult {
        public boolean pass;
    }

    class SecurityCodeStatus {
        public boolean maxAttemptsReached;
    }
}
