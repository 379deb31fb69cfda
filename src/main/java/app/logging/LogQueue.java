/*
 * A buffer of pending log entries that can be saved to JSON, restored from it, and flushed in one
 * batch to a background task. Entries come in through add or addAll. flush copies the buffer,
 * empties it and hands the copy to the task from the subclass's createTask, and the task base puts
 * the batch back on failure. Every access to the list locks on the list itself.
 */
package app.logging;

import android.os.AsyncTask;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.util.Logger2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class LogQueue {
    /**
     * A raw list whose own monitor guards every read and write; the type of entry depends on the
     * subclass.
     */
    private final List pendingLogs;

    LogQueue() {
        pendingLogs = new ArrayList();
    }

    /**
     * Flushing needs a non-null activity, a non-null state and a traveller id that is not null,
     * empty or the all-zero value. Each rejection is logged under the queue name.
     */
    private boolean isActivityValid(BaseActivity activity) {
        if (activity == null) {
            Logger2.getInstance().info(getQueueName(), "activity is null");
            return false;
        } else if (activity.getState() == null) {
            Logger2.getInstance().info(getQueueName(), "activity.getState() is null");
            return false;
        } else {
            String travellerId = activity.getTravellerId();
            if (travellerId == null || travellerId.isEmpty() || travellerId.equals("00000000-0000-0000-0000-000000000000")) {
                Logger2.getInstance().info(getQueueName(), "travellerId is empty");
                return false;
            } else {
                return true;
            }
        }
    }

    LogQueue add(Object log) {
        synchronized (pendingLogs) {
            pendingLogs.add(log);
            return this;
        }
    }

    void addAll(List logs) {
        synchronized (pendingLogs) {
            pendingLogs.addAll(logs);
        }
    }

    public String toJson() {
        Gson gson = new Gson();
        synchronized (pendingLogs) {
            return gson.toJson(pendingLogs);
        }
    }

    abstract AsyncTask createTask(BaseActivity activity);

    abstract String getQueueName();

    /**
     * Replaces the current contents with the decoded list, and null or empty text leaves the queue
     * as it is. Gson decodes into a raw List, so restored entries are generic values such as maps
     * rather than the original event classes.
     */
    public void restoreFromJson(String json) {
        if (json != null && !json.isEmpty()) {
            Gson g = new Gson();
            List entries = (List) g.fromJson(json, new TypeToken<List>() {
            }.getType());
            synchronized (pendingLogs) {
                pendingLogs.clear();
                // addAll takes the same lock again, which Java's reentrant monitors allow.
                addAll(entries);
            }
        }
    }

    /**
     * If the activity check fails, nothing is sent and the entries stay queued for a later flush.
     */
    public void flush(BaseActivity activity) {
        if (!isActivityValid(activity))
            return;

        synchronized (pendingLogs) {
            if (pendingLogs.size() != 0) {
                // The batch is copied and the buffer cleared while the lock is held, so entries
                // added during sending go into the next batch instead of being lost or sent twice.
                List logsBatch = new ArrayList(pendingLogs);
                pendingLogs.clear();
                createTask(activity).execute(new List[]{logsBatch});
            }
        }
    }
}
