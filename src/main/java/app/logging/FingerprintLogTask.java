/*
 * Submits a fingerprint log batch through SubmitBatchFingerprintLogs. The constructor ties the
 * task to the FingerprintLogQueue singleton, which gets the batch back when sending fails.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class FingerprintLogTask extends LogTask {

    FingerprintLogTask(BaseActivity activity) {
        super(activity, FingerprintLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "FingerprintLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchFingerprintLogs(travellerId, logs, errHandler);
    }
}
