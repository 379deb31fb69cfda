/*
 * LogTask variant that builds a TelemetryClient from the weakly held activity and leaves the
 * choice of batch endpoint to subclasses through submitBatch.
 */
package logging;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.restapi.RestCallback;

import com.fenrotec.appbase.restapi.TelemetryApi;

import java.util.List;

public abstract class BatchLogTask extends LogTask {

    BatchLogTask(NfcBaseActivity activity, LogQueue queue) {
        super(activity, queue);
    }

    @Override
    void submitLogs(String sessionId, List logs, RestCallback cb) {

        NfcBaseActivity ctx = activityRef.get();

        TelemetryApi.TelemetryClient client = new TelemetryApi.TelemetryClient(ctx);

        // The callback passed on is the one sendLogs built, which puts the batch back into the
        // queue on failure.
        submitBatch(sessionId, logs, client, cb);
    }

    abstract void submitBatch(String sessionId, List logs, TelemetryApi.TelemetryClient client, RestCallback cb);
}
