/*
 * Base class for the per-request handlers that RestClient's dispatcher calls. Each hook maps one
 * outcome: success, 401, 500, 501, 400 with a parsed body, other statuses, or transport failure.
 * Subclasses override only the hooks they need. The default hooks show dialogs whose texts come
 * from the app config, falling back to string resources, and some offer to restart the app or
 * finish the activity. The server-error and unexpected-status hooks also forward to onFailure with
 * a title and a Throwable naming the endpoint and status code, so an override of onFailure sees
 * those cases too.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.Response;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;

import app.ui.BaseAppActivity;
import app.ui.Dialogs;
import app.ui.StringResIds;
import util.ErrorHandler;
import util.Navigator;

public abstract class RestCallback<T> {
    protected BaseAppActivity activity;

    public RestCallback(BaseAppActivity currentActivity) {
        activity = currentActivity;
    }

    /**
     * Empty by default, so without an override a 2xx response is dropped without any effect.
     */
    public void onSuccess(Call<T> call, Response<T> response) {
    }

    public void onUnauthorized(Call<T> call, Response<T> response) {
        showAuthExpiredDialog();
    }

    /**
     * The error argument is not read here, and the service error dialog has no click listener,
     * unlike the one shown by onUnexpectedStatus.
     */
    public void onServerError(Call<T> call, Response<T> response, ErrorResponse error) {
        showServiceErrorDialog();

        String url = call.request().url().toString();
        // Strips the configured server URL prefix to leave the relative path. For example, with
        // base URL B, a request to B + "pin/login" gives pin/login. The request URL has to start
        // with that base.
        String endpoint = url.substring(getBaseUrl().length());
        onFailure(call, response,
                activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString(),
                        activity.getString(StringResIds.serviceErrorTitle)),
                new Throwable(String.format("RESTCall: %s - failed with code: %s", endpoint, response.code())));
    }

    public void onNotImplemented(Call<T> call, Response<T> response, ErrorResponse error) {
        // Uses the server's message when the 501 body parsed, otherwise the generic error string;
        // pressing the button finishes the activity.
        String message = (error != null) ? error.message : activity.getString(StringResIds.genericError);
        Dialogs.showDialog(activity,
                activity.getString(StringResIds.buttonOk),
                "",
                message,
                (dialog, which) -> onExitClicked(dialog, which), null);
    }

    public void onValidationError(Call<T> call, Response<T> response, ErrorResponse errorResponse) {
    }

    public void onFailure(Call<T> call, Response<T> response, String title, Throwable error) {
    }

    public void onUnexpectedStatus(Call<T> call, Response<T> response) {
        String url = call.request().url().toString();
        String endpoint = url.substring(getBaseUrl().length());

        final Spanned message = Html.fromHtml(activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorContent.toString(), activity.getGenericErrorMessage())
                .replaceAll("\\\\n", "<br/>"));

        Dialogs.showSpannedDialog(activity, activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorPrimaryButton.toString(), activity.getString(StringResIds.buttonOk)), "", activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString(), activity.getString(StringResIds.serviceErrorTitle)),
                message, (dialog, which) -> onServiceErrorResetClicked(dialog, which), null);

        onFailure(call, response,
                activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString(),
                        activity.getString(StringResIds.serviceErrorTitle)),
                new Throwable(String.format("RESTCall: %s - failed with code: %s", endpoint, response.code())));
    }

    private String getBaseUrl() {
        return RestClient.getServerURL();
    }

    private void showAuthExpiredDialog() {
        Dialogs.showHtmlDialog(activity,
                activity.getAppConfig().getStringByKey(ErrorMessageKey.authTokenExpiredPrimaryButton.toString(), activity.getString(StringResIds.buttonOk)),
                "",
                activity.getAppConfig().getStringByKey(ErrorMessageKey.authTokenExpiredTitle.toString(),
                        activity.getString(StringResIds.authTokenExpiredTitle)),
                activity.getAppConfig().getStringByKey(ErrorMessageKey.authTokenExpiredBody.toString(),
                        activity.getString(StringResIds.authTokenExpiredBody)),
                (dialog, which) -> onAuthExpiredResetClicked(dialog, which), null);
    }

    private void showServiceErrorDialog() {
        String message = activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorContent.toString());
        Dialogs.showSpannedDialog(activity,
                activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorPrimaryButton.toString()),
                "",
                activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString()),
                ErrorHandler.fromHtml(message), null, null);
    }

    private void onAuthExpiredResetClicked(DialogInterface dialog, int which) {
        // Both reset handlers restart the app at the class registered through RestClient.setup.
        Navigator.restartApp(activity, activity, RestClient.getResetApplicationClass());
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        activity.finish();
    }

    private void onServiceErrorResetClicked(DialogInterface dialog, int which) {
        Navigator.restartApp(activity, activity, RestClient.getResetApplicationClass());
    }
}
