/*
 * Hand-off event queue held in a static field, created on the first getInstance call and reused
 * after that; its flushes run HandOffLogTask to send the buffered events.
 */
package logging;

import android.os.AsyncTask;

import app.ui.NfcBaseActivity;

public class HandOffLogQueue extends EventLogQueue {

    private HandOffLogQueue() { }

    private static HandOffLogQueue instance;

    public static HandOffLogQueue getInstance()
    {
        if (instance == null)
            instance = new HandOffLogQueue();
        return instance;
    }

    @Override
    AsyncTask createTask(NfcBaseActivity ctx) {
        return new HandOffLogTask(ctx);
    }

    @Override
    public String getName() {
        return "HandOffLogQueue";
    }
}
