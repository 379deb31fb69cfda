/*
 * The single queue for MRZ telemetry events. flush hands each batch to an MrzLogTask, which
 * returns a failed batch to this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class MrzLogQueue extends EventLogQueue {
    private static MrzLogQueue instance;

    private MrzLogQueue() {
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static MrzLogQueue getInstance() {
        if (instance == null) {
            instance = new MrzLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "MrzLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new MrzLogTask(activity);
    }
}
