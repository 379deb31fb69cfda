/*
 * Exchanges a correlation token or a connection code for a CorrelationContext, and fetches a
 * connection code, under the Context endpoint. getUserJourneyContextAsync POSTs the token as
 * correlationId to Context/, and checkConnectionCode POSTs the code to Context/Code.
 * getConnectionCode GETs Context/Code for a CodeInfo. All three pass the session id as a query
 * parameter and go through RestClient's status dispatch.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.fenrotec.appbase.models.CodeInfo;
import com.fenrotec.appbase.models.CorrelationContext;

import app.ui.BaseAppActivity;
import util.AppLogger;
import com.solvenix.wrcore.util.AppHelper;

public interface UserJourneyApi {
    @POST(".")
    Call<CorrelationContext> getUserJourneyContext(@Body UserJourneyContextRequest request, @Query("sessionId") String sessionId);

    /**
     * URL paths are case-sensitive, so Code here and the Context endpoint are sent with capitals
     * exactly as written.
     */
    @POST("Code")
    Call<CorrelationContext> submitConnectionCode(@Body ConnectionCodeRequest request, @Query("sessionId") String sessionId);

    @GET("Code")
    Call<CodeInfo> getConnectionCode2(@Query("sessionId") String sessionId);

    class UserJourneyClient extends RestClient {
        static final String TAG = "UserJourney";

        public AppLogger WRLog = AppLogger.getInstance();

        public UserJourneyClient(BaseAppActivity currentActivity) {
            super(currentActivity, UserJourneyApi.class);
        }

        public void getUserJourneyContextAsync(String sessionId, String token, RestCallback callback) {
            UserJourneyContextRequest request = new UserJourneyContextRequest();
            request.correlationId = token;

            UserJourneyApi client = (UserJourneyApi) getClient();
            String appVersion = AppHelper.getVersionName(activity);

            enqueue(client.getUserJourneyContext(request, sessionId), callback);
        }

        public void checkConnectionCode(String sessionId, String code, RestCallback callback) {
            ConnectionCodeRequest request = new ConnectionCodeRequest();
            request.code = code;

            UserJourneyApi client = (UserJourneyApi) getClient();
            String appVersion = AppHelper.getVersionName(activity);

            enqueue(client.submitConnectionCode(request, sessionId), callback);
        }

        public void getConnectionCode(String sessionId, RestCallback callback) {
            UserJourneyApi client = (UserJourneyApi) getClient();
            String appVersion = AppHelper.getVersionName(activity);

            // Uses the same path as submitConnectionCode; only the HTTP method tells the two
            // apart.
            enqueue(client.getConnectionCode2(sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "Context";
        }
    }

    /**
     * The fields are package-private, but Gson still serialises them by reflection, so the body
     * keys are correlationId and code.
     */
    class UserJourneyContextRequest {
        String correlationId;
    }

    class ConnectionCodeRequest {
        String code;
    }
}
