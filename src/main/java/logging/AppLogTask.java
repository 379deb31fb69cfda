/*
 * Background AsyncTask that sends one app log entry to the telemetry service for the current
 * session. It holds its activity weakly so a closed screen is not kept alive. doInBackground hands
 * off to sendAppLog, which builds a client from the activity and submits the entry with a callback
 * that only logs the outcome.
 */
package logging;

import retrofit2.Call;

import retrofit2.Response;

import android.os.AsyncTask;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.LogEntry;

import com.fenrotec.appbase.restapi.AppTelemetryApi;

import com.fenrotec.appbase.restapi.RestCallback;

import java.lang.ref.WeakReference;

import util.AppLogger;

public class AppLogTask extends AsyncTask<LogEntry, Void, Void> {

    private final WeakReference<NfcBaseActivity> activityRef;

    public AppLogTask(NfcBaseActivity ctx)
    {
        this.activityRef = new WeakReference<>(ctx);
    }

    protected Void sendAppLog(LogEntry... logs) {

        NfcBaseActivity activity = this.activityRef.get();

        // If the activity has been collected, the entry is dropped and not retried.
        if (activity == null) {
            AppLogger.getInstance().debug("AppLogTask", "doInBackground: context is null");
            return null;
        }

        AppTelemetryApi.AppTelemetryClient client = new AppTelemetryApi.AppTelemetryClient(activity);

        // Only logs[0] is submitted, so callers must pass at least one entry, and any further
        // entries are ignored.
        client.submitAppLog(activity.appSettings.sessionId, logs[0], new RestCallback(activity) {

            @Override
            public void onSuccess(Call callback, Response response) {
                super.onSuccess(callback, response);
                AppLogger.getInstance().debug("AppLogTask", "onResponse: app log sent");
            }

            @Override
            public void onUnauthorized(Call callback, Response response) {
                AppLogger.getInstance().error("AppLogTask", "on401Response: authentication error when sending app log");
            }

            @Override
            public void onFailure(Call callback, Response response, String message, Throwable throwable) {
                super.onFailure(callback, response, message, throwable);
                AppLogger.getInstance().error("AppLogTask", "onFailure: Failed sending app log");
            }
        });

        return null;
    }

    @Override
    protected Void doInBackground(LogEntry... logEntries) {
        return sendAppLog(logEntries);
    }
}
