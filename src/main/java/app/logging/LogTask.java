/*
 * The task base for the event-log kinds. It builds a TelemetryLogClient from the weakly held
 * activity and its state, and each subclass only chooses which batch endpoint submitToApi calls.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

abstract class LogTask extends LogTaskBase {

    LogTask(BaseActivity activity, LogQueue queue) {
        super(activity, queue);
    }

    abstract void submitToApi(String travellerId, List logs, TelemetryLogApi.TelemetryLogClient apiClient, RestErrorHandler errHandler);

    @Override
    void submitBatch(String travellerId, List logsBatch, RestErrorHandler errHandler) {
        // Relies on sendBatch having found the activity non-null just before this call.
        BaseActivity activity = (BaseActivity) activityRef.get();
        submitToApi(travellerId, logsBatch, new TelemetryLogApi.TelemetryLogClient(activity, activity.getState()), errHandler);
    }
}
