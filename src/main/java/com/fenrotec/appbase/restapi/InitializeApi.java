/*
 * Runs the start-up exchange with the init endpoint. startInitializeAsync issues a parameterless
 * GET whose InitializeConfigResponse carries a token, a nonce, a session id and attestation
 * settings. completeInitializeAsync POSTs an attestation token, a nonce and a device telemetry
 * snapshot, with the app version and session id as query parameters. It gets back whether the app
 * is allowed, plus resources, configurations, a token or a failure.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.fenrotec.appbase.models.ConfigItem;

import java.util.List;

import app.ui.BaseAppActivity;
import util.AppLogger;
import com.solvenix.wrcore.util.AppHelper;
import app.telemetry.DeviceTelemetry;

public interface InitializeApi {
    @POST(".")
    Call<InitializeResponse> initialize(@Body InitializeRequest request, @Query("appVersion") String appVersion, @Query("sessionid") String sessionId);

    /**
     * Both calls share the init base path; this GET sends no body and no session id.
     */
    @GET(".")
    Call<InitializeConfigResponse> getInitialization();

    class InitializeClient extends RestClient {
        static final String TAG = "Initialize";

        public AppLogger WRLog = AppLogger.getInstance();

        public InitializeClient(BaseAppActivity currentActivity) {
            super(currentActivity, InitializeApi.class);
        }

        public void completeInitializeAsync(String token, String sessionId, String attestationNonce, RestCallback callback) {
            InitializeRequest request = new InitializeRequest();
            request.attestation = token;
            request.nonce = attestationNonce;
            // Device details are gathered from the activity at call time, so each request carries
            // a fresh snapshot.
            request.device = DeviceTelemetry.CreateDeviceTelemetry(activity);

            InitializeApi client = (InitializeApi) getClient();
            String appVersion = AppHelper.getVersionName(activity);

            enqueue(client.initialize(request, appVersion, sessionId), callback);
        }

        public void startInitializeAsync(RestCallback callback) {
            InitializeApi client = (InitializeApi) getClient();

            enqueue(client.getInitialization(), callback);
        }

        @Override
        protected String getEndpoint() {
            return "init";
        }
    }

    class InitializeConfigResponse {
        public String token;
        public List<ConfigItem> attestationConfigurations;
        public String nonce;
        public String sessionId;
    }

    class InitializeResponse {
        public boolean allowed;
        public List<ConfigItem> resources;
        public List<ConfigItem> configurations;
        public String token;
        public InitializeFailure failure;
    }

    class InitializeFailure {
        public String message;
        public int type;
    }

    /**
     * device holds what DeviceTelemetry.CreateDeviceTelemetry returns, and it is serialised as part
     * of the body.
     */
    class InitializeRequest {
        public String nonce;
        public String attestation;
        public DeviceTelemetry device;
    }
}
