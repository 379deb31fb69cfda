package com.solvenix.wrcore.restapi;

/**
 * Same codes as the base class, but showError is empty, so reported errors finish nothing unless a
 * subclass overrides showError.
 */
public abstract class DefaultRestErrorHandler extends RestErrorHandler {
  @Override
  public void onSuccess(aa.b_2 call, aa.t_2 response) {

    super.onSuccess(call, response);
  }

  @Override
  public void onSessionExpired(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();

    reportError(call, 105, "Session token expired", new Throwable(String.format("RESTCall: %s - failed with status code: %s, response: %s", path, code, readBody(response))));
  }

  @Override
  public void onServerError(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();

    // Unlike the base class, the response body is left out of the message.
    reportError(call, 106, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void onLibraryOutdated(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();

    // Unlike the base class, this adds the request path and status code to the message.
    reportError(call, 110, "Library version outdated", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void onData(aa.b_2 call, ErrorResponse data) {
  }

  @Override
  public void onServerErrorCode(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Server error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void onServiceUnavailable(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Service unavailable", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }

  @Override
  public void reportError(aa.b_2 call, int code, String message, Throwable throwable) {
    showError(call, null, code, message, throwable);
  }

  @Override
  public void showError(aa.b_2 call, aa.t_2 response, int resultCode, String message, Throwable throwable) {
  }

  @Override
  public void onServiceError(aa.b_2 call, aa.t_2 response) {
    String path = call.j().j().toString();
    path = path.substring(getBaseUrl().length());
    int code = response.b();
    reportError(call, 106, "Service error", new Throwable(String.format("RESTCall: %s - failed with code: %s", path, code)));
  }
}
