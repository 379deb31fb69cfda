/*
 * Ties LogTask to the TelemetryInfoQueue singleton and sends each batch through the client's
 * telemetry-info submission call, with token and error handler passed through unchanged.
 */
package app.logging;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TelemetryLogApi;

import java.util.List;

public class TelemetryInfoTask extends LogTask {

    TelemetryInfoTask(BaseActivity context){
        // getInstance creates the queue if nothing has yet, so this constructor works whether or
        // not the queue was used first.
        super(context, TelemetryInfoQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "TelemetryInfoTask";
    }

    @Override
    void submitToApi(String token, List batch, TelemetryLogApi.TelemetryLogClient client, RestErrorHandler errorHandler) {
        client.SubmitBatchTelemetryInfo(token, batch, errorHandler);
    }
}
