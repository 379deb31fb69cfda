/*
 * A RestErrorHandler variant whose failure callbacks each build a Throwable from the request path
 * and HTTP status and pass it to reportError with a result code and message. Its showError is
 * empty, so nothing reaches an activity unless a subclass overrides showError or reportError.
 * Unlike the base class, onLibraryOutdated includes the path and status, and onServerError leaves
 * out the response body.
 */
package com.solvenix.wrcore.restapi;

import com.solvenix.wrcore.util.WRResult;

public abstract class DefaultRestErrorHandler extends RestErrorHandler {
  @Override
  public void onSuccess(retrofit2.Call call, retrofit2.Response response) {

    super.onSuccess(call, response);
  }

  @Override
  public void onSessionExpired(retrofit2.Call call, retrofit2.Response response) {
    // The substring removes the server URL prefix and assumes the request URL is at least as long
    // as that prefix; otherwise substring throws.
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();

    // Session expiry is reported with code 105, and the detail includes the error body text from
    // readBody.
    reportError(call, 105, "Session token expired", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  @Override
  public void onServerError(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();

    reportError(call, WRResult.NON_RECOVERABLE, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void onLibraryOutdated(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();

    reportError(call, WRResult.LIBRARY_OUT_OF_DATE, "Library version outdated", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  /**
   * Parsed error payloads are ignored here.
   */
  @Override
  public void onData(retrofit2.Call call, ErrorResponse data) {
  }

  @Override
  public void onServerErrorCode(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void onServiceUnavailable(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Service unavailable", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void reportError(retrofit2.Call call, int code, String message, Throwable throwable) {
    // The response is passed on as null, so showError never receives it through this path.
    showError(call, null, code, message, throwable);
  }

  @Override
  public void showError(retrofit2.Call call, retrofit2.Response response, int resultCode, String message, Throwable throwable) {
  }

  @Override
  public void onServiceError(retrofit2.Call call, retrofit2.Response response) {
    String path = call.request().url().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.code();
    reportError(call, WRResult.NON_RECOVERABLE, "Service error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }
}
