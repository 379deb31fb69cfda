/*
 * Sends one liveness log batch through SubmitBatchLivenessLogs. It is tied to LivenessLogQueue, so
 * the base class can return a batch that fails to send there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class LivenessLogTask extends LogTask {

    LivenessLogTask(BaseActivity activity) {
        super(activity, LivenessLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "LivenessLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchLivenessLogs(travellerId, logs, errHandler);
    }
}
