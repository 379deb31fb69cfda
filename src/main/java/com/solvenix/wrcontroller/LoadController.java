/*
 * Runs the startup sequence that must finish before an identity verification journey can begin,
 * off the caller's thread, and reports the outcome through a load callback. The stages run
 * strictly in order, each started from the previous stage's success handler: network and Play
 * services checks, device integrity, server initialize and validation, application settings,
 * localized resources, an optional install referrer lookup, and the user journey context. Each
 * stage stores its result in the shared session or in fields such as deviceId and correlationId
 * that later stages read. Failures go through reportError, which may send a remote log event
 * before notifying the callback. A successful run ends in readyToProceedWithIDV, either right away
 * when no correlation id exists or after the document capture licence check.
 */
package com.solvenix.wrcontroller;

import retrofit2.Call;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import app.idcard.DocumentCapture;
import app.logging.AppLogTask;
import app.telemetry.DeviceTelemetry;
import app.valvono.DocumentCaptureManager;

import com.solvenix.wrcore.restapi.AppLogApi.AppLogEntry;
import com.solvenix.wrcore.restapi.ApplicationConfigApi.ApplicationConfigClient;
import com.solvenix.wrcore.restapi.ApplicationConfigApi.ApplicationSettings;
import com.solvenix.wrcore.restapi.DefaultRestErrorHandler;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.InitializeApi.AttestationConfig;
import com.solvenix.wrcore.restapi.InitializeApi.InitializeResponse;
import com.solvenix.wrcore.restapi.InitializeApi.InitializeService;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.ResourceService.ResourceClient;
import com.solvenix.wrcore.restapi.ResourceService.ResourceEntry;
import com.solvenix.wrcore.restapi.ResourceService.ResourceImage;
import com.solvenix.wrcore.restapi.ResourceService.UiResources;
import com.solvenix.wrcore.restapi.UserJourneyApi.CultureItem;
import com.solvenix.wrcore.restapi.UserJourneyApi.ResourceImageItem;
import com.solvenix.wrcore.restapi.UserJourneyApi.ResourceItem;
import com.solvenix.wrcore.restapi.UserJourneyApi.UserJourneyClient;
import com.solvenix.wrcore.restapi.UserJourneyApi.UserJourneyContext;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.NfcUtil;
import com.solvenix.wrcore.util.PreferenceMgr;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.ResourceManager.UITheme;
import com.solvenix.wrcore.util.WRResult;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * One instance drives one load run, and its fields carry state between the asynchronous stages, so
 * calling loadAsync twice on the same instance would let both runs share and overwrite that state.
 */
public class LoadController {

    /**
     * Shared with every REST client created here; the stages fill sessionId, userInfo, deviceInfo
     * and config in that order, so a later stage may rely on an earlier one's field being set.
     */
    private IdvSession session;
    /**
     * Can change during a run: a 422 from initialize or from the journey lookup clears it, and a
     * valid install referrer replaces it; when it ends up null or empty, the journey lookup is
     * skipped.
     */
    private String correlationId;
    /**
     * Sent to the initialize, settings and journey calls, and cleared to "" on the same 422
     * responses that clear correlationId.
     */
    private String clientId;
    /**
     * Filled from the attestation response's Id and later passed to the journey context request,
     * so it stays null unless device integrity initialization succeeded.
     */
    private String deviceId;
    /**
     * When non-null, getAppLocale returns this value instead of the stored preference, so it wins
     * over any culture that selectCulture saves.
     */
    private String localeOverride;
    // The host activity, for the REST handlers, whose own (null) activity field hides the parameter.
    private Activity host;

    /**
     * The correlation id may be null or empty; in that case the run skips the journey context
     * request, unless an install referrer supplies one.
     */
    public LoadController(String wr_ClientId, String wr_CorrelationId, String localeOverride) {
        clientId = wr_ClientId;
        correlationId = wr_CorrelationId;
        session = new IdvSession();
        // The journey's fresh session, as MainActivity flags one it creates itself.
        session.journeyState.newSession = true;
        this.localeOverride = localeOverride;
    }

    /**
     * Returns right away; the run continues on a new single background thread, and its result
     * arrives only through callback.errorOccurred or callback.readyToProceedWithIDV.
     */
    void loadAsync(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){
        host = activity;
        // A fresh single-thread executor is created on every call, so separate calls do not queue
        // behind each other.
        ExecutorService background = Executors.newSingleThreadExecutor();
        background.execute(() -> startLoad(callback, activity, clientCallBack));
        // shutdown only stops new tasks from being accepted; the task already submitted still
        // runs, and the worker thread ends once it finishes.
        background.shutdown();
    }

    /**
     * Callers receive the live session object that the stages fill in, not a copy, so its contents
     * depend on how far the run has progressed.
     */
    IdvSession getSession() {
        return session;
    }

    /**
     * Runs on the background thread and simply hands off to begin, which starts the prerequisite
     * checks.
     */
    private void startLoad(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){
        begin(callback, activity, clientCallBack);
    }

    private void begin(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){
        checkPrerequisites(callback, activity, clientCallBack);
    }

    /**
     * Returns false only when telemetry reports 2 (no connection), and in that case it has already
     * reported NO_INTERNET_CONNECTION; a value of 1 only logs a warning, so a slow network still
     * lets the load go ahead.
     */
    private boolean checkNetwork(WRLoadControllerCallBack callback, Activity activity){
        int networkPerformance = DeviceTelemetry.hasPoorNetworkPerformance(activity);

        // 1: slow network, 2: no network connection
        if(1 == networkPerformance){
            Logger2.instance.println(Log.WARN, "LoadingBackgroundFragment", "Slow network");
        }else if(2 == networkPerformance){
            Logger2.instance.println(Log.WARN, "LoadingBackgroundFragment", "No network connection");
            // The caller does nothing more once this returns false, so this report is the only
            // signal the client gets for a missing connection.
            reportError(callback, WRResult.NO_INTERNET_CONNECTION, "Connection lost", activity);
            return false;
        }

        return true;
    }

    // -----------  Check all prerequisites before initialize -------------
    private void checkPrerequisites(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){
        // When this check fails the method returns without a further call, because checkNetwork
        // has already reported the error.
        boolean checkNetworkSuccess = checkNetwork(callback, activity);

        if(checkNetworkSuccess){
            // 0: Google Play services available
            if(com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0){
                // initDeviceIntegrity does not read this value; the call simply starts the first
                // REST stage.
                int deviceIntegrity = 1;
                initDeviceIntegrity(deviceIntegrity, callback, activity, clientCallBack);
            }else {
                Logger2.instance.println(Log.WARN, "LoadingBackgroundFragment", "Google play services out of date");
                reportError(
                        callback,
                        WRResult.INSECURE_DEVICE,
                        "Device security checks failed",
                        activity);
            }
        }
    }

    /**
     * First server round trip; only its success handler continues to initialize, so any failure
     * here ends the run with an error report.
     */
    private void initDeviceIntegrity(int deviceIntegrity, WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack) {

        logInfo(activity, "AppLoading-Background", "InitializeDeviceIntegrity");

        // Built with the shared session, so anything the service writes into it is visible to the
        // stages after it.
        InitializeService initializeService = new InitializeService(activity, session);
        initializeService.InitilizeDeviceIntegrityAsync(
                AppHelper.getAppVersion(), new DefaultRestErrorHandler(){

            @Override
            public void onSuccess(Call sender, Response response){

                Logger2.instance.info("LoadingBackgroundFragment", "onResponse: Got Device Integrity Init result");

                // The base handler runs first; after that the response body is expected to be an
                // attestation configuration.
                super.onSuccess(sender, response);

                // Stored for the journey context request, which sends it as the device identifier.
                deviceId = ((AttestationConfig) response.body()).Id;
                logInfo(host, "AppLoading-Background", "on200Response: InitializeDeviceIntegrity");
                // Passes host rather than a local activity, because the REST handlers reach the
                // activity only through that field.
                initialize(callback, host, clientCallBack);
            }

            @Override
            public void onServiceError(Call sender, Response response){
                Logger2.instance.info("LoadingBackgroundFragment", "onFailure: Failed to get InitializeDeviceIntegrityAsync result, API is unavailable");
                //show generic service error if server error
                LoadController.this.reportError(callback, WRResult.NON_RECOVERABLE, "Service unavailable", host);
            }

            @Override
            public void reportError(Call sender, int errorCode, String errorMessage, Throwable ex){
                // The error code and message come from the REST layer and are passed to the client
                // unchanged.
                Logger2.instance.info("LoadingBackgroundFragment", "onFailure: Failed to get InitializeDeviceIntegrityAsync result, API is unavailable");
                LoadController.this.reportError(callback, errorCode, errorMessage, host);
            }
        });
    }

    // --------- Initialize to server for checking compatibility ----------
    private void initialize(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){

        // Sends the app version together with clientId and correlationId, so the server can judge
        // compatibility and the client context in a single call.
        InitializeService initializeService = new InitializeService(activity, session);
        initializeService.InitializeAsync(
                AppHelper.getAppVersion(),
                clientId,
                correlationId,
                new DefaultRestErrorHandler(){

                    @Override
                    public void onSuccess(Call sender, Response response){

                        Logger2.instance.info("LoadingBackgroundFragment", "onResponse: Got Init result");
                        // The session id is saved before validation, so log events sent while
                        // validation reports an error already carry it.
                        super.onSuccess(sender, response);

                        session.journeyState.sessionId = ((InitializeResponse) response.body()).Id;
                        // userInfo is set only when validation passes; on failure
                        // validateInitResponse has already reported the error and the chain stops
                        // here.
                        if(validateInitResponse(callback, host, (InitializeResponse) response.body(), session)){
                            session.userInfo = (InitializeResponse) response.body();
                            fetchAppConfig(callback, host, clientCallBack);
                        }
                    }

                    @Override
                    public void onData(Call sender, ErrorResponse response){
                        // clientId and correlationId are cleared because the server rejected this
                        // client context.
                        super.onData(sender, response);
                        Logger2.instance.debug("LoadingBackgroundFragment", "on422Response: GetUserJourneyContextAsync returned 422");

                        correlationId = "";
                        clientId = "";
                        // Reads only the first error entry, so the response must hold at least
                        // one; code -1 maps to 102, and any other code becomes NON_RECOVERABLE.
                        // This path calls the callback directly, so no level-1 log event is sent.
                        if( response.Errors.get(0).Code == -1) {
                            callback.errorOccurred(
                                    102,
                                    "Client context doesn't exist");
                        }else {
                            //show generic service error if server error
                            callback.errorOccurred(WRResult.NON_RECOVERABLE, "Service unavailable");
                        }
                    }

                    @Override
                    public void showError(Call sender, Response response, int errorCode, String errorMessage, Throwable error){
                        Logger2.instance.info("LoadingBackgroundFragment", "onFailure: Failed to get InitializeAsync result, API is unavailable");
                        // Failures with no response body of their own, such as transport errors,
                        // arrive here and keep their code and message.
                        LoadController.this.reportError(callback, errorCode, errorMessage, host);
                    }
                } );
    }

    /**
     * Reports at most one error and returns false, or returns true when none of the checks match;
     * the first matching check decides the result. Example: when MaintenanceWindow and
     * DeviceBlocked are both true, only MAINTENANCE_WINDOW is reported.
     */
    private boolean validateInitResponse(WRLoadControllerCallBack callback, Activity activity, InitializeResponse responseBody, IdvSession session){

        boolean validate = true;
        // The server's log level is stored before any check runs, so reportError's level-1 log
        // event already follows it on this first failure.
        session.mode = responseBody.LogLevel;

        boolean maintenance_window = responseBody.MaintenanceWindow;
        boolean allowConnection = responseBody.AllowConnection;
        boolean deviceIntegrity = responseBody.DeviceIntegrity;
        boolean nfcRequired = responseBody.CheckNFCCapabilityOnStart;
        boolean deviceBlocked = responseBody.DeviceBlocked;
        boolean throttled = responseBody.Throttled;

        // The checks run in a fixed order: maintenance, blocked device, NFC, outdated library,
        // integrity, throttling. The NFC check looks at the hardware only when the server asks for
        // it on start.
        if(maintenance_window){
            validate = false;
            reportError(callback, WRResult.MAINTENANCE_WINDOW, "Service under maintenance", activity);
        }else if(deviceBlocked){
            validate = false;
            reportError(callback, WRResult.DEVICE_BLOCKED, "Device not supported", activity);
        }else if(nfcRequired && !NfcUtil.isNfcAvailable(activity)){
            validate = false;
            reportError(callback, WRResult.NFC_NOT_AVAILABLE, "NFC not supported by the device", activity);
        }else if(!allowConnection){
            validate = false;
            reportError(callback, WRResult.LIBRARY_OUT_OF_DATE, "Library version outdated", activity);
        }else if(!deviceIntegrity){
            validate = false;
            reportError(callback, WRResult.INSECURE_DEVICE, "Device security checks failed", activity);
        }else if(throttled) {
            validate = false;
            reportError(callback, WRResult.THROTTLED, "System busy - Throttled", activity);
        }

        return validate;
    }

    // ------------- Fetch Application Settings ---------------
    private void fetchAppConfig(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack) {

        // Runs only after initialize has validated, because it uses the same clientId and
        // correlationId and the session the server has just accepted.
        ApplicationConfigClient appConfigClient = new ApplicationConfigClient(activity, session);
        appConfigClient.GetApplicationConfigAsync(clientId, correlationId, new DefaultRestErrorHandler(){

            @Override
            public void onSuccess(Call sender, Response response){

                super.onSuccess(sender, response);

                Logger2.instance.info("LoadingBackgroundFragment", "onGetConfigSuccess");

                // deviceInfo is read later for the terms of service version and the screen sharing
                // mode, so both of those depend on this response.
                session.deviceInfo = (ApplicationSettings) response.body();
                fetchResources(callback, host, clientCallBack);
            }

            @Override
            public void reportError(Call sender, int errorCode, String errorMessage, Throwable error){
                Logger2.instance.info("LoadingBackgroundFragment", "onFailure");
                LoadController.this.reportError(callback, errorCode, errorMessage, host);
            }
        });
    }

    // --------- Fetch Static Resources (Localization, Theming) -----------
    private void fetchResources(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){

        // The locale may be the override or the stored preference, already changed from '_' to '-'
        // form.
        String locale = getAppLocale(activity);

        // Only en-CA and fr-CA are supported
        if (!locale.equals("en-CA") && !locale.equals("fr-CA")) {
            //"locale" is the SDK developer specified string
            if (locale.split("-")[0].equals("fr")) {
                // force fr-CA as client may only send the language such as "fr"
                locale = "fr-CA";
            }else{
                // force en-CA as client may only send the language such as "en"
                locale = "en-CA";
            }
        }

        // The locale is switched before the request, so any text looked up in the meantime
        // resolves against the normalized locale.
        final ResourceManager resourceManager = ResourceManager.getInstance(activity);
        resourceManager.changeLocale(locale);

        ResourceClient resourceClient = new ResourceClient(activity, session);
        resourceClient.GetResources(locale, new DefaultRestErrorHandler(){

            @Override
            public void onSuccess(Call sender, Response response){

                Logger2.instance.info("LoadingBackgroundFragment", "on200Response");

                super.onSuccess(sender, response);
                assert (response.body() != null);

                // Server strings are added to the resource manager one code at a time; the debug
                // line inside the loop prints the full list size on each pass.
                for (ResourceEntry s : ((UiResources) response.body()).Resources)
                {
                    resourceManager.addTextReplacement(s.ResourceCode, s.ResourceValue);
                    Logger2.instance.println(Log.DEBUG, "LoadingBackgroundFragment", "Strings received, size: " + ((UiResources) response.body()).Resources.size());
                }

                for (ResourceImage s : ((UiResources) response.body()).ResourceImages)
                {
                    resourceManager.addImageSource(s.ResourceImageCode, s.Image);
                    Logger2.instance.println(Log.DEBUG, "LoadingBackgroundFragment", "Images received, size: " + ((UiResources) response.body()).ResourceImages.size());
                }

                // The theme comes as JSON text in the UITheme field and is parsed into a UITheme
                // object; applyJourneyResult applies a theme again later from the journey configs.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                UITheme theme = (UITheme) gson.fromJson(((UiResources) response.body()).UITheme, UITheme.class);
                resourceManager.applyTheme(theme);

                // Provide application strings to RestClient
                RestClient.setAppStrings(resourceManager.getTextReplacements());

                // Built from the application context, so the preference manager is not tied to the
                // activity.
                PreferenceMgr preferenceMgr = new PreferenceMgr(host.getApplicationContext());
                // The first-launch flag is cleared before the referrer lookup starts, so the
                // lookup runs on at most one successful load per install, whatever it returns.
                if(preferenceMgr.isFirstTimeLaunch()) {
                    //no longer first time launch
                    preferenceMgr.setFirstTimeLaunch(false);

                    //fetch install referrer
                    fetchInstallReferrer(callback, host, clientCallBack);
                }else{
                    fetchUserJourneyContext(callback, host, clientCallBack);
                }
            }

            @Override
            public void onData(Call sender, ErrorResponse response) {
                Logger2.instance.info("LoadingBackgroundFragment", "on422Response");

                super.onData(sender, response);

                //show generic service error if server error
                LoadController.this.reportError(callback, WRResult.NON_RECOVERABLE, "Service unavailable", host);
            }

            @Override
            public void reportError(Call sender, int errorCode, String errorMessage, Throwable ex){
                Logger2.instance.info("LoadingBackgroundFragment", "onFailure");
                LoadController.this.reportError(callback, errorCode, errorMessage, host);
            }
        });
    }

    /**
     * Connects to the Play install referrer service; whatever the setup result, the listener then
     * goes on to fetchUserJourneyContext, so a referrer failure never stops the load.
     */
    private void fetchInstallReferrer(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){

        final com.android.installreferrer.api.InstallReferrerClient referrerClient;
        // The client is final because the listener below uses it to read the referrer and to end
        // the connection.
        referrerClient = com.android.installreferrer.api.InstallReferrerClient.newBuilder(activity).build();

        // Only onInstallReferrerSetupFinished continues the chain; a disconnect only logs, so the
        // run waits for the setup result to arrive.
        com.android.installreferrer.api.InstallReferrerStateListener listener = new com.android.installreferrer.api.InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                // Response codes
                //  0  OK
                //  1  SERVICE_UNAVAILABLE
                //  2  FEATURE_NOT_SUPPORTED
                switch (responseCode) {
                    // On OK, a valid referrer replaces correlationId before the journey lookup,
                    // which then uses it.
                    case 0:
                        // Connection established
                        try {
                            // A RemoteException is logged and the flow goes on with the
                            // correlationId it already had.
                            final com.android.installreferrer.api.ReferrerDetails response = referrerClient.getInstallReferrer();
                            handleInstallReferrer(activity, response);
                        } catch (final RemoteException e) {
                            Logger2.instance.errorWithException("LoadingBackgroundFragment", "Install referrer service connected but exception is thrown when parsing referrer", e);
                        } finally {
                            // IMPORTANT: Close the connection
                            referrerClient.endConnection();
                        }
                        break;
                    case 1:
                        // Connection couldn't be established
                        reportLevel1(activity, "GoogleReferrer-Background", "Google referrer service unavailable");
                        Logger2.instance.error("LoadingBackgroundFragment", "Install referrer service unavailable");
                        break;
                    case 2:
                        // API not available on the current Play Store app
                        reportLevel1(activity, "GoogleReferrer-Background", "Google referrer feature not supported");
                        Logger2.instance.warn("LoadingBackgroundFragment", "Install referrer not supported");
                        break;
                }

                // Runs after every setup result, including codes not named in the switch, so the
                // load always reaches the journey stage from here.
                fetchUserJourneyContext(callback, activity, clientCallBack);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Logger2.instance.info("LoadingBackgroundFragment", "Install referrer service disconnected");
            }
        };

        // Start Google Install Referrer
        referrerClient.startConnection(listener);
    }

    /**
     * A null or empty correlationId ends the load at once as ready, with no journey context, no
     * document capture start and no culture selection.
     */
    private void fetchUserJourneyContext(WRLoadControllerCallBack callback, Activity activity, WRClientCallBack clientCallBack){

        // Example: the constructor gets "" and the install referrer is rejected or never read, so
        // this branch runs and returns.
        if(correlationId == null || correlationId.isEmpty()){

            Logger2.instance.println(Log.DEBUG, "LoadingBackgroundFragment", "correlationId is empty, bypass this and ready the app");

            //ready for next step, go back to the client
            callback.readyToProceedWithIDV(clientCallBack);
            return;
        }
        else {
            Logger2.instance.info("LoadingBackgroundFragment", "getUserJourneyContext: correlationId is " + correlationId);    // this print correlationId
        }
        session.journeyState.firstName = "u*******1@mail.example";
        session.journeyState.middleName = "00*******00";
        // Needs deviceId from attestation and deviceInfo from the settings stage; a null
        // deviceInfo would throw here before the request is sent.
        new UserJourneyClient(activity, session).GetUserJourneyContextAsync(
                deviceId,
                session.deviceInfo.TermsOfService.Version,
                clientId,
                correlationId,
                getAppLocale(activity),
                new DefaultRestErrorHandler(){

                    @Override
                    public void onSuccess(Call sender, Response response){

                        Logger2.instance.info("LoadingBackgroundFragment", "onResponse");

                        super.onSuccess(sender, response);
                        // The journey result is applied first, which also starts the document
                        // capture licence check, whose callback decides whether the client is told
                        // to proceed.
                        applyJourneyResult(callback, clientCallBack, host, response);

                        // Picks the culture from the journey's list and stores it, then switches
                        // the resource manager to it.
                        selectCulture(host);
                    }

                    @Override
                    public void onData(Call sender, ErrorResponse response) {
                        super.onData(sender, response);
                        Logger2.instance.debug("LoadingBackgroundFragment", "on422Response: GetUserJourneyContextAsync returned 422");
                        // to handle error 422

                        correlationId = "";
                        // As with initialize, the rejected client context is dropped by clearing
                        // both ids.
                        clientId = "";

                        // Reads the first error entry only: -1 and -2 both map to 102 with
                        // different messages, and -3 maps to 117. Any other code sends nothing to
                        // the callback.
                        if( response.Errors.get(0).Code == -1) {
                            LoadController.this.reportError(callback,
                                    102,
                                    "Client context invalid format",
                                    host);
                        }
                        else if (response.Errors.get(0).Code == -2) {
                            LoadController.this.reportError(callback,
                                    102,
                                    "Client context doesn't exist",
                                    host);
                        }
                        else if (response.Errors.get(0).Code == -3) {
                            LoadController.this.reportError(callback,
                                    117,
                                    "Correlation Id invalid",
                                    host);
                        }
                    }

                    @Override
                    public void reportError(Call sender, int errorCode, String errorMessage, Throwable ex){
                        Logger2.instance.info("LoadingBackgroundFragment", "onFailure");
                        LoadController.this.reportError(callback, errorCode, errorMessage, host);
                    }
                });
    }

    /**
     * Applies the journey response in a fixed order: session and configs, extra resources, screen
     * capture mode, document capture start, then the theme.
     */
    private void applyJourneyResult(WRLoadControllerCallBack callback, WRClientCallBack clientCallBack, Activity activity, Response response){

        // Stored before applyConfig runs, so that call can read the new config from the session.
        session.config = (UserJourneyContext) response.body();

        // The configs are loaded into the ConfigManager singleton before being applied, and the
        // UITheme value read at the end of this method comes from them as well.
        ConfigManager.getInstance().load(((UserJourneyContext) response.body()).Configs);
        ConfigManager.getInstance().applyConfig(session);

        // Sort the Context Catalog steps
        Collections.sort(session.config.ContextCatalogSteps);

        // These per-journey strings and images are added on top of the ones fetchResources added
        // earlier.
        for (ResourceItem s : session.config.Resources)
        {
            ResourceManager.getInstance(activity).addTextReplacement(s.ResourceCode, s.ResourceValue);
        }

        for (ResourceImageItem s : session.config.ResourceImages)
        {
            ResourceManager.getInstance(activity).addImageSource(s.ResourceImageCode, s.Image);
        }

        //clear data that has been applied
        session.config.Resources.clear();
        // Once merged, both lists are cleared, so later readers find them empty in the session and
        // must use the resource manager instead.
        session.config.ResourceImages.clear();

        // Enable Android screen capture
        Boolean enablePrintScreen = session.deviceInfo.ShareScreenMode;
        // A null mode leaves the window flags as they are; true clears FLAG_SECURE so screenshots
        // and screen sharing work, and false sets it to block them.
        if(enablePrintScreen != null) {
            if (enablePrintScreen) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        //check for regula key and initialize
        String validationKey = ResourceManager.getInstance(activity).getImageSource("regulaLicense");

        // Initialize Regula for Document capture. As on the loading page, a "Doc" step selects
        // the document capture manager, which its page scans with.
        if (session.config.ContextCatalogSteps.stream().anyMatch(step -> step.StepName.equalsIgnoreCase("Doc"))) {
            // Chosen when any catalog step is named "Doc", ignoring case, for example "doc" or
            // "DOC"; both managers get the same key and the same completion handler.
            DocumentCaptureManager.start(activity, (status, errorCode, message) -> {
                finishLicenseCheck(callback, activity, clientCallBack, status, errorCode, message);
            }, validationKey);
        } else {
            // Used when no step is named "Doc"; its result goes through the same
            // finishLicenseCheck path.
            DocumentCapture.start(activity, (status, errorCode, message) -> {
                finishLicenseCheck(callback, activity, clientCallBack, status, errorCode, message);
            }, validationKey);
        }

        // This theme, taken from the journey configs, is applied after the one from
        // fetchResources, so it takes its place.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String themeStr = ConfigManager.getInstance().getString("UITheme");
        UITheme theme = (UITheme) gson.fromJson(themeStr, UITheme.class);
        ResourceManager.getInstance(activity).applyTheme(theme);
    }

    /**
     * Completes the load once the capture component has answered: a false status passes its code
     * and message to reportError, and true signals readiness.
     */
    private void finishLicenseCheck(WRLoadControllerCallBack callback,
                                    Activity activity, WRClientCallBack clientCallBack,
                                    boolean status, int errorCode, String message){
        if(!status) {
            reportError(callback, errorCode, message, activity);
        }else{
            // The local broadcast goes out before the client is told to proceed, so in-app
            // receivers learn about it first.
            Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            //ready for next step, go back to the client
            callback.readyToProceedWithIDV(clientCallBack);
        }
    }

    /**
     * Matches the current locale against the journey's cultures: exact match first, then language
     * only, then en-CA. Example: locale "fr-FR" with cultures en-CA and fr-CA has no exact match,
     * so its "fr" language picks fr-CA.
     */
    private void selectCulture(Activity activity){
        String cultureCode = null;
        String locale = getAppLocale(activity);

        // Determine a CultureCode based on the default locale (locale is set based on
        // a combination of settings)
        for (CultureItem s : session.config.Cultures)
        {
            // An exact match ends the search at once, so a later culture with the same language is
            // never considered.
            if (locale.equals(s.CultureCode)) {
                cultureCode = s.CultureCode;
                break;
            }
        }

        // If the exact culture isn't found, see if just the language is matching (ie fr-FR and fr-CA)
        if (cultureCode == null) {
            // Only the part before the first '-' is compared, against each culture code cut the
            // same way.
            String language = locale.split("-")[0];
            for (CultureItem s : session.config.Cultures)
            {
                if (language.equals(s.CultureCode.split("-")[0]))
                {
                    cultureCode = s.CultureCode;
                    break;
                }
            }
        }

        // No match by full code or by language falls back to en-CA, which is logged as an error.
        if(cultureCode == null) {
            Logger2.instance.println(Log.ERROR, "LoadingBackgroundFragment","defaulting to en-CA");
            cultureCode = "en-CA";
        }

        // Update language and strings based on the culture
        storeAppLocale(activity, cultureCode);
        // The resource manager switches to the chosen culture right after it is stored.
        ResourceManager.getInstance(activity).changeLocale(cultureCode);
    }

    /**
     * Saves the locale in the app's private preferences, where getAppLocale reads it on later
     * calls when there is no override.
     */
    private void storeAppLocale(Activity activity, String localeStr){

        Logger2.instance.debug("LoadingBackgroundFragment", "App Locale being stored: " + localeStr);

        // Example: "fr_CA" is stored as "fr-CA".
        String locale = localeStr.replace('_', '-');    // Translate to Java's locale format if possible
        SharedPreferences pref = activity.getSharedPreferences("DEFAULT_PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("AppLocale", locale);
        // commit writes at once, so a getAppLocale call right after this reads the new value.
        editor.commit();
    }

    /**
     * Returns the override when one was given, otherwise the stored preference, otherwise the
     * system default; the result always uses '-'. Example: default Locale en_US with nothing
     * stored and no override gives "en-US".
     */
    private String getAppLocale(Activity activity){

        SharedPreferences pref = activity.getSharedPreferences("DEFAULT_PREFS", Context.MODE_PRIVATE);
        String appLocale = pref.getString("AppLocale", Locale.getDefault().toString());
        // The override is checked after the preference read, so a stored culture cannot replace
        // it.
        if(localeOverride != null){
            appLocale = localeOverride;
        }

        Logger2.getInstance().debug("LoadingBackgroundFragment", "App locale being loaded: " + appLocale);

        // Locale.toString uses '_', while the checks elsewhere compare against '-' forms such as
        // "en-CA".
        appLocale = appLocale.replace("_", "-");
        return appLocale;
    }

    /**
     * Accepts only a referrer string made entirely of letters, digits and hyphens; anything else
     * logs at level 1 and leaves correlationId unchanged.
     */
    private void handleInstallReferrer(Activity activity, com.android.installreferrer.api.ReferrerDetails response) {
        String referrerUrl = response.getInstallReferrer();

        // Allows 1 to 64 characters from that set. Example: "abc-123" matches, while "a b" or a
        // 65-character string does not.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9-]{1,64}$");

        if (referrerUrl == null || referrerUrl.isEmpty() || !pattern.matcher(referrerUrl).matches()) {
            reportLevel1(activity, "GoogleReferrer-Background", "onInstallRefererConnected called but referrer empty");
            return;
        }

        // From here on the journey lookup uses the referrer value as the correlation id.
        correlationId = referrerUrl;
    }

    /**
     * Sends one remote log entry tagged with the current session id, through an AppLogTask built
     * with the activity and the session.
     */
    private void sendLogEvent(Activity activity, String module, String moduleData) {

        // Before initialize succeeds, sessionId has not been set from the server yet.
        AppLogEntry logEntry = new AppLogEntry(getSession().journeyState.sessionId, module, moduleData);

        AppLogTask logger = new AppLogTask(activity, getSession());
        logger.execute(logEntry);
    }

    /**
     * Sends when the server log level is 1 or more, so errors and referrer problems are logged at
     * every level except 0.
     */
    private void reportLevel1(Activity activity, String module, String moduleData) {
        if(getSession() != null && getSession().mode >= 1){
            sendLogEvent(activity, module, moduleData);
        }
    }

    /**
     * Sends only at log level 3 or more, so these informational events are the first to be dropped
     * at lower levels.
     */
    private void logInfo(Activity activity, String module, String moduleData) {
        if(getSession() != null && getSession().mode >= 3){
            sendLogEvent(activity, module, moduleData);
        }
    }

    /**
     * The common failure exit: it formats the code and message, may log them remotely, and then
     * calls errorOccurred on the load callback.
     */
    private void reportError(WRLoadControllerCallBack callback, int errorCode, String errorMessage, Activity activity) {

        // Example: code 102 with "Client context doesn't exist" becomes "Error Code: 102,
        // ErrorMessage: Client context doesn't exist".
        String errorText = String.format("Error Code: %d, ErrorMessage: %s", errorCode, errorMessage);
        reportLevel1(activity, "WRResult-Background", errorText);

        // The callback gets the raw code and message, not the formatted text.
        callback.errorOccurred(errorCode, errorMessage);
    }
}
