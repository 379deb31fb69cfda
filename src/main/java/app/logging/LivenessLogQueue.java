/*
 * The single queue for liveness telemetry events. flush hands each batch to a LivenessLogTask,
 * which puts a failed batch back into this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class LivenessLogQueue extends EventLogQueue {
    private static LivenessLogQueue instance;

    private LivenessLogQueue() {
    }

    public static LivenessLogQueue getInstance() {
        if (instance == null) {
            instance = new LivenessLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "LivenessLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new LivenessLogTask(activity);
    }
}
