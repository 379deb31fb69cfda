/*
 * Base handler for REST call outcomes. Each failure callback takes the request path relative to
 * the server URL and the HTTP status, then calls reportError with a result code, a message and a
 * Throwable. reportError forwards to showError, which finishes the attached activity with that
 * code and message if an activity was given. With the no-argument constructor the activity stays
 * null, so errors stop in showError. onSuccess and onData are empty hooks for subclasses.
 */
package com.solvenix.wrcore.restapi;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.WRResult;

public abstract class RestErrorHandler {

  /**
   * Null when the no-argument constructor is used; showError checks for it before finishing.
   */
  protected BaseActivity activity;

  public RestErrorHandler(BaseActivity activity) {
    this.activity = activity;
  }

  public RestErrorHandler() {
  }

  String getBaseUrl() {
    return RestClient.getServerURL();
  }

  /**
   * Returns the error body text, or an empty string when there is no error body or reading it
   * throws; the exception is dropped.
   */
  String readBody(retrofit2.Response response) {
    String resp = "";

    try {
      if (response.errorBody() != null) {
        resp = response.errorBody().string();
      }
    } catch (Exception ignored) {
    }

    return resp;
  }

  public void onSuccess(retrofit2.Call call, retrofit2.Response response) {
  }

  /**
   * Tell the error handler that the session token has expired
   */
  public void onSessionExpired(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    // Assumes the request URL starts with the server URL; a URL shorter than that prefix makes
    // substring throw.
    path = path.substring(getBaseUrl().length());
    int code = response.code();

    // Session expiry uses code 105 and includes the body text in the detail.
    reportError(call, 105, "Session token expired", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  public void onServerError(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();

    reportError(call, WRResult.NON_RECOVERABLE, "Server error", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  public void onLibraryOutdated(retrofit2.Call call, retrofit2.Response response) {
    // Unlike the other callbacks, this one reports no path or status, only a fixed "Unsupported
    // API" detail.
    reportError(call, WRResult.LIBRARY_OUT_OF_DATE, "Library version outdated", new Throwable("Unsupported API"));
  }

  public void onData(retrofit2.Call call, ErrorResponse data) {
  }

  public void onServerErrorCode(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  public void onServiceUnavailable(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Service unavailable", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  /**
   * Override point that sits between the callbacks and showError; the response is always passed on
   * as null.
   */
  public void reportError(retrofit2.Call call, int code, String message, Throwable throwable) {
    showError(call, null, code, message, throwable);
  }

  public void showError(retrofit2.Call call, retrofit2.Response response, int code, String message, Throwable throwable) {

    if (activity != null) {
      // The code and message are handed to ActivityResultUtil.finishWithResult for the attached
      // activity.
      ActivityResultUtil.finishWithResult(activity, code, message);
    }
  }

  public void onServiceError(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Service error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }
}
