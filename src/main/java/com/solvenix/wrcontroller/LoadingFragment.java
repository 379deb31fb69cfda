/*
 * Runs the app's startup sequence behind a loading screen, chaining asynchronous REST calls so
 * that each success handler starts the next step. On resume it checks network quality and Google
 * Play services, then initializes device integrity to get a traveller id, then calls the
 * initialize endpoint. The outcome of that call is posted as a ConnectionSettings event and
 * received back by onCheckAppVersion. From there it fetches application config, applies the
 * screenshot policy, loads localized strings, images and theme, reads the install referrer on
 * first launch, and loads the user journey context before calling startFlow. State such as
 * traveller id, correlation id and locale lives on the main activity, which every step reads and
 * writes.
 */
package com.solvenix.wrcontroller;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;

import res.Ids;
import res.Layouts;

import app.session.ConnectionSettings;
import app.session.InstanceHolder;
import app.telemetry.DeviceTelemetry;
import app.ui2.BaseActivity;
import app.ui2.DialogHelper;
import app.ui2.StringIds;

import com.solvenix.wrcore.restapi.ApplicationConfigApi.ApplicationConfigClient;
import com.solvenix.wrcore.restapi.ApplicationConfigApi.ApplicationSettings;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.InitializeApi.AttestationConfig;
import com.solvenix.wrcore.restapi.InitializeApi.InitializeResponse;
import com.solvenix.wrcore.restapi.InitializeApi.InitializeService;
import com.solvenix.wrcore.restapi.ResourceService.ResourceClient;
import com.solvenix.wrcore.restapi.ResourceService.ResourceEntry;
import com.solvenix.wrcore.restapi.ResourceService.ResourceImage;
import com.solvenix.wrcore.restapi.ResourceService.UiResources;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.UserJourneyApi.CultureItem;
import com.solvenix.wrcore.restapi.UserJourneyApi.UserJourneyClient;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.PreferenceMgr;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Full-screen fragment whose only UI work is tinting. Failure paths either end the activity
 * through ActivityResultUtil.finishWithResult with a WRResult code or fall through to the
 * RestErrorHandler base behavior.
 */
public class LoadingFragment extends FullScreenFragment {

    /**
     * Assigned by newInstance rather than read from the arguments bundle, and used in
     * onViewCreated, so they must be set before the view is created; tintColor colors the spinner
     * and backgroundColor the layout.
     */
    int backgroundColor;
    int tintColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ProgressBar progressBar = view.findViewById(Ids.progress_bar);
        ConstraintLayout layout = view.findViewById(Ids.loading_layout);
        // The indeterminate drawable may be absent, so the color filter is applied only when it
        // exists; SRC_IN keeps the drawable's shape but replaces its color with tintColor.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // Also tints the determinate progress so either mode of the bar shows the same color.
        progressBar.setProgressTintList(ColorStateList.valueOf(tintColor));
        layout.setBackgroundColor(backgroundColor);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the chain on each resume; checkNetworkPerformance returns false only when there
        // is no connection, and in that case the activity is already being finished.
        getMainActivity().reportLevel3("AppLoading", "Loading page entered");

        if (checkNetworkPerformance()) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(getMainActivity());
            // Any status other than SUCCESS finishes the activity as an insecure device instead of
            // continuing.
            if (status == ConnectionResult.SUCCESS) {
                initializeDeviceIntegrity(1);
            } else {
                // out of date
                logger.println(Log.WARN, "LoadingFragment", "Google play services out of date");
                ActivityResultUtil.finishWithResult(getMainActivity(), WRResult.INSECURE_DEVICE, "Device security checks failed");
            }
        }
    }

    /**
     * First REST step. On success it stores the traveller id from the AttestationConfig body and
     * moves on to checkAppVersion. On either failure callback it posts a ConnectionSettings with
     * no settings and false, which onCheckAppVersion passes to checkServiceStatus. The retryCount
     * argument is not read here.
     */
    private void initializeDeviceIntegrity(int retryCount) {
        getMainActivity().reportLevel3("AppLoading", "InitializeDeviceIntegrity");

        InitializeService service = new InitializeService(getMainActivity(), getMainActivity().getState());

        service.InitilizeDeviceIntegrityAsync(AppHelper.getAppVersion(),
                new RestErrorHandler(getMainActivity()) {
                    @Override
                    public void onSuccess(Call callback, Response response) {
                        logger.info("LoadingFragment", "onResponse: Got Device Integrity Init result");
                        super.onSuccess(callback, response);
                        // The traveller id must be stored before checkAppVersion runs, because
                        // that step sends getTravellerId2 along with the correlation id.
                        getMainActivity().setTravellerId(((AttestationConfig) response.body()).Id);
                        getMainActivity().reportLevel3("AppLoading", "on200Response: InitializeDeviceIntegrity");
                        checkAppVersion();
                    }

                    @Override
                    public void reportError(Call callback, int statusCode, String message, Throwable cause) {
                        logger.info("LoadingFragment", "onFailure: Failed to get InitializeDeviceIntegrityAsync result, API is unavailable");
                        ConnectionSettings serviceStatus = new ConnectionSettings(null, false);
                        InstanceHolder.getInstance().post(serviceStatus);
                        super.reportError(callback, statusCode, message, cause);
                    }

                    // Unlike reportError, this override does not call the super implementation, so
                    // only the failure event is posted.
                    @Override
                    public void onServiceError(Call callback, Response response) {
                        logger.info("LoadingFragment", "onFailure: Failed to get InitializeDeviceIntegrityAsync result, API is unavailable");
                        ConnectionSettings serviceStatus = new ConnectionSettings(null, false);
                        InstanceHolder.getInstance().post(serviceStatus);
                    }
                });
    }

    /**
     * Second step. A success posts a ConnectionSettings built from the InitializeResponse with
     * true, so the next step runs in onCheckAppVersion when the event arrives, not directly from
     * this handler.
     */
    private void checkAppVersion() {
        getMainActivity().reportLevel3("AppLoading", "CheckAppVersion: Entered");

        InitializeService service = new InitializeService(getMainActivity(), getMainActivity().getState());

        service.InitializeAsync(AppHelper.getAppVersion(),
                getMainActivity().getTravellerId2(),
                getMainActivity().getCorrelationId(),
                new RestErrorHandler(getMainActivity()) {
                    @Override
                    public void onSuccess(Call callback, Response response) {
                        logger.info("LoadingFragment", "onResponse: Got Init result");
                        super.onSuccess(callback, response);

                        // Save Journey Name
                        getMainActivity().setJourneyName(((InitializeResponse) response.body()).Id);

                        getMainActivity().reportLevel3("AppLoading", "CheckAppVersion: on200Response");
                        ConnectionSettings serviceStatus = new ConnectionSettings((InitializeResponse) response.body(), true);
                        InstanceHolder.getInstance().post(serviceStatus);
                    }

                    @Override
                    public void onData(Call callback, ErrorResponse errorResponse) {
                        super.onData(callback, errorResponse);
                        logger.debug("LoadingFragment", "on422Response: InitializeAsync returned 422");

                        int errorCode;
                        String errorMessage;

                        if (errorResponse.Errors.get(0).Code == -1) {
                            errorCode = WRResult.CONTEXT_ERROR;
                            errorMessage = "Client context doesn't exist";
                        } else {
                            errorCode = WRResult.NON_RECOVERABLE;
                            errorMessage = "Service unavailable";
                        }

                        // Both ids are cleared before finishing, so a later start does not reuse
                        // the rejected correlation and traveller ids.
                        getMainActivity().clearCorrelationId();
                        getMainActivity().clearTravellerId();

                        ActivityResultUtil.finishWithResult(getMainActivity(), errorCode, errorMessage);
                    }

                    @Override
                    public void showError(Call callback, Response response, int statusCode, String message, Throwable cause) {
                        logger.info("LoadingFragment", "onFailure: Failed to get InitializeAsync result, API is unavailable");
                        ConnectionSettings serviceStatus = new ConnectionSettings(null, false);
                        InstanceHolder.getInstance().post(serviceStatus);
                        super.showError(callback, response, statusCode, message, cause);
                    }
                });
    }

    /**
     * Maps the telemetry result. A result of 1 (slow) shows a dialog but returns true, so loading
     * continues behind it. A result of 2 (none) finishes with NO_INTERNET_CONNECTION and returns
     * false. Any other value returns true.
     */
    private boolean checkNetworkPerformance() {
        int networkCheckResult = DeviceTelemetry.hasPoorNetworkPerformance(getMainActivity());
        if (1 == networkCheckResult) {
            logger.println(Log.WARN, "LoadingFragment", "Slow network");
            DialogHelper.showHtmlDialog(getMainActivity(), getMainActivity().getLocalizedString(StringIds.slowNetworkTitle), null, getMainActivity().getLocalizedString(StringIds.slowNetworkMessage), getMainActivity().getLocalizedString(StringIds.slowNetworkButton), null, null);
            return true;
        } else if (2 == networkCheckResult) {
            logger.println(Log.WARN, "LoadingFragment", "No network connection");
            ActivityResultUtil.finishWithResult(getMainActivity(), WRResult.NO_INTERNET_CONNECTION, "Connection lost");
            return false;
        }

        return true;
    }

    /**
     * Only page goes into the arguments bundle; the two colors are assigned directly to fields.
     */
    static LoadingFragment newInstance(int page, int backgroundColor, int tintColor) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        fragment.backgroundColor = backgroundColor;
        fragment.tintColor = tintColor;
        return fragment;
    }

    /**
     * Receives both the success and failure ConnectionSettings posted by the first two steps. Only
     * when checkServiceStatus accepts the status are the settings stored as userInfo and the
     * config fetched; otherwise this handler does nothing further.
     */
    @Subscribe
    public void onCheckAppVersion(ConnectionSettings serviceStatus) {
        logger.info("LoadingFragment", "onCheckAppVersion: onCheckAppVersion received");

        if (getMainActivity().checkServiceStatus(serviceStatus, getMainActivity().getState(), getMainActivity().getApplication().getPackageName())) {
            getMainActivity().getState().userInfo = serviceStatus.getSettings();

            fetchAppConfig();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so ConnectionSettings events reach
        // onCheckAppVersion only while the fragment is started.
        InstanceHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.info("LoadingFragment", "onStop: Fragment stopped");

        InstanceHolder.getInstance().unregister(this);
    }

    /**
     * Requests application config with the traveller and correlation ids. The success path
     * continues in applyAppConfig, while failures only log and defer to the base handler.
     */
    private void fetchAppConfig() {
        final String appConfigClass = "LoadingFragment";

        BaseActivity act = getMainActivity();
        final String finalTravellerId = getMainActivity().getTravellerId2();
        String correlationId = getMainActivity().getCorrelationId();

        ApplicationConfigClient client = new ApplicationConfigClient(act, act.getState());

        client.GetApplicationConfigAsync(finalTravellerId, correlationId, new RestErrorHandler(act) {
            @Override
            public void onSuccess(Call callback, Response response) {
                super.onSuccess(callback, response);

                applyAppConfig((ApplicationSettings) response.body());
            }

            @Override
            public void reportError(Call callback, int statusCode, String message, Throwable cause) {
                logger.info(appConfigClass, "onFailure");
                super.reportError(callback, statusCode, message, cause);
            }
        });
    }


    private void applyAppConfig(ApplicationSettings result) {
        logger.info("LoadingFragment", "onGetConfigSuccess");

        MainActivity act = getMainActivity();
        // The config is stored on the activity before the window flag is chosen from the session's
        // deviceInfo.ShareScreenMode.
        act.setAppConfig(result);

        if (!act.getState().deviceInfo.ShareScreenMode) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // Prevent screenshots and app preview in recent apps panel
        } else {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE); // Allow screenshots
        }

        loadResources();
    }

    /**
     * Normalizes the stored locale to one of the two supported resource locales before requesting
     * resources. For example, "fr-FR" splits to "fr" and becomes "fr-CA", "de-DE" or "en-US"
     * become "en-CA", and "en-CA" or "fr-CA" pass unchanged. The resource manager switches locale
     * before the request is sent.
     */
    private void loadResources() {
        String correctedLocale = getLocale(getMainActivity());
        boolean isValidCa = correctedLocale.equals("en-CA") || correctedLocale.equals("fr-CA");
        // if locale is not valid past the language, change the locale to CA
        if (!isValidCa) {
            String[] locRegion = correctedLocale.split("-");
            if (locRegion[0].equals("fr"))
                correctedLocale = "fr-CA";
            else
                correctedLocale = "en-CA";
        }

        getMainActivity().getResourceManager().changeLocale(correctedLocale);
        ResourceClient client = new ResourceClient(getMainActivity(), getMainActivity().getState());

        client.GetResources(correctedLocale, new RestErrorHandler(getMainActivity()) {
            @Override
            public void onSuccess(Call callback, Response response) {
                logger.info("LoadingFragment", "on200Response");
                super.onSuccess(callback, response);

                assert response.body() != null;

                // Each text entry becomes a replacement keyed by ResourceCode, and each image
                // becomes an image source keyed by ResourceImageCode; setRemoteStrings is flagged
                // only after both lists are loaded.
                for (ResourceEntry entry : ((UiResources) response.body()).Resources) {
                    getMainActivity().getResourceManager().addTextReplacement(entry.ResourceCode, entry.ResourceValue);
                    logger.println(Log.DEBUG, "LoadingFragment", "Strings received, size: " + ((UiResources) response.body()).Resources.size());
                }

                for (ResourceImage imageResource : ((UiResources) response.body()).ResourceImages) {
                    getMainActivity().getResourceManager().addImageSource(imageResource.ResourceImageCode, imageResource.Image);
                    logger.println(Log.DEBUG, "LoadingFragment", "Images received, size: " + ((UiResources) response.body()).ResourceImages.size());
                }
                getMainActivity().setRemoteStrings(true);

                Gson gson = new Gson();
                // UITheme arrives as a JSON string and is parsed with Gson into
                // ResourceManager.UITheme before the action bar and window are restyled.
                getMainActivity().getResourceManager().applyTheme(gson.fromJson(((UiResources) response.body()).UITheme, ResourceManager.UITheme.class));
                getMainActivity().getResourceManager().styleActionBar(getMainActivity().getSupportActionBar());
                getMainActivity().getResourceManager().styleWindow(getMainActivity().getWindow());

                // Hands the loaded text replacements to the REST client as its app strings.
                com.solvenix.wrcore.restapi.RestClient.setAppStrings(getMainActivity().getResourceManager().getTextReplacements());

                // If first time run, check for referrer
                PreferenceMgr preferenceMgr = new PreferenceMgr(getMainActivity().getApplicationContext());

                // The first-launch flag is cleared before the referrer check, so the referrer
                // lookup is attempted on one launch only, whatever its outcome; later launches go
                // straight to the journey context.
                if (preferenceMgr.isFirstTimeLaunch()) {
                    preferenceMgr.setFirstTimeLaunch(false);
                    checkInstallReferrer();
                } else {
                    loadUserJourneyContext();
                }
            }

            @Override
            public void onData(Call callback, ErrorResponse errorResponse) {
                logger.info("LoadingFragment", "on422Response");
                super.onData(callback, errorResponse);
            }

            @Override
            public void reportError(Call callback, int statusCode, String message, Throwable cause) {
                logger.info("LoadingFragment", "onFailure");
                super.reportError(callback, statusCode, message, cause);
            }
        });
    }

    /**
     * Connects to the Play install referrer service. Every setup result, including codes not
     * listed in the switch, reaches the loadUserJourneyContext call after the switch, so the flow
     * continues even when no referrer is read. A disconnect only logs.
     */
    private void checkInstallReferrer() {
        final InstallReferrerClient referrerClient;
        referrerClient = InstallReferrerClient.newBuilder(getMainActivity()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            // A referrer that passes processInstallReferrer becomes the
                            // correlation id, which decides the branch taken later in
                            // loadUserJourneyContext.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            processInstallReferrer(response);

                            // After using the API, close the connection...
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            logger.errorWithException("LoadingFragment", "Install referrer service connected but exception is thrown when parsing referrer", e);
                        }

                        break;
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        getMainActivity().reportLevel1("GoogleReferrer", "Google referrer feature not supported");
                        logger.warn("LoadingFragment", "Install referrer not supported");
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        getMainActivity().reportLevel1("GoogleReferrer", "Google referrer service unavailable");
                        logger.error("LoadingFragment", "Install referrer service unavailable");
                        break;
                }

                loadUserJourneyContext();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                logger.info("LoadingFragment", "Install referrer service disconnected");
            }
        });
    }

    /**
     * Accepts the referrer only if it is 1 to 64 ASCII letters, digits or hyphens. For example,
     * "abc-123" is stored as the correlation id, while "a=b&c=d" fails the pattern and is reported
     * instead.
     */
    private void processInstallReferrer(ReferrerDetails response) {
        String referrerUrl = response.getInstallReferrer();

        Pattern pattern = Pattern.compile("^[a-zA-Z0-9-]{1,64}$");

        if (referrerUrl != null && !referrerUrl.isEmpty() && pattern.matcher(referrerUrl).matches()) {
            getMainActivity().setCorrelationId(referrerUrl);
        } else {
            getMainActivity().reportLevel1("GoogleReferrer", "onInstallRefererConnected called but referrer empty");
        }
    }

    /**
     * Without a correlation id the flow starts at once. With one, it requests the user journey
     * context: on success it applies the result, picks a culture and then starts the flow, and on
     * an error-data response it passes the first error code to handleContextError.
     */
    private void loadUserJourneyContext() {
        final String userJourneyClass = "LoadingFragment";

        IdvSession state = getMainActivity().getState();
        final String correlationId = getMainActivity().getCorrelationId();
        final String travellerId = getMainActivity().getTravellerId2();

        if (TextFormatUtil.isBlank(correlationId)) {
            logger.println(Log.DEBUG, userJourneyClass, "correlationId is empty, bypass this and ready the app");

            // In this branch journey context and culture selection are skipped, so the locale
            // stays the CA locale chosen in loadResources.
            getMainActivity().startFlow();
        } else {
            logger.info(userJourneyClass, "getUserJourneyContext: correlationId is " + correlationId);

            int TimeZoneOffset = state.deviceInfo.TermsOfService.Version;
            state.journeyState.firstName = "u*******1@mail.example";
            state.journeyState.middleName = "00*******00";

            UserJourneyClient client = new UserJourneyClient(getMainActivity(), getMainActivity().getState());
            client.GetUserJourneyContextAsync(
                    getMainActivity().getTravellerId(),
                    TimeZoneOffset,
                    travellerId,
                    correlationId,
                    getLocale(getMainActivity()),
                    new RestErrorHandler(getMainActivity()) {
                        @Override
                        public void onSuccess(Call callback, Response response) {
                            logger.info(userJourneyClass, "onResponse");
                            super.onSuccess(callback, response);

                            // selectCulture reads state.config.Cultures only after
                            // applyContextResult has run on the response.
                            applyContextResult(activity, travellerId, response);

                            selectCulture();

                            getMainActivity().startFlow();
                        }

                        @Override
                        public void onData(Call callback, ErrorResponse errorResponse) {
                            super.onData(callback, errorResponse);
                            logger.debug(userJourneyClass, "on422Response: GetUserJourneyContextAsync returned 422");
                            handleContextError(errorResponse.Errors.get(0).Code);
                        }

                        @Override
                        public void reportError(Call callback, int statusCode, String message, Throwable cause) {
                            logger.info(userJourneyClass, "GetUserJourneyContextAsync onFailure");
                            super.reportError(callback, statusCode, message, cause);
                        }
                    });
        }
    }

    /**
     * Picks the culture in three passes: first an exact match of the device locale, then the first
     * culture sharing its language, then "en-CA". For example, with cultures "en-CA" and "fr-CA"
     * and device locale "fr-FR", there is no exact match, "fr" matches "fr-CA", and that code is
     * used.
     */
    private void selectCulture() {
        IdvSession state = getMainActivity().getState();
        String deviceLocale = getLocale(getMainActivity());
        String cultureCode = null;
        String currentCultureCode;

        // Search for exact locale match
        for (CultureItem culture : state.config.Cultures) {
            currentCultureCode = culture.CultureCode;
            if (deviceLocale.equals(currentCultureCode)) {
                cultureCode = currentCultureCode;
                break;
            }
        }
        if (cultureCode == null) {
            // No matching locale
            // Search for locale on language only
            String language = deviceLocale.split("-")[0];
            for (CultureItem culture : state.config.Cultures) {
                currentCultureCode = culture.CultureCode;
                String currentCultureLanguage = currentCultureCode.split("-")[0];
                if (language.equals(currentCultureLanguage)) {
                    cultureCode = currentCultureCode;
                    break;
                }
            }
        }
        if (cultureCode == null) {
            // No matching locale/language found.
            // use 'en-CA' as default
            logger.println(Log.ERROR, "LoadingFragment", "defaulting to en-CA");
            cultureCode = "en-CA";
        }
        // The chosen code is both persisted on the activity and applied to the resource manager,
        // replacing the CA locale set in loadResources.
        getMainActivity().saveLocale(cultureCode);
        getMainActivity().getResourceManager().changeLocale(cultureCode);
    }

    /**
     * Reads AppLocale from the DEFAULT_PREFS preferences and falls back to the default Locale's
     * toString form. Underscores are converted to hyphens, so "fr_CA" becomes "fr-CA" to match
     * culture codes.
     */
    private String getLocale(MainActivity act) {
        SharedPreferences mSharedPreference = act.getSharedPreferences("DEFAULT_PREFS", Context.MODE_PRIVATE);
        String locale = mSharedPreference.getString("AppLocale", Locale.getDefault().toString());
        Logger2.getInstance().debug("LoadingFragment", "App locale being loaded: " + locale);
        return locale.replace("_", "-");
    }
}
