/*
 * Sends one DTC log batch through the telemetry client's DTC endpoint. It is bound to DtcLogQueue,
 * so the base class can return a failed batch there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class DtcLogTask extends LogTask {

    DtcLogTask(BaseActivity activity) {
        super(activity, DtcLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "DTCLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchDTCLogs(travellerId, logs, errHandler);
    }
}
