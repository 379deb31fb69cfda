/*
 * The single queue for IDD telemetry events. flush hands each batch to an IddLogTask, which
 * returns a failed batch to this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class IddLogQueue extends EventLogQueue {
    private static IddLogQueue instance;

    private IddLogQueue() {
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static IddLogQueue getInstance() {
        if (instance == null) {
            instance = new IddLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "IddLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new IddLogTask(activity);
    }
}
