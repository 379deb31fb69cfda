/*
 * The single queue for DTC telemetry events. flush hands each batch to a DtcLogTask, which returns
 * a failed batch to this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class DtcLogQueue extends EventLogQueue {
    private static DtcLogQueue instance;

    private DtcLogQueue() {
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static DtcLogQueue getInstance() {
        if (instance == null) {
            instance = new DtcLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "DTCLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new DtcLogTask(activity);
    }
}
