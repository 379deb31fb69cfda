/*
 * Sends a flushed batch of navigation records to the batch navigation endpoint, using a
 * TelemetryClient built from the weakly held activity. Its queue is the NavigationLogQueue
 * singleton, where failed batches return.
 */
package logging;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.restapi.RestCallback;

import com.fenrotec.appbase.restapi.TelemetryApi;

import java.util.List;

public class NavigationLogTask extends LogTask {

    public NavigationLogTask(NfcBaseActivity activity) {
        super(activity, NavigationLogQueue.getInstance());
    }

    @Override
    String getTag() {
        return "NavigationLogTask";
    }

    @Override
    void submitLogs(String sessionId, List logs, RestCallback cb) {

        NfcBaseActivity ctx = activityRef.get();

        TelemetryApi.TelemetryClient client = new TelemetryApi.TelemetryClient(ctx);

        client.submitBatchNavigationLogs( sessionId, logs, cb);
    }

}
