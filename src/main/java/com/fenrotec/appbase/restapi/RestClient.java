/*
 * Shared base for the Retrofit clients. Each subclass names a service interface and a relative
 * endpoint, then calls enqueue with a Call built from getClient(). Static state set through setup
 * and setToken (server URL, pinning certificate resource names, restart target class, bearer
 * token) is read by every instance. setup has to run before the first getClient call, because the
 * base URL is built from the server URL. getClient lazily builds one OkHttp/Retrofit pair per
 * instance, with 120-second timeouts, optional certificate pinning and a header interceptor.
 * enqueue wraps the caller's RestCallback in a Retrofit Callback that logs each outcome and
 * dispatches by HTTP status.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;

import okhttp3.logging.HttpLoggingInterceptor;
import app.ui.BaseAppActivity;
import app.ui.Dialogs;
import app.ui.StringResIds;
import util.AppLogger;
import util.ErrorHandler;
import com.solvenix.wrcore.util.AppHelper;
import util.Navigator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RestClient {
    /**
     * Raw resource names of the certificates to pin; null or empty means the client is built
     * without a pinner.
     */
    static private ArrayList<String> PINNING_CERT_RES_LIST;
    private static String SERVICE_URL;
    private final static String SUCCESS_TEMPLATE = "RESTCall: %s - succeeded with code: %s";
    private final static String FAILED_TEMPLATE = "RESTCall: %s - failed with code: %s";
    /**
     * Static, so a token applies to requests from every client instance, including ones already
     * built, because the interceptor reads it on each request.
     */
    private static String authToken;
    private static Class<?> RESET_APPLICATION_CLASS;
    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    protected final BaseAppActivity activity;
    private final Class<Object> restClientType;
    private final int READ_TIMEOUT = 120;
    private final int CONNECTION_TIMEOUT = 120;
    private final AppLogger WRLog = AppLogger.getInstance();
    /**
     * Retrofit proxy for restClientType, created on the first getClient call and reused for the
     * rest of this instance's life.
     */
    private Object client;

    protected RestClient(BaseAppActivity currentActivity, Class restClientType) {
        activity = currentActivity;
        this.restClientType = restClientType;
    }

    public static void setToken(String token) {
        authToken = token;
    }

    public static void setup(String[] pinningCertResList, String serviceUrl, Class<?> resetApplicationClass) {
        // pinningCertResList must not be null, since Arrays.asList on a null array throws here.
        PINNING_CERT_RES_LIST = new ArrayList<>(Arrays.asList(pinningCertResList));
        SERVICE_URL = serviceUrl;
        RESET_APPLICATION_CLASS = resetApplicationClass;
    }

    public static String getServerURL() {
        return SERVICE_URL;
    }

    static Class<?> getResetApplicationClass() {
        return RESET_APPLICATION_CLASS;
    }

    protected abstract String getEndpoint();

    protected <S> void enqueue(Call<S> call, RestCallback<S> callback) {
        // The wrapped callback runs on the main thread, because buildRetrofit sets the activity's
        // main executor as the callback executor, so handlers can show dialogs directly.
        Callback<S> finalCallback = createCallback(callback);
        call.enqueue(finalCallback);
    }

    private <S> Callback<S> createCallback(final RestCallback<S> callback) {
        return new Callback<S>() {
            @Override
            public void onFailure(Call<S> call, Throwable t) {
                String url = call.request().url().toString();
                // Relative path for the log line, found by removing the server URL prefix.
                String endpoint = url.substring(getServerURL().length());
                WRLog.debug(restClientType.getName(), String.format(FAILED_TEMPLATE, endpoint, t));

                Dialogs.showHtmlDialog(activity,
                        activity.getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionPrimaryButton.toString(), activity.getString(StringResIds.buttonOk)),
                        "",
                        activity.getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionTitle.toString(), activity.getString(StringResIds.noInternetConnectionTitle)),
                        activity.getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionBody.toString(), activity.getString(StringResIds.noInternetConnectionBody)), null, null);
                // Transport failures, where no response arrived at all, show the no-connection
                // dialog. They then pass a null Response and a fixed title to the caller's
                // onFailure.
                callback.onFailure(call, null, "You've lost your connection", t);
            }

            @Override
            public void onResponse(Call<S> call, retrofit2.Response<S> response) {
                String url = call.request().url().toString();
                String endpoint = url.substring(getServerURL().length());
                int code = response.code();
                // This same log line is written for any status, before dispatch.
                WRLog.debug(restClientType.getName(), String.format(SUCCESS_TEMPLATE, endpoint, code));

                if (response.isSuccessful()) {
                    callback.onSuccess(call, response);
                } else {
                    // Dispatch by status: 400 with a parsable body goes to onValidationError and
                    // 401 to onUnauthorized. 500 and 501 receive the parsed body, or null. Any
                    // other non-2xx code, such as 403 or 404, goes to onUnexpectedStatus.
                    switch (response.code()) {
                        case 400:
                            // An OkHttp error body can be read only once, so each branch parses it
                            // at most one time.
                            ErrorResponse error = parseAppError(response.errorBody());
                            if (error != null) {
                                callback.onValidationError(call, response, error);
                            } else {
                                // No parsable error body: show the generic service error
                                String message = activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorContent.toString());
                                // Pressing the button restarts the app; onFailure still follows so
                                // the caller learns of the failure.
                                Dialogs.showSpannedDialog(activity,
                                        activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorPrimaryButton.toString()),
                                        "",
                                        activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString()),
                                        ErrorHandler.fromHtml(message),
                                        (dialog, which) -> Navigator.restartApp(activity, activity, getResetApplicationClass()), null);

                                callback.onFailure(call, response,
                                        activity.getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString()),
                                        new Throwable(String.format(FAILED_TEMPLATE, endpoint, code)));
                            }
                            break;
                        case 401:
                            callback.onUnauthorized(call, response);
                            break;
                        case 500:
                            ErrorResponse serverError = parseAppError(response.errorBody());
                            callback.onServerError(call, response, serverError);
                            break;
                        case 501:
                            ErrorResponse notImplErr = parseAppError(response.errorBody());
                            callback.onNotImplemented(call, response, notImplErr);
                            break;
                        default:
                            callback.onUnexpectedStatus(call, response);
                            break;
                    }
                }
            }
        };
    }

    protected Object getClient() {
        if (client == null) {
            Retrofit retrofit = buildRetrofit();
            client = retrofit.create(restClientType);
        }
        return client;
    }

    private Retrofit buildRetrofit() {
        Retrofit retrofit;
        CertificatePinner certificatePinner = null;

        // Each listed certificate adds one pin for the service host, so several certificates give
        // several accepted pins for the same host.
        if (PINNING_CERT_RES_LIST != null && !PINNING_CERT_RES_LIST.isEmpty()) {
            CertificatePinner.Builder builder = new CertificatePinner.Builder();
            for (String resName : PINNING_CERT_RES_LIST) {
                String publicKey = loadPinningCertificate(resName);
                builder.add(getServiceHost(), publicKey);
            }
            certificatePinner = builder.build();
        }

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        if (certificatePinner != null) {
            okHttpBuilder.certificatePinner(certificatePinner);
        }

        // The interceptor is attached on every client whether or not a token exists yet; it
        // decides per request.
        okHttpBuilder.addInterceptor(chain -> addAuthHeaders(chain));

        OkHttpClient client = okHttpBuilder.build();
        // The trailing slash matters because Retrofit resolves relative paths against it. With
        // endpoint "session", "complete" gives base URL + session/complete, while "." targets base
        // URL + session/ itself.
        String baseUrl = getServerURL() + getEndpoint() + "/";

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(activity))
                .client(client)
                .build();

        return retrofit;
    }

    private String loadPinningCertificate(String resName) {
        // Looks the resource up by name in res/raw. getIdentifier returns 0 when no such resource
        // exists, and openRawResource then throws, which lands in the catch.
        int identifier = activity.getResources().getIdentifier(resName, "raw", activity.getPackageName());

        try (InputStream certIn = activity.getResources().openRawResource(identifier)) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate ca = factory.generateCertificate(certIn);
            // CertificatePinner.pin produces the sha256/ hash of the certificate's public key, the
            // form that builder.add expects.
            return CertificatePinner.pin(ca);
        } catch (Exception e) {
            WRLog.error(restClientType.getName(), "Unable to set pinning certificate", e);
            return "";
        }
    }

    private ErrorResponse parseAppError(ResponseBody errorBody) {
        try {
            // string() consumes the body. A body that is not JSON, a null body or an IO error
            // makes this return null, and Gson also returns null for an empty body.
            String content = errorBody.string();
            Gson gson = new Gson();
            return gson.fromJson(content, ErrorResponse.class);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Takes only the host part of the service URL, without scheme, port or path, and uses it as
     * the pin pattern.
     */
    private String getServiceHost() {
        try {
            URL uri = new URL(SERVICE_URL);
            return uri.getHost();
        } catch (MalformedURLException ignore) {
        }
        return "";
    }

    // Adds the auth and client headers once a token has been set
    private Response addAuthHeaders(Interceptor.Chain chain) throws IOException {
        Request.Builder newBuilder = chain.request().newBuilder();

        // An empty string counts as no token, so setToken("") stops these headers from being added
        // to later requests.
        if (authToken != null && !authToken.isEmpty()) {
            newBuilder.addHeader("Authorization", "Bearer " + authToken);
            newBuilder.addHeader("App-Version", AppHelper.getVersionName(activity));
            newBuilder.addHeader("Client-Platform", "Android");
        }
        Request request = newBuilder.build();
        return chain.proceed(request);
    }
}
