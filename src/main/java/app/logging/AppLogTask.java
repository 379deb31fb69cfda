/*
 * Sends one application log entry to the server on a background thread. It can be created from a
 * BaseActivity, which it holds weakly, or from any Activity plus a TokenStore, which it holds
 * strongly. sendAppLog picks whichever activity is available, submits through AppLogApi and logs
 * success or failure. A failed entry is logged but not queued again.
 */
package app.logging;

import android.app.Activity;
import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;
import app.ui2.BaseActivity;
import com.solvenix.wrcore.restapi.AppLogApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.TokenStore;
import com.solvenix.wrcore.util.Logger2;

import java.lang.ref.WeakReference;

public class AppLogTask extends AsyncTask<AppLogApi.AppLogEntry, Integer, Void> {
    /*
     * when the Activity is destroyed the reference to it is lost as well and
     * the Garbage Collector may reclaim it some time later.
     * */
    private WeakReference activityRef;

    /**
     * A strong reference set only by the second constructor; when it is non-null, it takes
     * precedence over activityRef.
     */
    private Activity activity;
    private TokenStore apiClient;

    public AppLogTask(BaseActivity activity) {
        // The token store is read from the activity at construction, so the activity passed in
        // must be non-null.
        activityRef = new WeakReference<BaseActivity>(activity);
        this.apiClient = ((BaseActivity) activityRef.get()).getState();
    }

    public AppLogTask(Activity activity, TokenStore store) {
        this.activity = activity;
        this.apiClient = store;
    }

    /**
     * Only params[0] is submitted, so at least one entry is required and any further entries are
     * ignored.
     */
    protected Void sendAppLog(AppLogApi.AppLogEntry... params) {
        Activity activity = this.activity != null ? this.activity
                : (activityRef != null ? (Activity) activityRef.get() : null);
        if (activity != null) {
            AppLogApi.AppLogService api = new AppLogApi.AppLogService(activity, this.apiClient);

            // The error handler receives the activity only when it is a BaseActivity, and null
            // otherwise.
            api.SubmitAppLog(params[0], new RestErrorHandler(activity instanceof BaseActivity ? (BaseActivity) activity : null) {
                @Override
                public void onSuccess(Call callbackHandler, Response apiResponse) {
                    super.onSuccess(callbackHandler, apiResponse);

                    Logger2.getInstance().debug("AppLogTask", "onResponse: app log sent");

                }

                @Override
                public void showError(Call callbackHandler, Response apiResponse, int responseCode,
                                      String errorMessage, Throwable t) {
                    Logger2.getInstance().error("AppLogTask", "onFailure: Failed sending app log");
                    super.showError(callbackHandler, apiResponse, responseCode, errorMessage, t);
                }
            });
        } else {
            // With no activity available, nothing is sent and the entry is dropped.
            Logger2.getInstance().debug("AppLogTask", "doInBackground: context is null");
        }
        return null;
    }

    @Override
    protected Void doInBackground(AppLogApi.AppLogEntry... params) {

        return sendAppLog(params);
    }
}
