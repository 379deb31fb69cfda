/*
 * The single queue for selfie telemetry events. flush hands each pending batch to a SelfieLogTask
 * created for the given activity.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class SelfieLogQueue extends EventLogQueue {
    private static SelfieLogQueue instance;

    private SelfieLogQueue() {
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static SelfieLogQueue getInstance() {
        if (instance == null) {
            instance = new SelfieLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "SelfieLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new SelfieLogTask(activity);
    }
}
