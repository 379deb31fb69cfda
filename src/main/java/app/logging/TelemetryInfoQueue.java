/*
 * Keeps one lazily created TelemetryInfoQueue. When asked for a worker, it builds a
 * TelemetryInfoTask, which finds this queue again through getInstance.
 */
package app.logging;

import android.os.AsyncTask;
import app.ui2.BaseActivity;

public class TelemetryInfoQueue extends EventLogQueue {

    private TelemetryInfoQueue(){
        super();
    }

    private static TelemetryInfoQueue instance;

    public static TelemetryInfoQueue getInstance(){
        // The first call builds the instance, and every later call returns that same object.
        if(instance == null){
            instance = new TelemetryInfoQueue();
        }
        return instance;
    }

    @Override
    AsyncTask createTask(BaseActivity context) {
        return new TelemetryInfoTask(context);
    }

    @Override
    public String getQueueName() {
        return "TelemetryInfoQueue";
    }

}
