/*
 * The single queue for fingerprint telemetry events. flush starts a FingerprintLogTask with the
 * pending batch, and that task puts a failed batch back into this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class FingerprintLogQueue extends EventLogQueue {
    private static FingerprintLogQueue instance;

    private FingerprintLogQueue() {
    }

    public static FingerprintLogQueue getInstance() {
        if (instance == null) {
            instance = new FingerprintLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "FingerprintLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new FingerprintLogTask(activity);
    }
}
