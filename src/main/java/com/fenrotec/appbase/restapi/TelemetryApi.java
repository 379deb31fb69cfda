/*
 * Uploads batches of telemetry records under the telemetry endpoint. View actions go to
 * telemetry/navigation and event records to telemetry/handOff, each list serialised as one JSON
 * array body with the session id as a query parameter. Both methods reuse the instance's lazily
 * built client, and both responses are Void, so results surface only through status dispatch.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.fenrotec.appbase.models.EventRecord;
import com.fenrotec.appbase.models.ViewActionRecord;

import java.util.List;

import app.ui.BaseAppActivity;

public interface TelemetryApi {
    @POST("navigation")
    Call<Void> postNavigationLogs(@Body List<ViewActionRecord> logs, @Query("sessionId") String sessionId);

    @POST("handOff")
    Call<Void> postHandOffLogs(@Body List<EventRecord> logs, @Query("sessionId") String sessionId);

    class TelemetryClient extends RestClient {
        static final String TAG = "Telemetry";

        public TelemetryClient(BaseAppActivity currentActivity) {
            super(currentActivity, TelemetryApi.class);
        }

        public void submitBatchNavigationLogs(String sessionId, List<ViewActionRecord> logs, RestCallback callback) {
            TelemetryApi client = (TelemetryApi) getClient();

            enqueue(client.postNavigationLogs(logs, sessionId), callback);
        }

        public void submitBatchHandOffLogs(String sessionId, List<EventRecord> records, RestCallback callback) {
            TelemetryApi client = (TelemetryApi) getClient();

            // An empty list is still sent, as a body of [].
            enqueue(client.postHandOffLogs(records, sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "telemetry";
        }
    }
}
