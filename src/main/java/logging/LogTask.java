/*
 * Base AsyncTask that sends one batch of log records for the activity's session; subclasses supply
 * the log tag and the submit call. It keeps a link to its owning queue so an unsent batch can be
 * queued again and picked up by a later flush.
 */
package logging;

import retrofit2.Call;

import retrofit2.Response;

import android.os.AsyncTask;

import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.restapi.RestCallback;

import util.AppLogger;

import java.lang.ref.WeakReference;

import java.util.List;

public abstract class LogTask extends AsyncTask<List, Void, Void> {

    protected WeakReference<NfcBaseActivity> activityRef;
    private LogQueue queue;
    abstract String getTag();
    abstract void submitLogs(String sessionId, List logs, RestCallback cb);

    LogTask(NfcBaseActivity activity, LogQueue queue)
    {
        this.activityRef = new WeakReference<>(activity);
        this.queue = queue;
    }

    static LogQueue getQueue(LogTask task) { return task.queue; }

    protected Void sendLogs(List... logs) {

        final NfcBaseActivity activity = this.activityRef.get();
        if (activity == null) {
            // the screen is gone; keep the batch for the next flush
            getQueue(this).addAll(logs[0]);
            return null;
        }
        // String.valueOf turns a null session id into the text null; flush has already rejected
        // that case for the activity it was given.
        String sessionId = String.valueOf(activity.getSessionId());

        // Only logs[0] is used, which is the single copied list that LogQueue.flush passes to
        // execute.
        submitLogs(sessionId, logs[0], new RestCallback(activity) {
            @Override
            public void onSuccess(Call callback, Response response) {
                super.onSuccess(callback, response);
                AppLogger.getInstance().debug(LogTask.this.getTag(), "onResponse: mrz log sent");
            }

            @Override
            public void onUnauthorized(Call callback, Response response) {
                // Unlike onFailure, an authorization error only logs, so that batch is not queued
                // again.
                AppLogger.getInstance().error(LogTask.this.getTag(), "on401Response: authentication error when sending logs");
            }

            @Override
            public void onFailure(Call callback, Response response, String message, Throwable throwable) {
                super.onFailure(callback, response, message, throwable);
                AppLogger.getInstance().error(LogTask.this.getTag(), "onFailure: Failed sending mrz logs");
                // put the logs back so the next flush sends them again
                getQueue(LogTask.this).addAll(logs[0]);
            }
        });

        return null;
    }

    @Override
    protected Void doInBackground(List... logs) {
        return sendLogs(logs);
    }

}
