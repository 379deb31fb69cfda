/*
 * The single queue for NFC telemetry events. flush hands each batch to an NfcLogTask, which
 * returns a failed batch to this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;

public class NfcLogQueue extends EventLogQueue {
    private static NfcLogQueue instance;

    private NfcLogQueue() {
    }

    public static NfcLogQueue getInstance() {
        if (instance == null) {
            instance = new NfcLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "NfcLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new NfcLogTask(activity);
    }
}
