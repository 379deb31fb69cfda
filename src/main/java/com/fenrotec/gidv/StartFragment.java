/*
 * Drives the startup screen, taking control through a chain of async callbacks: startInitialize
 * fetches a token, session id, nonce and attestation settings, then either requests a Play
 * Integrity token (retrying failures with backoff) or goes straight to completeInitialize.
 * completeInitialize either shows a blocking dialog for the failure type or applies the
 * configuration. On first launch it then reads the install referrer, and finally it resolves a
 * pending correlation id into a user journey context. Every exit ends in proceedToApp with a page
 * number. The state field and the shared nonce tie the steps together, and onStart/onStop use
 * state to decide whether to restart or cancel.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.binding.ImageProgressBinding;
import app.fragments.FullscreenFragment;
import app.ui.Dialogs;
import app.ui.NfcBaseActivity;
import logging.HandOffLogQueue;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.restapi.InitializeApi.InitializeClient;
import com.fenrotec.appbase.restapi.InitializeApi.InitializeConfigResponse;
import com.fenrotec.appbase.restapi.InitializeApi.InitializeResponse;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.RestClient;
import com.fenrotec.appbase.restapi.UserJourneyApi.UserJourneyClient;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import util.Navigator;
import com.solvenix.wrcore.util.PreferenceMgr;

import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/*
 * Start page: runs initialization, Play Integrity and the user journey context check before entering the app.
 */
public class StartFragment extends FullscreenFragment {

    /**
     * Startup progress: only NONE lets onStart begin a new run, so any other value keeps a
     * restarted screen from repeating the sequence.
     */
    enum StartState {
        NONE, IN_PROGRESS, INTEGRITY_IN_PROGRESS, CONTEXT_IN_PROGRESS, DONE
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid while the view exists.
     */
    private ImageProgressBinding binding;

    /**
     * Reset to NONE when completeInitialize fails or onStop interrupts the integrity step, which
     * makes the next onStart start over from startInitialize(0).
     */
    private StartState state = StartState.NONE;

    /** Nonce returned by startInitialize, used for the Play Integrity request and completeInitialize */
    private String nonce = "";

    /**
     * Create a new instance, providing "page" as an argument.
     */
    public static StartFragment newInstance(int page) {
        // The page number is stored under the "page" key of the arguments bundle.
        StartFragment f = new StartFragment();
        Bundle b = new Bundle();
        b.putInt("page", page);
        f.setArguments(b);
        return f;
    }

    /**
     * Failure listener for one Play Integrity request; it logs the error and then either schedules
     * a full restart via startInitialize or gives up and completes initialization without a token.
     */
    class IntegrityRetry implements OnFailureListener {

        /**
         * Checked in isStillActive before any retry is scheduled.
         */
        Activity activity;

        /** maximum number of attempts to obtain a valid integrity token */
        int maxAttempts;

        /**
         * Count carried across restarts: it is passed back into startInitialize, which builds the
         * next IntegrityRetry with the already incremented value.
         */
        int attempt;

        /**
         * Upper bound, exclusive, for the random jitter added to each delay, in milliseconds.
         */
        int randomDelayCeiling;

        /**
         * Cap on the exponential part of the delay, in milliseconds; startPlayIntegrity converts
         * it from seconds.
         */
        int maxDelayMs;

        /**
         * Set by cancel; checked by onFailure here and by the success listener in
         * startPlayIntegrity, so late results from a stopped request are ignored.
         */
        boolean cancelled;

        /**
         * Created on the constructing thread's looper; delayed retries run there and cancel clears
         * them.
         */
        Handler handler;

        /**
         * attempt is the starting count, 0 on a fresh start or the incremented value on a restart.
         */
        IntegrityRetry(Activity activity, int maxAttempts, int attempt, int randomDelayCeiling, int maxDelayMs) {
            this.activity = activity;
            this.maxAttempts = maxAttempts;
            this.attempt = attempt;
            this.randomDelayCeiling = randomDelayCeiling;
            this.maxDelayMs = maxDelayMs;
            handler = new Handler();
        }

        /**
         * Delay is jitter in [0, randomDelayCeiling) plus min(2^attempt * 1000, maxDelayMs). For
         * example, with ceiling 500 and cap 10000, attempt 1 gives 2000 to 2499 ms, and attempt 4
         * gives 10000 to 10499 ms because 16000 is capped.
         */
        private int computeBackoffDelay(int attempt, int maxDelayMs) {
            int delay = (int) (Math.random() * randomDelayCeiling);
            delay += Math.min((int) Math.pow(2, attempt) * 1000, maxDelayMs);
            return delay;
        }

        /** Retrying is only safe while the Activity is alive, the app settings exist and no exit is in progress. */
        private boolean isStillActive() {
            // getMainActivity is checked for null before its appSettings and exit flag are read.
            return activity != null && !activity.isDestroyed() &&
                    getMainActivity() != null &&
                    getMainActivity().appSettings != null &&
                    !getMainActivity().isExitInProgress();
        }

        /**
         * Restarts from startInitialize rather than re-requesting the token alone, so a fresh
         * nonce and session id are fetched for the next attempt.
         */
        private void retryStartPlayIntegrity() {
            startInitialize(attempt);
        }

        /**
         * Runs only for failed integrity requests; a success goes through the listener in
         * startPlayIntegrity instead.
         */
        @Override
        public void onFailure(Exception e) {
            logger.debug("AppStart", "Integrity check onFailure");
            // A destroyed activity, an exit in progress or a cancel all stop here silently, with
            // no retry and no completeInitialize.
            if (isStillActive() && !cancelled) {

                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    logger.error("AppStart", "AttestationAPIError: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ", " + apiException.getMessage(), e);
                    getMainActivity().logInfo("PlayIntegrity", "ApiException: " + ((ApiException) e).getStatusCode());
                } else if (e instanceof TimeoutException) {
                    logger.warning("AppStart", "Attestation call timed out: ");
                    getMainActivity().logInfo("PlayIntegrity", "onFailure: Timeout");
                } else {
                    logger.error("AppStart", "AttestationError: " + e.getMessage(), e);
                    getMainActivity().logInfo("PlayIntegrity", "onFailure: " + e.getMessage());
                }

                // With maxAttempts 3, failures at attempts 0, 1 and 2 each schedule a restart; the
                // failure at attempt 3 falls to completeInitialize with an empty token.
                if (attempt < maxAttempts) {
                    // The delay uses the pre-increment count, so the first retry waits about 1
                    // second plus jitter.
                    int delay = computeBackoffDelay(attempt, maxDelayMs);
                    attempt++;
                    // The handler runs the restart on its looper after the delay; cancel removes
                    // it if the screen stops first.
                    handler.postDelayed(() -> retryStartPlayIntegrity(), delay);
                } else {
                    // Empty token: initialization is completed without integrity evidence once the
                    // attempts are used up.
                    completeInitialize("");
                }
            }
        }

        void cancel() {
            handler.removeCallbacksAndMessages(null);
            cancelled = true;
        }
    }

    /**
     * Replaced on each startPlayIntegrity call; cancelIntegrityRetry only reaches the most recent
     * instance.
     */
    private IntegrityRetry integrityRetry;

    /**
     * Reads the Play install referrer, then checks the user journey context.
     */
    private void requestInstallReferrer() {
        // Runs only on first launch, from onAllowed.
        logger.info("AppStart", "Entering getGoogleReferrerForNewInstall");
        // Built per call and closed in the setup callback after one use.
        final InstallReferrerClient installClient = InstallReferrerClient.newBuilder(getMainActivity()).build();
        // Connection is asynchronous; the rest of startup resumes only from
        // onInstallReferrerSetupFinished.
        installClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Response codes without a case skip the referrer read but still close the
                // connection and continue below.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Successfully connected to the Install Referrer provider.
                        try {
                            ReferrerDetails response = installClient.getInstallReferrer();
                            onInstallReferrerResponse(response);
                        } catch (RemoteException e) {
                            logger.error("AppStart", "Install referrer service connected but exception is thrown when parsing referrer", e);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // The installed version of the Play Store app doesn't support the Install Referrer API.
                        getMainActivity().logInfo("GoogleReferrer", "Google referrer feature not supported");
                        logger.notice("AppStart", "Install referrer not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        getMainActivity().logInfo("GoogleReferrer", "Google referrer service unavailable");
                        logger.warning("AppStart", "Install referrer service unavailable");
                        break;
                }

                // Don't need to connect any longer.
                installClient.endConnection();

                // Runs after every setup result, so a failed referrer read never blocks startup;
                // the disconnect callback below only logs and does not continue.
                checkUserJourneyContext();
            }

            // Does not call checkUserJourneyContext, so startup continues only if setup finishes.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                logger.debug("AppStart", "Install referrer service disconnected");
            }
        });
    }

    /**
     * Resolves a correlation id, which may have come from the install referrer, into a user
     * journey context, then proceeds; without an id it proceeds at once with page 0.
     */
    private void checkUserJourneyContext() {
        final String correlationId = getMainActivity().getCorrelationId();
        if (correlationId!= null && !correlationId.isEmpty()) {
            setState(StartState.CONTEXT_IN_PROGRESS);
            // Each outcome below logs a matching finish or error event for the same correlation
            // id.
            HandOffLogQueue.getInstance().addEvent("deepLinkStart", correlationId).flush(getMainActivity());
            logger.debug("AppStart", "getUserJourneyContext: correlationId is " + correlationId);
            UserJourneyClient client = new UserJourneyClient(getMainActivity());
            // The session id here comes from applyStartInitializeResult.
            client.getUserJourneyContextAsync(getMainActivity().appSettings.sessionId, correlationId, new RestCallback<CorrelationContext>(getMainActivity()) {
                @Override
                public void onSuccess(Call<CorrelationContext> callback, Response<CorrelationContext> response) {
                    logger.debug("AppStart", "onResponse");
                    HandOffLogQueue.getInstance().addEvent("deepLinkFinish", correlationId).flush(getMainActivity());
                    super.onSuccess(callback, response);
                    // The context is stored before the correlation id is cleared, so it is applied
                    // only once.
                    getMainActivity().setUserJourneyContext(response.body());
                    getMainActivity().clearCorrelationId();
                    setState(StartState.DONE);
                    proceedToApp(0);
                }

                @Override
                public void onValidationError(Call<CorrelationContext> callback, Response<CorrelationContext> response, ErrorResponse errorResponse) {
                    super.onValidationError(callback, response, errorResponse);
                    logger.info("AppStart", "on400Response: GetUserJourneyContextAsync returned 400");
                    HandOffLogQueue.getInstance().addEvent("deepLinkError", String.format("400 (error code %s) : %s : %s",
                            errorResponse.code, errorResponse.message, correlationId)).flush(getMainActivity());

                    // The id is blanked here instead of cleared, and state is left at
                    // CONTEXT_IN_PROGRESS, so a later onStart does not rerun startup.
                    getMainActivity().setCorrelationId("");

                    // 12615 picks the already-applied dialog, whose button restarts the app; every
                    // other validation code gets a dialog with no button listener.
                    if (errorResponse.code == 12615) {
                        // Correlation id already applied.
                        String title = getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedTitle.toString());
                        SpannableString message = buildLinkedErrorText(getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedBody.toString()));
                        // Dialogs only show; proceedToApp(301) below runs right away, not after
                        // dismissal.
                        Dialogs.showSpannedDialog(getActivity()
                                , getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedPrimaryButton.toString()), ""
                                , title
                                , message
                                , (diag, btn) -> openMainActivity(diag, btn), null);
                    } else {
                        String title = getStringsProvider().getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdTitle.toString());
                        SpannableString message = new SpannableString(getStringsProvider().getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdBody.toString()));
                        Dialogs.showSpannedDialog(getActivity()
                                , getStringsProvider().getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdPrimaryButton.toString()), ""
                                , title
                                , message
                                , null, null);
                    }
                    // Runs for both dialog branches.
                    proceedToApp(301);
                }

                // Restarts the app into MainActivity from the already-applied dialog.
                private void openMainActivity(DialogInterface d, int b) {
                    Navigator.restartApp(getMainActivity(), getActivity(), MainActivity.class);
                }

                @Override
                public void onServerError(Call<CorrelationContext> callback, Response<CorrelationContext> response, ErrorResponse errorResponse) {
                    // errorResponse may be null here, so defaults replace the code and message in
                    // the log event.
                    String errorCode = errorResponse != null ? Integer.toString(errorResponse.code) : "No error code";
                    String message = errorResponse != null ? errorResponse.message : "No error message";

                    logger.info("AppStart", "on500Response: GetUserJourneyContextAsync returned 500, user journey not found");
                    HandOffLogQueue.getInstance().addEvent("deepLinkError", String.format("500 (error code %s) : %s : %s",
                            errorCode,
                            message, correlationId)).flush(getMainActivity());

                    // Treated as a finished lookup: the id is cleared and startup ends normally
                    // with page 302.
                    getMainActivity().clearCorrelationId();
                    setState(StartState.DONE);
                    proceedToApp(302);
                }

                @Override
                public void onFailure(Call<CorrelationContext> callback, Response<CorrelationContext> response, String content, Throwable error) {
                    logger.debug("AppStart", "onFailure");
                    HandOffLogQueue.getInstance().addEvent("deepLinkError", String.format("%s : %s : %s",
                            response != null ? Integer.toString(response.code()) : "No response",
                            response != null ? response.message() : "No response message", correlationId)).flush(getMainActivity());

                    // The correlation id and state are left unchanged on transport failure; only
                    // page 303 is recorded.
                    super.onFailure(callback, response, content, error);
                    proceedToApp(303);
                }
            });
        } else {
            // No pending id: the context lookup is skipped entirely.
            setState(StartState.DONE);
            logger.debug("AppStart", "getUserJourneyContext: correlationId is empty, bypass this and ready the app");
            proceedToApp(0);
        }
    }

    /**
     * Handles a completeInitialize response with allowed false; failure.type picks the dialog, 1
     * maintenance, 2 blocked, 3 out of date, 4 integrity, 5 generic.
     */
    private void handleNotAllowed(InitializeResponse initializeResponse) {
        //This also ensures static content, like the resource strings are available for the dialogs below
        MainApp.getAppConfig().updateResource(initializeResponse.resources);

        // Other type values show no dialog; only proceedToApp(202) below takes effect.
        boolean isMaintenance = initializeResponse.failure.type == 1;
        boolean isBlocked = initializeResponse.failure.type == 2;
        boolean isMobileTooOld = initializeResponse.failure.type == 3;
        boolean isIntegrityError = initializeResponse.failure.type == 4;
        boolean isGenericError = initializeResponse.failure.type == 5;

        // Navigation happens before the dialog is shown, so the dialogs appear over the navigated
        // page.
        proceedToApp(202);

        if (isMaintenance) {
            Dialogs.showHtmlDialog(getMainActivity(), getStringsProvider().getStringByKey(ErrorMessageKey.maintenanceWindowPrimaryButton.toString()), ""
                    , getStringsProvider().getStringByKey(ErrorMessageKey.maintenanceWindowTitle.toString())
                    , getStringsProvider().getStringByKey(ErrorMessageKey.maintenanceWindowDefaultBody.toString())
                    , (dialog, btn) -> onMaintenanceDismissed(dialog, btn), null);
        } else if (isBlocked) {
            Dialogs.showDialog(getMainActivity(), getStringsProvider().getStringByKey(ErrorMessageKey.deviceBlockedPrimaryButton.toString()), ""
                    , getStringsProvider().getStringByKey(ErrorMessageKey.deviceBlockedDefaultBody.toString())
                    , (dialog, btn) -> onDeviceBlockedDismissed(dialog, btn), null);
        } else if (isGenericError) {
            // Navigates again right after proceedToApp's navigateTo(1), with no dialog.
            getMainActivity().navigateTo(12);
        } else if (isMobileTooOld) {

            //Dialog should link to Google Play Store
            Dialogs.showHtmlDialog(getMainActivity()
                    , getStringsProvider().getStringByKey(ErrorMessageKey.appOutOfDatePrimaryButton.toString())
                    , getStringsProvider().getStringByKey(ErrorMessageKey.appOutOfDateSecondaryButton.toString())
                    , getStringsProvider().getStringByKey(ErrorMessageKey.appOutOfDateTitle.toString())
                    , getStringsProvider().getStringByKey(ErrorMessageKey.appOutOfDateBody.toString())
                    , (dialog, button) -> { openStoreLink("market://details?id=com.example.app", dialog, button); }
                    , (dialog, button) -> { onOutOfDateDismissed(dialog, button);});
        } else if (isIntegrityError) {
            Dialogs.showHtmlDialog(getMainActivity(), getStringsProvider().getStringByKey(ErrorMessageKey.deviceIntegrityErrorPrimaryButton.toString()), "",
                    getStringsProvider().getStringByKey(ErrorMessageKey.deviceIntegrityErrorTitle.toString()),
                    getStringsProvider().getStringByKey(ErrorMessageKey.deviceIntegrityErrorBody.toString()),
                    (dialog, btn) -> onIntegrityErrorDismissed(dialog, btn), null);
        }
    }

    /**
     * Applies an allowed completeInitialize response, then continues to the referrer or the
     * context check.
     */
    private void onAllowed(InitializeResponse initializeResponse) {
        ApplicationState appState = getMainActivity().appSettings;

        //Allowed, locally cache various components of update.
        MainApp.getAppConfig().updateResource(initializeResponse.resources);
        getMainActivity().appSettings.updateConfiguration(initializeResponse.configurations);
        appState.token = initializeResponse.token;

        //assign token - required for the calls below
        RestClient.setToken(appState.token);

        // Block screenshots unless screen sharing is allowed.
        if (!getMainActivity().appSettings.getShareScreenMode()) {
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Read the install referrer once if pending, otherwise go straight to the user journey context.
        PreferenceMgr referrerState = new PreferenceMgr(getMainActivity().getApplicationContext());
        // The flag is cleared before the request, so the referrer is read at most once even if
        // that read fails.
        if (referrerState.isFirstTimeLaunch()) {
            referrerState.setFirstTimeLaunch(false);
            requestInstallReferrer();
        } else {
            checkUserJourneyContext();
        }
    }

    /**
     * Must run before getDeviceIntegrityEnabled is read in startInitialize, since the attestation
     * configurations decide whether and how Play Integrity runs.
     */
    private void applyStartInitializeResult(InitializeConfigResponse initializeResponse) {
        RestClient.setToken(initializeResponse.token);

        //sessionId returned from server
        getMainActivity().appSettings.sessionId = initializeResponse.sessionId;

        //stash the nonce for consistency - used in startPlayIntegrity and completeInitializeAsync
        nonce = initializeResponse.nonce;

        // Supplies the integrity switch and the retry limits later read by startPlayIntegrity.
        getMainActivity().appSettings.updateConfiguration(initializeResponse.attestationConfigurations);
    }

    /**
     * Called only for the current, non-cancelled request; state leaves INTEGRITY_IN_PROGRESS so
     * onStop no longer cancels.
     */
    private void onIntegrityTokenReceived(IntegrityTokenResponse response) {
        getMainActivity().logVerbose("PlayIntegrity", "Finish");
        String integrityIntoken = response.token();
        // IN_PROGRESS also means a stop during completeInitialize won't reset startup.
        setState(StartState.IN_PROGRESS);
        completeInitialize(integrityIntoken);
    }

    /**
     * Call the initialize API
     */
    private void startInitialize(int retryCount) {
        // First step of startup; retryCount is 0 from onStart and the carried attempt count from
        // IntegrityRetry.
        NfcBaseActivity mainActivity = getMainActivity();

        // Without network permission, startup ends with page 102 and no API calls.
        if (!mainActivity.checkNetworkAllowed()) {
            proceedToApp(102);
        } else {
            // Set before the call so onStart won't start a second run while it is pending.
            setState(StartState.IN_PROGRESS);
            mainActivity.logVerbose("AppStart", "startInitialize");
            InitializeClient client = new InitializeClient(getMainActivity());
            // Both failure paths show the exit prompt and leave state at IN_PROGRESS.
            client.startInitializeAsync(new RestCallback<InitializeConfigResponse>(getMainActivity()) {
                @Override
                public void onSuccess(Call<InitializeConfigResponse> callback,
                                      Response<InitializeConfigResponse> response) {

                    logger.debug("AppStart", "onResponse: startInitialize result");

                    super.onSuccess(callback, response);
                    // A 200 with an empty body counts as failure (page 100).
                    if (response != null && response.body() != null) {

                        getMainActivity().logVerbose("AppStart", "on200Response: startInitialize");

                        applyStartInitializeResult(response.body());
                        // Integrity disabled means completeInitialize runs with an empty token.
                        if (getMainActivity().appSettings.getDeviceIntegrityEnabled()) {
                            startPlayIntegrity(retryCount);
                        } else {
                            completeInitialize("");
                        }
                    } else {
                        getMainActivity().logInfo("AppStart", "startInitialize returns 200 but response or response.body() is null");

                        // Navigation is recorded before the exit prompt is shown.
                        proceedToApp(100);
                        getMainActivity().showExitPrompt();
                    }
                }

                @Override
                public void onFailure(Call<InitializeConfigResponse> callback,
                                      Response<InitializeConfigResponse> response, String content, Throwable error) {
                    super.onFailure(callback, response, content, error);

                    logger.debug("AppStart", "onFailure: Failed to get startInitialize result, API is unavailable");

                    // Page 101 marks an unreachable initialize API.
                    proceedToApp(101);
                    getMainActivity().showExitPrompt();
                }
            });
        }
    }

    /**
     * Safe when no integrity request has started yet.
     */
    private void cancelIntegrityRetry() {
        if (integrityRetry != null) {
            integrityRetry.cancel();
        }
    }

    /**
     * Request a Play Integrity token for the nonce.
     * If the request is a success, call the completeInitialize API; failures are retried with backoff.
     */
    private void startPlayIntegrity(int retryCount) {

        // All retry limits come from the attestation configurations just applied.
        ApplicationState appSettings = getMainActivity().appSettings;

        // The setting is in seconds, so 30 becomes 30000 ms for the backoff cap.
        integrityRetry = new IntegrityRetry(getMainActivity(), appSettings.getDeviceIntegrityMaxAttempts(),
                retryCount,
                appSettings.getDeviceIntegrityRandomDelayCeilingBetweenAttempts(),
                appSettings.getDeviceIntegrityMaxDelayBetweenAttemptsInSeconds() * 1000);
        // The success listener captures this instance so it checks this request's cancel flag even
        // if the field is later replaced.
        final IntegrityRetry retry = integrityRetry;

        // Create the API client
        IntegrityManager integrityManager = IntegrityManagerFactory.create(getMainActivity().getApplicationContext());

        getMainActivity().logVerbose("PlayIntegrity", "Start");

        // Only this state lets onStop cancel and reset startup.
        setState(StartState.INTEGRITY_IN_PROGRESS);

        // Request the integrity token by providing a nonce.
        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .build());

        // The nonce set by applyStartInitializeResult ties this token to the session being
        // completed.
        integrityTokenResponse
                .addOnSuccessListener(response -> {
                    // A token arriving after onStop has cancelled is dropped, and the restart in
                    // onStart handles it.
                    if (!retry.cancelled) {
                        onIntegrityTokenReceived(response);
                    }
                })
                .addOnFailureListener(integrityRetry);
    }

    /**
     * Call the complete Initialize API
     */
    private void completeInitialize(String integrityToken) {
        // Receives a Play Integrity token, or an empty string when integrity is disabled or
        // retries ran out; it sends the stored session id and nonce with it.
        NfcBaseActivity mainActivity = getMainActivity();

        mainActivity.logVerbose("AppStart", "completeInitialize");

        InitializeClient client = new InitializeClient(getMainActivity());
        // The outcome decides between handleNotAllowed and onAllowed, or the exit prompt on
        // failure.
        client.completeInitializeAsync(integrityToken, mainActivity.appSettings.sessionId, nonce, new RestCallback<InitializeResponse>(getMainActivity()) {
            @Override
            public void onSuccess(Call<InitializeResponse> callback, Response<InitializeResponse> response) {

                logger.debug("AppStart", "onResponse: completeInitialize result");
                super.onSuccess(callback, response);
                if (response != null && response.body() != null) {

                    getMainActivity().logVerbose("AppStart", "on200Response: completeInitialize");

                    // allowed false routes to the failure-type dialogs; true applies the
                    // configuration and continues.
                    if (!response.body().allowed) {
                        handleNotAllowed(response.body());
                    } else {
                        onAllowed(response.body());
                    }
                } else {
                    getMainActivity().logInfo("AppStart", "completeInitialize returns 200 but response or response.body() is null");
                    // Resetting to NONE lets the next onStart rerun the whole sequence from
                    // startInitialize(0).
                    setState(StartState.NONE);
                    proceedToApp(200);
                    getMainActivity().showExitPrompt();
                }
            }

            @Override
            public void onFailure(Call<InitializeResponse> callback,
                                  Response<InitializeResponse> response, String content, Throwable error) {
                super.onFailure(callback, response, content, error);
                logger.debug("AppStart", "onFailure: Failed to get completeInitialize result, API is unavailable");
                // Same reset as an empty response, with page 201.
                setState(StartState.NONE);
                proceedToApp(201);
                getMainActivity().showExitPrompt();
            }
        });
    }

    /**
     * Left empty so the screen entry is not logged twice.
     */
    @Override
    protected void logScreenEntry() {
        // Entry is logged in onStart.
    }

    /**
     * Hides the system bars in immersive mode each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        getMainActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );

        getMainActivity().logVerbose("AppStart", "Start page entered");

        // Any other state means a run is already underway or finished, so nothing restarts.
        if (state == StartState.NONE) {
            startInitialize(0);
        }
    }

    /**
     * Only an interrupted integrity step is undone; other steps keep running through their
     * callbacks.
     */
    @Override
    public void onStop() {
        super.onStop();

        logger.debug("AppStart", "onStop: Fragment stopped");
        // Cancelling drops pending delayed retries and late results, and NONE makes onStart
        // restart with a zero attempt count.
        if (state == StartState.INTEGRITY_IN_PROGRESS) {
            cancelIntegrityRetry();
            setState(StartState.NONE);
        }
    }

    /**
     * Inflates the progress layout; no input is read from the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.debug("AppStart", "onCreateView");

        binding = ImageProgressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Clears the binding once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the destroyed view can be released while the fragment lives
        // on.
        binding = null;
    }

    /**
     * Maintenance, blocked, out-of-date secondary and integrity dialogs all close the activity.
     */
    private void onMaintenanceDismissed(DialogInterface dialog, int button) {
        getMainActivity().closeActivity();
    }

    private void onDeviceBlockedDismissed(DialogInterface dialog, int button) {
        getMainActivity().closeActivity();
    }

    /**
     * Opens the given store URI with an ACTION_VIEW intent; the dialog arguments are not used.
     */
    private void openStoreLink(String link, DialogInterface dialog, int button) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    private void onOutOfDateDismissed(DialogInterface dialog, int button) {
        getMainActivity().closeActivity();
    }

    private void onIntegrityErrorDismissed(DialogInterface dialog, int button) {
        getMainActivity().closeActivity();
    }

    /**
     * Common exit for every outcome: starts the session timer, records lastPage (0 on success, a
     * distinct number at each failure point), then navigates to page 1.
     */
    private void proceedToApp(int lastPage) {
        getMainActivity().startSessionTimer(getMainActivity().appSettings.getSessionTimeout());
        getMainActivity().setSavedIndex(lastPage);

        getMainActivity().navigateTo(1);
    }

    /**
     * Accepts the referrer only as a correlation id; anything else is logged and ignored.
     */
    private void onInstallReferrerResponse(ReferrerDetails response) {
        final String referrerUrl = response.getInstallReferrer();

        logger.info("AppStart", "onInstallRefererConnected: referrerUrl is " + referrerUrl);

        // Allows 1 to 64 ASCII letters, digits or hyphens, so "abc-123" passes while any string
        // containing "=" or "&" is rejected.
        var pattern = Pattern.compile("^[a-zA-Z0-9-]{1,64}$");
        if (referrerUrl == null || referrerUrl.isEmpty() || !pattern.matcher(referrerUrl).matches()) {
            getMainActivity().logInfo("GoogleReferrer", "onInstallRefererConnected called but referrer empty");
        } else {
            getMainActivity().setCorrelationId(referrerUrl);
        }
    }

    /**
     * Plain setter; every state change in this class goes through it.
     */
    private void setState(StartState state) {
        this.state = state;
    }
}
