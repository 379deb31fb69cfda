package com.solvenix.wrcore.restapi;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.util.ActivityResultUtil;

/**
 * Base REST outcome handler that reports 105 for session expiry, 106 for server or service failure
 * and 110 for an outdated library.
 */
public abstract class RestErrorHandler {

  protected BaseActivity activity;

  public RestErrorHandler(BaseActivity activity) {
    this.activity = activity;
  }

  /**
   * With this constructor the activity stays null, so showError does nothing.
   */
  public RestErrorHandler() {
  }

  String getBaseUrl() {
    return RestClient.getServerURL();
  }

  /**
   * Gives "" when there is no body or reading it throws, so building an error message never fails
   * because of the body.
   */
  String readBody(aa.t_2 response) {
    String resp = "";

    try {
      if (response.d() != null) {
        resp = response.d().g();
      }
    } catch (Exception ignored) {
    }

    return resp;
  }

  public void onSuccess(aa.b_2 call, aa.t_2 response) {
  }

  /**
   * Tell the error handler that the session token has expired
   */
  public void onSessionExpired(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    // The request URL must start with the server URL; a shorter URL makes substring throw.
    path = path.substring(getBaseUrl().length());
    int code = response.b();

    reportError(call, 105, "Session token expired", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  public void onServerError(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();

    reportError(call, 106, "Server error", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  public void onLibraryOutdated(aa.b_2 call, aa.t_2 response) {
    // Unlike the other cases, the message carries no path or status code.
    reportError(call, 110, "Library version outdated", new Throwable("Unsupported API"));
  }

  public void onData(aa.b_2 call, ErrorResponse data) {
  }

  public void onServerErrorCode(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  public void onServiceUnavailable(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Service unavailable", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  public void reportError(aa.b_2 call, int code, String message, Throwable throwable) {
    // The response is always passed as null, so showError must not depend on it.
    showError(call, null, code, message, throwable);
  }

  public void showError(aa.b_2 call, aa.t_2 response, int code, String message, Throwable throwable) {

    if (activity != null) {
      // Finishes the activity with the error code as its result.
      ActivityResultUtil.finishWithResult(activity, code, message);
    }
  }

  public void onServiceError(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Service error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }
}
