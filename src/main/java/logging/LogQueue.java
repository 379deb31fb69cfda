/*
 * Lock-guarded buffer of log records that callers fill and later flush. flush checks that the
 * activity has settings and a session id, moves every buffered entry into a copy, and starts the
 * subclass's task on that copy. The buffer can be saved to JSON and restored, and tasks put
 * batches back through addAll.
 */
package logging;

import android.os.AsyncTask;

import app.ui.NfcBaseActivity;

import util.AppLogger;

import java.util.ArrayList;

import java.util.List;

public abstract class LogQueue {

    private final List entries = new ArrayList<>();

    LogQueue() {
    }

    private boolean canFlush(NfcBaseActivity activity)
    {
        if (activity == null ){
            AppLogger.getInstance().warn(this.getName(), "activity is null");
            return false;
        }

        if (activity.appSettings == null){
            AppLogger.getInstance().warn(this.getName(), "activity.State is null");
            return false;
        }

        String sessionId = activity.getSessionId();

        // null, empty and the all-zero id all count as no session, so the entries stay buffered.
        if (sessionId == null || sessionId.isEmpty() || sessionId.equals("00000000-0000-0000-0000-000000000000")) {
            AppLogger.getInstance().warn(this.getName(), "sessionId is empty");
            return false;
        }

        return true;
    }

    protected LogQueue add(Object entry)
    {
        synchronized (this.entries)
        {
            this.entries.add(entry);
        }

        return this;
    }

    public void addAll(List entries)
    {
        synchronized (this.entries)
        {
            this.entries.addAll(entries);
        }
    }

    abstract String getName();

    abstract AsyncTask createTask(NfcBaseActivity ctx);

    public String toJson()
    {
        com.google.gson.Gson serializer = new com.google.gson.Gson();
        String json;
        synchronized (this.entries) {
            json = serializer.toJson(this.entries);
        }
        return json;
    }

    public void restore(String json) {
        if (json != null && !json.isEmpty()) {
            com.google.gson.Gson serializer = new com.google.gson.Gson();
            // The raw List type gives Gson no element class, so restored entries are Gson's
            // generic maps and primitives rather than the original record types.
            List entries = (List) serializer.fromJson(json, new com.google.gson.reflect.TypeToken<List>() {}.getType());
            synchronized (this.entries) {
                // Replaces the buffer rather than appending to it; addAll locks the same list
                // again, which Java's reentrant monitors allow.
                this.entries.clear();
                this.addAll(entries);
            }
        }
    }

    public void flush(NfcBaseActivity ctx) {

        if (!canFlush(ctx))
            return;

        synchronized (this.entries) {

            if (this.entries.size() == 0)
                return;

            // Copying and then clearing under the lock means entries added while a batch is being
            // sent go into the next batch and none is sent twice.
            ArrayList<Object> clone = new ArrayList<Object>(this.entries);
            this.entries.clear();

            AsyncTask task = createTask(ctx);
            task.execute(new List[]{clone});
        }
    }

}
