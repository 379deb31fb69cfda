/*
 * Declares Retrofit endpoints that post batches of telemetry entries to the server, and a client
 * that builds their request bodies. Eight endpoints take a LogBatchRequest of TelemetryEvent items
 * under a category path such as MRZ/{id}; only the Navigation endpoint takes ViewAction items.
 * TelemetryLogClient has one public method per endpoint. The eight TelemetryEvent methods pass a
 * method reference through BatchLogCall to SubmitBatchLogs, which wraps the list, adds the app
 * version and enqueues the call with the caller's error handler.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import com.solvenix.wrcore.util.AppHelper;

import app.telemetry.TelemetryEvent;
import app.telemetry.ViewAction;

import retrofit2.http.Path;

import java.util.List;

public interface TelemetryLogApi {

    /**
     * Each body holds one package-private list that TelemetryLogClient sets as given. No null
     * check is made, and an empty list is sent as a request with no entries.
     */
    class LogBatchRequest{ List<TelemetryEvent> logs;}
    class NavigationLogRequest{ List<ViewAction> logs;}

    /**
     * Retrofit fills {id} from the id argument as an encoded path segment. version becomes the
     * ?version= query parameter.
     */
    @retrofit2.http.POST("DTC/{id}")
    retrofit2.Call<IdResponse> postDtcLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("Fingerprint/{id}")
    retrofit2.Call<IdResponse> postFingerprintLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("IDD/{id}")
    retrofit2.Call<IdResponse> postIddLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("Liveness/{id}")
    retrofit2.Call<IdResponse> postLivenessLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("MRZ/{id}")
    retrofit2.Call<IdResponse> postMrzLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("NFC/{id}")
    retrofit2.Call<IdResponse> postNfcLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    /**
     * The only endpoint whose body is a NavigationLogRequest, so it does not match BatchLogCall.
     */
    @retrofit2.http.POST("Navigation/{id}")
    retrofit2.Call<IdResponse> postNavigationLogs(@Path("id") String id, @retrofit2.http.Body NavigationLogRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("Selfie/{id}")
    retrofit2.Call<IdResponse> postSelfieLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    @retrofit2.http.POST("Info/{id}")
    retrofit2.Call<IdResponse> postInfoLogs(@Path("id") String id, @retrofit2.http.Body LogBatchRequest logs, @retrofit2.http.Query("version") String version);

    /**
     * Matches the id, body, version signature of the eight LogBatchRequest endpoints, so a method
     * reference to any of them can be passed to SubmitBatchLogs.
     */
    interface BatchLogCall{ retrofit2.Call<IdResponse> call(String id, LogBatchRequest logs, String version); }

    public class TelemetryLogClient extends RestClient {
        /**
         * The token store is passed through getThrowawayTokenStorage before it reaches RestClient,
         * rather than being handed over directly.
         */
        public TelemetryLogClient(Activity activity, TokenStore tokenStorage){ super(activity, getThrowawayTokenStorage(tokenStorage), TelemetryLogApi.class);}
        private static final String TAG = "TelemetryLog";

        @Override
        protected String GetEndpoint() { return "TelemetryLog.svc"; }

        /**
         * Shared path for the eight TelemetryEvent categories. It wraps the logs, reads the app
         * version when the batch is sent, creates the Call through the supplied endpoint and
         * enqueues it with onError.
         */
        private void SubmitBatchLogs(String id, List<TelemetryEvent> logs, BatchLogCall call, RestErrorHandler onError)
        {
            final LogBatchRequest request = new LogBatchRequest();
            request.logs = logs;
            String version = AppHelper.getAppVersion();

            Enqueue(call.call(id, request, version), onError);
        }

        public void SubmitBatchTelemetryInfo(String id, List<TelemetryEvent> log, RestErrorHandler onError)
        {
            // The GetClient() receiver of a method reference is evaluated here, before
            // SubmitBatchLogs runs. The same holds in each sibling method below.
            SubmitBatchLogs(id, log, ((TelemetryLogApi) GetClient())::postInfoLogs, onError);
        }

        public void SubmitBatchDTCLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postDtcLogs, onError);
        }

        public void SubmitBatchFingerprintLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postFingerprintLogs, onError);
        }

        public void SubmitBatchIDDLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postIddLogs, onError);
        }

        public void SubmitBatchLivenessLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postLivenessLogs, onError);
        }

        public void SubmitBatchMRZLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postMrzLogs, onError);
        }

        public void SubmitBatchNFCLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postNfcLogs, onError);
        }

        public void SubmitBatchSelfieLogs(String id, List<TelemetryEvent> logs, RestErrorHandler onError)
        {
            SubmitBatchLogs(id, logs, ((TelemetryLogApi) GetClient())::postSelfieLogs, onError);
        }

        public void SubmitBatchNavigationLogs(String id, List<ViewAction> logs, RestErrorHandler onError)
        {
            // Builds the body inline instead of using SubmitBatchLogs, because this list holds
            // ViewAction items rather than TelemetryEvent. Otherwise the steps are the same.
            TelemetryLogApi api = (TelemetryLogApi) GetClient();
            final NavigationLogRequest request = new NavigationLogRequest();
            request.logs = logs;
            Enqueue(api.postNavigationLogs(id, request, AppHelper.getAppVersion()), onError);
        }
    }
}
