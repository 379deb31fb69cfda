/*
 * Sends one MRZ log batch through SubmitBatchMRZLogs. It is bound to MrzLogQueue, so the base
 * class can return a failed batch there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

class MrzLogTask extends LogTask {

    MrzLogTask(BaseActivity activity) {
        super(activity, MrzLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "MrzLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchMRZLogs(travellerId, logs, errHandler);
    }
}
