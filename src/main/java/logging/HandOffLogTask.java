/*
 * Sends a flushed batch of hand-off events through the batch hand-off endpoint. It is tied to the
 * HandOffLogQueue singleton, so undelivered batches go back to that queue.
 */
package logging;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.restapi.RestCallback;

import com.fenrotec.appbase.restapi.TelemetryApi;

import java.util.List;

public class HandOffLogTask extends BatchLogTask {

    HandOffLogTask(NfcBaseActivity ctx) {
        super(ctx, HandOffLogQueue.getInstance());
    }

    @Override
    String getTag() {
        return "HandOffLogTask";
    }

    @Override
    void submitBatch(String sessionId, List logs, TelemetryApi.TelemetryClient client, RestCallback cb) {
        client.submitBatchHandOffLogs(sessionId, logs, cb);
    }
}
