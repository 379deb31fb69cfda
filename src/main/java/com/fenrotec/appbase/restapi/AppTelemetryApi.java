/*
 * Sends one app log entry to the telemetry/app endpoint through the shared RestClient machinery.
 * submitAppLog stamps the entry with the device id and the current time, then enqueues the POST,
 * so the caller's LogEntry is changed in place.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.fenrotec.appbase.models.LogEntry;

import app.ui.BaseAppActivity;
import com.solvenix.wrcore.util.AppHelper;

public interface AppTelemetryApi {
    @POST(".")
    Call<Void> postAppLog(@Body LogEntry logEntry, @Query("sessionId") String sessionId);

    class AppTelemetryClient extends RestClient {
        public AppTelemetryClient(BaseAppActivity currentActivity) {
            super(currentActivity, AppTelemetryApi.class);
        }

        public void submitAppLog(String sessionId, LogEntry appLog, RestCallback callback) {
            AppTelemetryApi client = (AppTelemetryApi) getClient();
            appLog.DeviceId = AppHelper.getOrCreateUniqueId(activity);
            // Epoch is wall-clock milliseconds since 1970, taken at submission rather than when
            // the entry was built.
            appLog.Epoch = System.currentTimeMillis();

            enqueue(client.postAppLog(appLog, sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "telemetry/app";
        }
    }
}
