/*
 * Specialises LogTask for selfie logs. It binds the task to the shared SelfieLogQueue instance,
 * names itself, and hands each batch to the client's selfie-log submission call.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class SelfieLogTask extends LogTask {

    SelfieLogTask(BaseActivity context){
        super(context, SelfieLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "SelfieLogTask";
    }

    @Override
    void submitToApi(String token, List batch, TelemetryLogApi.TelemetryLogClient client, RestErrorHandler errorHandler) {
        // Token, batch and error handler pass through unchanged. Only the client method differs
        // from TelemetryInfoTask.
        client.SubmitBatchSelfieLogs(token, batch, errorHandler);
    }
}
