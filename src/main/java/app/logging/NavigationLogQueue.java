/*
 * The single queue for navigation events. It extends LogQueue directly instead of EventLogQueue
 * and records ViewAction entries holding a view name, an action and epoch milliseconds. flush
 * hands batches to a NavigationLogTask.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;
import app.telemetry.ViewAction;

public class NavigationLogQueue extends LogQueue {
    private static NavigationLogQueue instance;

    private NavigationLogQueue() {
    }

    public static NavigationLogQueue getInstance() {
        if (instance == null) {
            instance = new NavigationLogQueue();
        }
        return instance;
    }

    @Override
    public String getQueueName() {
        return "NavigationLogQueue";
    }

    @Override
    AsyncTask createTask(BaseActivity activity) {
        return new NavigationLogTask(activity);
    }

    /**
     * Returns this queue so that calls can be chained.
     */
    public NavigationLogQueue addNavigationEvent(String viewName, String action) {
        ViewAction navEvent = new ViewAction();
        navEvent.ViewName = viewName;
        navEvent.Action = action;
        navEvent.Epoch = System.currentTimeMillis();

        super.add(navEvent);

        return this;
    }
}
