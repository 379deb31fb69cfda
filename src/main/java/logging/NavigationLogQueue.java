/*
 * Navigation record queue held in a static field and created on the first getInstance call.
 * addNavigation stamps each view name and action with the current epoch in milliseconds, and
 * flushes run NavigationLogTask.
 */
package logging;

import android.os.AsyncTask;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.ViewActionRecord;

public class NavigationLogQueue extends LogQueue {

    private NavigationLogQueue() { }

    private static NavigationLogQueue instance;

    public static NavigationLogQueue getInstance()
    {
        if (instance == null)
            instance = new NavigationLogQueue();
        return instance;
    }

    @Override
    AsyncTask createTask(NfcBaseActivity ctx) {
        return new NavigationLogTask(ctx);
    }

    @Override
    public String getName() {
        return "NavigationLogQueue";
    }

    public NavigationLogQueue addNavigation(String viewName, String action)
    {
        ViewActionRecord record = new ViewActionRecord();
        record.ViewName = viewName;
        record.Action = action;
        record.Epoch = System.currentTimeMillis();
        add(record);

        // Returns the queue so calls can be chained.
        return this;
    }
}
