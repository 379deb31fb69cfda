/*
 * Sends one IDD log batch through SubmitBatchIDDLogs. It is bound to IddLogQueue, so the base
 * class can return a failed batch there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

class IddLogTask extends LogTask {

    IddLogTask(BaseActivity activity) {
        super(activity, IddLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "IddLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchIDDLogs(travellerId, logs, errHandler);
    }
}
