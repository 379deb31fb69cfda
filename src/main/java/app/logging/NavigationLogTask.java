/*
 * Sends a navigation batch through SubmitBatchNavigationLogs and builds the telemetry client
 * itself instead of going through LogTask. It is bound to NavigationLogQueue, so a failed batch is
 * put back there.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class NavigationLogTask extends LogTaskBase {

    public NavigationLogTask(BaseActivity activity) {
        super(activity, NavigationLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "NavigationLogTask";
    }

    @Override
    void submitBatch(String travellerId, List logsBatch, RestErrorHandler errHandler) {
        // The weak reference must still resolve here, and sendBatch checks this just before.
        BaseActivity activity = (BaseActivity) activityRef.get();
        TelemetryLogApi.TelemetryLogClient apiClient = new TelemetryLogApi.TelemetryLogClient(activity, activity.getState());
        apiClient.SubmitBatchNavigationLogs(travellerId, logsBatch, errHandler);
    }
}
