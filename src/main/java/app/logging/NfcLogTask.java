/*
 * Sends one NFC log batch through SubmitBatchNFCLogs. It is bound to NfcLogQueue, so the base
 * class can return a failed batch there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class NfcLogTask extends LogTask {

    NfcLogTask(BaseActivity activity) {
        super(activity, NfcLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "NfcLogTask";
    }

    @Override
    void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler) {
        apiClient.SubmitBatchNFCLogs(travellerId, logs, errHandler);
    }

}
