/*
 * Exposes two POST endpoints of one service: one sends an id and an email to "request", the other
 * sends the same id with a code to "check" and reads back a validity flag and an int ErrorCode.
 * SecurityCodeClient gives RestClient the interface class and the SecurityCode.svc path. Each of
 * its public methods fills a request object, takes the Retrofit proxy from GetClient and passes
 * the Call to Enqueue with the caller's RestErrorHandler. Both calls send the app version as the
 * version query parameter.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SecurityCodeService {
    @POST("request")
    Call<IdResponse> requestCode(@Body SecurityCodeRequest requestData, @Query("version") String appVersion);

    @POST("check")
    Call<SecurityCodeResponse> checkCode(@Body SecurityCodeCheckRequest requestData, @Query("version") String appVersion);

    /**
     * Neither field is checked before sending, so a null id or email goes out as given.
     */
    class SecurityCodeRequest {
        public String id;
        public String email;
    }

    class SecurityCodeCheckRequest {
        public String id;
        public String code;
    }

    class SecurityCodeResponse {
        public static final int CODE_VALID = 0;
        public static final int CODE_INVALID = 1;
        public static final int CODE_EXPIRED = 2;

        public boolean IsValid;
        public int ErrorCode;
    }

    class SecurityCodeClient extends RestClient {
        private static final String TAG = "SecurityCode";

        public SecurityCodeClient(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, SecurityCodeService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "SecurityCode.svc";
        }

        public void RequestSecurityCode(String id, String email, RestErrorHandler errorHandler) {
            SecurityCodeRequest request = new SecurityCodeRequest();
            request.id = id;
            request.email = email;

            // The cast relies on the constructor having passed SecurityCodeService.class to
            // RestClient.
            SecurityCodeService service = (SecurityCodeService) GetClient();
            Enqueue(service.requestCode(request, com.solvenix.wrcore.util.AppHelper.getAppVersion()), errorHandler);
        }

        public void CheckSecurityCode(String id, String code, RestErrorHandler errorHandler) {
            SecurityCodeCheckRequest request = new SecurityCodeCheckRequest();
            request.id = id;
            request.code = code;

            SecurityCodeService service = (SecurityCodeService) GetClient();
            Enqueue(service.checkCode(request, com.solvenix.wrcore.util.AppHelper.getAppVersion()), errorHandler);
        }
    }
}
