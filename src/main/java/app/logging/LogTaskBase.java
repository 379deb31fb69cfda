package app.logging;

import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;
import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sends one batch taken from a LogQueue. On failure, the batch goes back into that same queue.
 */
public abstract class LogTaskBase extends AsyncTask {
    /*
     * when the Activity is destroyed the reference to it is lost as well and
     * the Garbage Collector may reclaim it some time later.
     * */
    WeakReference activityRef;

    private LogQueue queue;

    LogTaskBase(BaseActivity activity, LogQueue queue) {
        activityRef = new WeakReference<BaseActivity>(activity);
        this.queue = queue;
    }

    abstract String getTaskName();

    abstract void submitBatch(String travellerId, List logsBatch, RestErrorHandler errHandler);

    protected Void sendBatch(final List... params) {

        BaseActivity activity = (BaseActivity) activityRef.get();
        if (activity == null) {
            // put the batch back so it is retried on the next flush
            queue.addAll(params[0]);
            return null;
        }
        // String.valueOf turns a null id into "null" rather than throwing.
        String travellerId = String.valueOf(activity.getTravellerId());
        RestErrorHandler errHandler = new RestErrorHandler(activity) {
            @Override
            public void onSuccess(Call callback, Response result) {
                super.onSuccess(callback, result);

                Logger2.getInstance().debug(getTaskName(), "onResponse: mrz log sent");
            }

            @Override
            public void showError(Call callback, Response result, int status, String errorMessage, Throwable error) {
                Logger2.getInstance().error(getTaskName(), "onFailure: Failed sending mrz logs");
                // put the batch back so it is retried on the next flush
                queue.addAll(params[0]);
                super.showError(callback, result, status, errorMessage, error);
            }
        };
        // params[0] is the single batch passed by LogQueue.flush.
        submitBatch(travellerId, params[0], errHandler);

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendBatch((List[]) params);
    }
}
