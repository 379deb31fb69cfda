/*
 * Base for the back-end clients in this package: it builds a Retrofit proxy for the interface a
 * subclass passes in, aimed at the shared service URL plus the subclass's endpoint, and runs calls
 * asynchronously with results delivered on the activity's main thread. The OkHttp client gets
 * timeouts, optional certificate pinning and an interceptor that adds platform and context
 * headers, plus stored cookies when the token store held cookies at build time. Responses are
 * routed to a RestErrorHandler by status code, and cookies from successful responses are saved
 * back to the token store. The service URL, locale and app strings are static and shared, and
 * setServiceUrl has to run before the first GetClient because the base URL is fixed when the proxy
 * is built.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import config.BuildFlags;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RestClient
{
    /**
     * Both timeouts are in seconds, applied through TimeUnit.SECONDS in buildClient.
     */
    private final int READ_TIMEOUT = 120;
    private final int CONNECTION_TIMEOUT = 120;

    private static final String CONTEXT_HEADER = "Context";
    private static final String FAILED_TEMPLATE = "RESTCall: %s - failed with code: %s";
    private static final boolean IS_FAMOCO = false;
    private static final String SUCCESS_TEMPLATE = "RESTCall: %s - succeeded with code: %s";
    /**
     * Static, so one value serves all client instances; setServiceUrl appends "v5/", and its
     * length is used to trim logged URLs.
     */
    private static String SERVICE_URL;
    private static HashMap<String, String> APP_STRINGS;
    private static String LOCALE;

    private static final String WR_CONTEXT = "1";

    private final Logger2 WRLog = Logger2.getInstance();

    protected TokenStore tokenStorage = null;

    /**
     * Passed to retrofit.create to make the proxy; its name also serves as the log tag.
     */
    private final Class<Object> restClientType;
    protected final Activity activity;

    /**
     * restClientType has to be the Retrofit interface the subclass casts GetClient's result to; a
     * mismatch shows only as a ClassCastException at that cast.
     */
    protected RestClient(Activity activity, TokenStore tokenStorage, Class restClientType)
    {
        this.activity = activity;
        this.tokenStorage = tokenStorage;
        this.restClientType = restClientType;
    }

    private retrofit2.Callback createCallback(RestErrorHandler callback)
    {
        return new retrofit2.Callback<Object>()
        {
            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected
             * exception occurred creating the request or processing the response.
             */
            @Override public void onFailure(retrofit2.Call<Object> call, Throwable t)
            {
                // Strips the service URL prefix from the request URL for logging; with the service
                // URL "<base>v5/", a call to "<base>v5/STO.svc/confirm?version=1" logs
                // "STO.svc/confirm?version=1". This relies on the request URL starting with the
                // current service URL.
                int codeStartsAt = getServerURL().length();
                String truncatedUrl = call.request().url().toString().substring(codeStartsAt);
                WRLog.info(restClientType.getName(), String.format(FAILED_TEMPLATE, truncatedUrl, t));
                // Any failure reaching here is reported as NO_INTERNET_CONNECTION whatever its
                // cause; unlike onResponse there is no isFinishing check, so the handler runs even
                // for a closing activity.
                callback.reportError(call, WRResult.NO_INTERNET_CONNECTION, "Connection lost", t);
            }

            /**
             * Invoked for a received HTTP response. Note: an HTTP response may still indicate an
             * unsuccessful status code, i.e. 404.
             */
            @Override public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response)
            {
                int codeStartsAt = getServerURL().length();
                String truncatedUrl = call.request().url().toString().substring(codeStartsAt);
                final int statusCode = response.code();
                // The success template is logged for every response, error statuses included.
                WRLog.info(restClientType.getName(), String.format(SUCCESS_TEMPLATE, truncatedUrl, statusCode));

                // Returning here drops the response entirely: no cookies are stored and no handler
                // method runs, so from the caller's view the request never completes.
                if (activity.isFinishing())
                    return;

                if (response.isSuccessful())
                {
                    // Cookies are stored before onSuccess, so a request started from onSuccess
                    // already sees them.
                    storeTokens(response);
                    callback.onSuccess(call, response);
                }
                else
                {
                    // Only the listed codes get their own handler; any other non-2xx code, such as
                    // 404 or 500, goes to onServiceError.
                    switch (statusCode)
                    {
                        // Unauthorized.
                        case 401:
                            callback.onSessionExpired(call, response);
                            break;
                        // Forbidden.
                        case 403:
                            callback.onServerError(call, response);
                            break;
                        // Code deprecated;
                        case 410:
                            callback.onLibraryOutdated(call, response);
                            break;
                        // Unprocessable entity.
                        case 422:
                            try
                            {
                                // string() reads and consumes the error body, so it can be read
                                // only once; a null error body or JSON that Gson cannot parse
                                // throws into the catch, which reports NON_RECOVERABLE instead of
                                // calling onData.
                                String errorBodyString = response.errorBody().string();
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                ErrorResponse errorResponse = gson.fromJson(errorBodyString, ErrorResponse.class);
                                callback.onData(call, errorResponse);
                            }
                            catch (Exception e)
                            {
                                callback.reportError(call, WRResult.NON_RECOVERABLE, "Service unavailable", new Throwable(String.format(FAILED_TEMPLATE, truncatedUrl, statusCode)));
                            }
                            break;
                        // Bad gateway.
                        case 502:
                            callback.onServerErrorCode(call, response);
                            break;
                        case 503:
                            callback.onServiceUnavailable(call, response);
                            break;
                        default:
                            callback.onServiceError(call, response);
                            break;
                    }
                }
            }
        };
    }

    private retrofit2.Retrofit buildClient()
    {
        CertificatePinner certificatePinner;

        // The pin is computed from the raw resource named "root" and bound to the host taken from
        // SERVICE_URL, so SERVICE_URL has to be set before the first client is built.
        if (!TextFormatUtil.isBlank("root"))
        {
            certificatePinner = new CertificatePinner.Builder()
                    .add(getHost2(), this.loadPinningCert("root")).build();
        }
        else
        {
            certificatePinner = null;
        }

        // The branch is chosen once, when GetClient first builds the proxy: if the token store
        // then holds at least one cookie, each request from this client sends the current cookies;
        // otherwise it sends only the platform and context headers for its whole lifetime, even if
        // cookies are stored later.
        if (tokenStorage != null && tokenStorage.GetToken() != null && !tokenStorage.GetToken().isEmpty())
        {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)  /* Set the connection timeout */
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);   /* Set the timeout in reading server response */

            if (certificatePinner != null)
            {
                okHttpBuilder.certificatePinner(certificatePinner);
            }

            // The interceptor reads the token store on each request, so cookies saved by
            // storeTokens after the client was built are still sent.
            okHttpBuilder.addInterceptor(chain -> addAuthHeaders(chain));

            OkHttpClient restClient = okHttpBuilder.build();

            // Base URL is service URL + endpoint + "/", for example "<service URL>STO.svc/".
            // Callbacks run on the activity's main thread, on a device and on a JVM host alike.
            String url = getServerURL() + GetEndpoint() + "/";
            return new retrofit2.Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(restClient)
                    .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(activity))
                    .build();
        }
        else
        {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

            okHttpBuilder
                    .addInterceptor(chain -> addPlatformHeaders(chain));

            if (certificatePinner != null)
            {
                okHttpBuilder.certificatePinner(certificatePinner);
            }

            OkHttpClient restClient = okHttpBuilder.build();

            String url = getServerURL() + GetEndpoint() + "/";
            return new retrofit2.Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(restClient)
                    .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(activity))
                    .build();
        }
    }

    /**
     * Returns only the host part of SERVICE_URL for pinning; a malformed URL yields an empty
     * string.
     */
    private String getHost2()
    {
        URL url = null;
        try
        {
            url = new URL(SERVICE_URL);
        }
        catch (MalformedURLException e)
        {
            return "";
        }
        return url.getHost();
    }

    public static boolean enforceHTTPS()
    {
        return BuildFlags.ENFORCE_HTTPS;
    }

    /**
     * Parses the cookies from the HTTP response headers.
     * @param responseHeaders The response headers.
     * @return A list of cookies.
     */
    private ArrayList extractCookies(Headers responseHeaders)
    {
        Map<String, List<String>> headers = responseHeaders.toMultimap();
        ArrayList cookies = new ArrayList();
        if (headers.get("Set-Cookie") != null)
        {
            for (String cookie : headers.get("Set-Cookie"))
            {
                WRLog.debug(restClientType.getName(), "Received Header: Set-Cookie");
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * Loads the pinning certificate from the specified resource.
     * @param resource The certificate resource to load.
     * @return The pin from the certificate, or empty string on failure.
     */
    private String loadPinningCert(String resource)
    {
        String pin;
        // Looks the resource up by name among the raw resources of the app's package;
        // getIdentifier returns 0 when none exists, openRawResource then throws, and the catch
        // turns that into an empty pin.
        int resourceId = activity.getResources().getIdentifier(resource, "raw", activity.getPackageName());

        try
        {
            InputStream caInputStream = activity.getResources().openRawResource(resourceId);
            Certificate ca;
            try (InputStream caInput = caInputStream)
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ca = cf.generateCertificate(caInput);
            }
            // CertificatePinner.pin gives "sha256/" plus the Base64 SHA-256 hash of the
            // certificate's public key info, the form the pinner compares against the server's
            // chain.
            pin = CertificatePinner.pin(ca);
        }
        catch (Exception ex)
        {
            WRLog.errorWithException(restClientType.getName(), "Unable to set pinning certificate", ex);
            pin = "";
        }

        return pin;
    }

    static HashMap<String, String> getAppStrings()
    {
        return APP_STRINGS;
    }

    static String getLocale()
    {
        return LOCALE;
    }

    public static String getServerURL()
    {
        return SERVICE_URL;
    }

    /**
     * Wraps a store so reads pass through but SetToken does nothing: a client given this store
     * sends the existing cookies but never replaces them with cookies from its responses. A null
     * store yields a null token, which makes buildClient choose the headers-only client.
     */
    static TokenStore getThrowawayTokenStorage(TokenStore tokenStorage)
    {
        return new TokenStore()
        {
            @Override public ArrayList GetToken()
            {
                return tokenStorage == null ? null : tokenStorage.GetToken();
            }

            @Override public void SetToken(ArrayList token) { }
        };
    }

    private Response addAuthHeaders(Interceptor.Chain chain) throws IOException
    {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();

        // Each stored cookie goes out as its own Cookie header, in stored order.
        ArrayList<String> cookies = tokenStorage.GetToken();
        for (String cookie : cookies)
        {
            requestBuilder.addHeader("Cookie", cookie);
            WRLog.debug(restClientType.getName(), "Sending Header: Cookie");
        }

        // Platform and Context are added on both interceptor paths, so the server sees them with
        // or without cookies.
        requestBuilder.addHeader("Platform", "Android");

        // Set the headers.
        if (!TextFormatUtil.isBlank(WR_CONTEXT))
        {
            requestBuilder.addHeader(CONTEXT_HEADER, WR_CONTEXT);
        }
        else
        {
            requestBuilder.addHeader(CONTEXT_HEADER, "0");
        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    private static Response addPlatformHeaders(Interceptor.Chain chain) throws IOException
    {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        requestBuilder.addHeader("Platform", "Android");
        // Set the app identifier headers.
        if (!TextFormatUtil.isBlank(WR_CONTEXT))
        {
            requestBuilder.addHeader(CONTEXT_HEADER, WR_CONTEXT);
        }
        else
        {
            requestBuilder.addHeader(CONTEXT_HEADER, "0");
        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    /**
     * Stores cookies returned in the HTTP response header.
     * @param response The HTTP response.
     */
    private void storeTokens(retrofit2.Response response)
    {
        // Without a token store, response cookies are discarded.
        if (tokenStorage != null)
        {
            Headers responseHeaders = response.headers();
            ArrayList cookies = extractCookies(responseHeaders);
            // A response without Set-Cookie keeps the stored cookies.
            if (!cookies.isEmpty())
                tokenStorage.SetToken(cookies);
        }
    }

    public static void setAppStrings(HashMap<String, String> appStrings)
    {
        APP_STRINGS = appStrings;
    }

    public static void setLocale(String locale)
    {
        LOCALE = locale;
    }

    public static void setServiceUrl(String url) {
        // The "v5/" suffix is appended as is, so url must end with a slash, e.g. "<base>/" becomes
        // "<base>/v5/"; each client reads the value when it builds its proxy, so a later change
        // affects only clients not yet built.
        RestClient.SERVICE_URL = url + "v5/";
    }

    /**
     * Cached Retrofit proxy, created on the first GetClient and reused by each later call on this
     * instance.
     */
    private Object client;

    /**
     * Executes a request.
     * @param call The request to execute.
     * @param callback The callback to be invoked when the request is complete.
     */
    protected <S> void Enqueue(retrofit2.Call<S> call, RestErrorHandler callback)
    {
        // Returns at once; the callback built here runs later on the activity's main thread
        // through the executor set in buildClient.
        call.enqueue(createCallback(callback));
    }

    /**
     * Gets a REST client endpoint.
     * @return The REST client endpoint.
     */
    protected Object GetClient()
    {
        // Builds only once; later changes to the service URL or to whether the token store holds
        // cookies do not rebuild the proxy.
        if (client == null)
        {
            retrofit2.Retrofit retrofit = buildClient();
            client = retrofit.create(restClientType);
        }
        return client;
    }

    /**
     * Gets the endpoint to the backing service.
     * @return The endpoint path.
     */
    protected abstract String GetEndpoint();

}
