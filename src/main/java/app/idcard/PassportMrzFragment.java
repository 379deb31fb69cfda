/*
 * Runs the passport MRZ scan screen and sends each capture through two server calls. The scan
 * button stays in the wait state until a local broadcast arrives, and it needs camera permission
 * before a scan starts. A finished capture is verified with VerifyMRZAsync. Results come back as
 * events posted through InstanceHolder and are picked up by the @Subscribe methods, so the
 * fragment must stay registered while its view exists. After a successful verify, optional warning
 * dialogs are shown. Document authenticity data is then submitted if present, followed by
 * SubmitMRZAsync. Every failure posts ServiceCallFailureEvent, which returns the screen to the
 * idle state.
 */
package app.idcard;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;

import app.logging.MrzLogQueue;
import app.session.InstanceHolder;
import app.session.ResultCallbackPair;
import app.session.ServiceCallFailureEvent;
import app.session.ServiceHolder;
import app.session.StateListenerPair;
import app.ui2.BaseActivity;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRResult;
import com.solvenix.wrcore.util.WRReturnCode;

public class PassportMrzFragment extends MrzScanFragment {

    /**
     * Both widgets are assigned in onCreateView, and updateScanUi uses them directly, so that
     * method needs onCreateView to have run first.
     */
    private Button scanButton;
    private ProgressBar progressBar;

    /**
     * Registered in a field initializer, so registration happens before the fragment is created,
     * as registerForActivityResult requires. The granted flag is delivered to onPermissionResult.
     */
    private final ActivityResultLauncher permissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(),this::onPermissionResult);

    /**
     * Used when the system recreates the fragment; this constructor leaves appState and
     * resultCallback unset.
     */
    public PassportMrzFragment() {}

    PassportMrzFragment(IdvSession appState, MrzScanner.MrzCallback resultCallback) {
        this.appState = appState;
        this.resultCallback = resultCallback;
    }

    /**
     * Builds the fragment through the package constructor and attaches a Bundle holding 102 under
     * the "page" key.
     */
    static PassportMrzFragment newInstance(IdvSession appState, MrzScanner.MrzCallback resultCallback) {

        PassportMrzFragment fragment = new PassportMrzFragment(appState, resultCallback);

        Bundle args = new Bundle();
        args.putInt("page", 102);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A denial returns the screen to idle so the button can be pressed again; a grant starts the
     * scan with argument 0.
     */
    private void onPermissionResult(Boolean granted){
        if(granted){
            startScan(0);
        } else {
            updateScanUi(getView(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds.fragmentPassportMrz, container, false);

        // Runs on every view creation, so portrait attempts start over each time the view is
        // rebuilt.
        resetPortraitAttempts();

        scanButton = v.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(this::onScanClicked);

        progressBar = v.findViewById(R.id.progressBar);

        logger.debug("PassportMRZFragment", "onCreateView: Registering broadcast receiver");
        // Registered before the wait check below, so a broadcast arriving later can still enable
        // the button. onDestroyView unregisters it, keeping one registration per view.
        LocalBroadcastManager.getInstance(this.getHostActivity()).registerReceiver(bioPageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));

        // The scan button stays disabled until the bio page is ready
        if (!FlagState.enabled) {
            logger.debug("PassportMRZFragment", "onCreate: BioPage not initialized yet, disable button");
            // The wait state shows the progress bar, disables the button and hides the action bar.
            updateScanUi(v, true);
        } else {
            updateScanUi(v, false);
        }

        // Registers this fragment to receive the events posted by the REST handlers below;
        // onDestroyView undoes this.
        InstanceHolder.getInstance().register(this);

        BaseActivity act = getHostActivity();
        act.getResourceManager().styleViewTree((ViewGroup) v);

        return v;
    }

    private void onScanClicked(View v) {

        // If permission is already granted, the wait state is entered and the scan starts at once.
        // Otherwise the launcher asks, and onPermissionResult continues.
        int permissionStatus = androidx.core.content.ContextCompat.checkSelfPermission(this.getHostActivity(), Manifest.permission.CAMERA);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // The request is logged and flushed before the permission prompt appears.
            MrzLogQueue.getInstance().addEvent("mrzStart","Asking for permission").flush(this.getHostActivity());
            permissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            updateScanUi(getView(), true);
            startScan(0);
        }
    }

    /**
     * Both dialog handlers ignore the dialog and the button pressed. They continue with the
     * CaptureResult carried in the verify event.
     */
    private void onLastAttemptConfirmed(ResultCallbackPair eventData, DialogInterface dialog, int which) {
        this.submitBeforeMrz(eventData.getCallback());
    }

    private void onMaxAttemptsConfirmed(ResultCallbackPair eventData, DialogInterface dialog, int which) {
        this.submitBeforeMrz(eventData.getCallback());
    }

    @org.greenrobot.eventbus.Subscribe
    public void onMrzError(ServiceHolder eventData) {
        // Receives the ServiceHolder posted by the onData handlers of both VerifyMRZAsync and
        // SubmitMRZAsync. The error response is passed to the inherited onScanSuccess together
        // with resultCallback.
        logger.debug("PassportMRZFragment","onVerifyMrzError: EventVerifyMrzError received");
        onScanSuccess(eventData.getService(), resultCallback);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSubmitMrzSuccess(StateListenerPair eventData) {
        logger.debug("PassportMRZFragment","onSubmitMrzSuccess: EventSubmitMrzSuccess received");
        handleSubmitSuccess(eventData.getState(), eventData.getCallback());
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVerifyMrzFailed(ServiceCallFailureEvent eventData) {
        // Failure events from verify, authenticity submit and MRZ submit all end here. The screen
        // leaves the wait state so the user can scan again.
        logger.debug("PassportMRZFragment","onVerifyMrzFailed: EventServiceCallFailure received");
        updateScanUi(getView(), false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVerifyMrzSuccess(ResultCallbackPair eventData) {
        logger.debug("PassportMRZFragment","onVerifyMrzSuccess: EventVerifyPassportMrzSuccess received");

        MrzApi.MrzVerifyResponse response = eventData.getRequest();

        // Passport data and applicant id are stored before any dialog is shown, so they are kept
        // even if the user never confirms.
        copyPassportData(response.MrzData, this.getHostActivity().getState());
        setApplicantId(response.Id);

        // The last-attempt warning takes precedence: if both flags are true, only that dialog is
        // shown. If neither flag is set, submission proceeds without a dialog.
        if (response.ShowLastAttemptWarning) {

            // The lockout hours from the device info fill the single placeholder of the localized
            // template.
            String message = String.format(this.getHostActivity().getLocalizedString(StringIds.lastAttemptWarning), this.getHostActivity().getState().deviceInfo.MRZ.MrzLockoutInHours);
            SpannableString spannedMessage = this.linkifyContactUs(message);

            DialogHelper.showDialog(this.getHostActivity(),
                    this.getHostActivity().getLocalizedString(StringIds.passportTitle),
                    null,
                    this.getHostActivity().getLocalizedString(StringIds.lastAttemptLabel),
                    spannedMessage,
                    (dialog, which) -> {
                        this.onLastAttemptConfirmed(eventData, dialog, which);
                    }, null);

        } else if (response.ShowMaxAttemptsWarning) {

            // Two values fill the template in this order: remaining attempts, then lockout hours.
            // For example, 2 and 24 fill the first and second placeholders.
            String message = String.format(this.getHostActivity().getLocalizedString(StringIds.maxAttemptsWarning),
                    response.MrzAttemptsRemaining,
                    this.getHostActivity().getState().deviceInfo.MRZ.MrzLockoutInHours);

            SpannableString spannedMessage = this.linkifyContactUs(message);

            DialogHelper.showDialog(this.getHostActivity(),
                    this.getHostActivity().getLocalizedString(StringIds.passportTitle),
                    null,
                    this.getHostActivity().getLocalizedString(StringIds.maxAttemptsLabel),
                    spannedMessage,
                    (dialog, which) -> {
                        this.onMaxAttemptsConfirmed(eventData, dialog, which);
                    }, null);

        } else {
            this.submitBeforeMrz(eventData.getCallback());
        }
    }

    @Override
    protected void onCaptureComplete(CaptureResult result) {
        logger.debug("PassportMRZFragment", "onActivityResult: RESULT_OK received");
        
        super.onCaptureComplete(result);
        final BaseActivity host = this.getHostActivity();

        updateScanUi(getView(), true);

        MrzApi.MrzService service = new MrzApi.MrzService(host, host.getState());
        service.VerifyMRZAsync(result.mrz, host.getState().journeyState.captureFront, new RestErrorHandler(host) {

            @Override
            public void onSuccess(retrofit2.Call epl, retrofit2.Response response) {
                super.onSuccess(epl, response);
                logger.debug("PassportMRZFragment","on200Response VerifyMRZAsync");

                // The host app may have to confirm eligibility before the MRZ is accepted
                if (PassportMrzFragment.this.getHostActivity().getState().deviceInfo.MRZ.VerifyEligibilityCallback) {
                    // The host callback receives the capture's fields as a map and answers
                    // asynchronously through handleEligibilityResult.
                    resultCallback.performEligibilityVerification(buildFieldMap(result), (wrReturnCode, wrNFCOptions)
                            -> { handleEligibilityResult(response, result, wrReturnCode, wrNFCOptions); });
                } else {
                    // Without an eligibility check, the verify response and capture are posted at
                    // once and reach onVerifyMrzSuccess.
                    ResultCallbackPair pair = new ResultCallbackPair((MrzApi.MrzVerifyResponse)response.body(), result);
                    InstanceHolder.getInstance().post(pair);
                }
            }

            // The NFC options are stored whatever the return code is. success posts the same pair
            // as the direct path. abandoned finishes the host activity with ABANDONED. Any other
            // code calls stopScan, which also returns the UI to idle.
            private void handleEligibilityResult(retrofit2.Response response, CaptureResult result, WRReturnCode returnCode, WRNFCOptions wrnfcOptions) {
                MrzLogQueue.getInstance().addEvent("mrzCallBack","start").flush(getHostActivity());
                MrzLogQueue.getInstance().addEvent("mrzCallBackReturn", returnCode.toString()).flush(getHostActivity());
                appState.journeyState.nfcOptions = wrnfcOptions;
                switch (returnCode) {
                    case success:
                        ResultCallbackPair pair = new ResultCallbackPair((MrzApi.MrzVerifyResponse)response.body(), result);
                        InstanceHolder.getInstance().post(pair);
                        break;
                    case abandoned:
                        ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.ABANDONED, "Call back to wrapper responded with abandon journey");
                        break;
                    default:
                        stopScan();
                        break;
                }
            }

            @Override
            public void onData(retrofit2.Call epl, ErrorResponse errorResponse) {
                super.onData(epl, errorResponse);
                logger.debug("PassportMRZFragment","on422Response VerifyMRZAsync");
                ServiceHolder holder = new ServiceHolder(errorResponse);
                InstanceHolder.getInstance().post(holder);
            }

            @Override
            public void reportError(retrofit2.Call epl, int statusCode, String message, Throwable error) {
                // Here the failure event is posted before super.reportError runs; the other two
                // handlers call super first.
                ServiceCallFailureEvent failureEvent = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(failureEvent);
                super.reportError(epl, statusCode, message, error);
            }

        });
    }

    @Override
    protected void onCaptureError(int resultCode) {
        super.onCaptureError(resultCode);

        // The wait state is cleared first, so the button works again even if the dialog fails.
        updateScanUi(getView(), false);

        DialogContent dialogContent = buildPassportError(resultCode);

        // The dialog's errorDetail is logged as the cancel reason before the failure is shown.
        MrzLogQueue.getInstance().addEvent("mrzCancelled", dialogContent.errorDetail).flush(this.getHostActivity());

        showScanFailure(resultCode, dialogContent);
    }

    @Override
    void stopScan() {
        super.stopScan();
        updateScanUi(getView(), false);
    }

    @Override
    protected void updateScanUi(View v, Boolean wait) {

        // The v argument is not used; only the fields set in onCreateView are.
        logger.debug("PassportMRZFragment", "setWaitState: Wait state set to " + wait);

        if (wait) {
            progressBar.setVisibility(View.VISIBLE);
            scanButton.setEnabled(false);
            hideActionBar(this.getHostActivity());
        } else {
            progressBar.setVisibility(View.GONE);
            scanButton.setEnabled(true);
            showActionBar(this.getHostActivity());
        }
    }

    private void submitBeforeMrz(CaptureResult res) {

        // Document authenticity data, when present, is submitted before the MRZ
        if (res.authenticity != null) {

            DocumentAuthenticityApi.DocumentAuthenticityClient client =
                new DocumentAuthenticityApi.DocumentAuthenticityClient(getHostActivity(), getHostActivity().getState());

            client.Submit(getHostActivity().getTravellerId(), res.authAttempts, res.authenticity, res.documentTypes,
                new RestErrorHandler(this.getHostActivity()) {

                    @Override
                    public void onSuccess(retrofit2.Call epl, retrofit2.Response response) {
                        submitMrz(res);
                    }

                    @Override
                    public void reportError(retrofit2.Call epl, int statusCode, String message, Throwable error) {
                        super.reportError(epl, statusCode, message, error);
                        ServiceCallFailureEvent failureEvent = new ServiceCallFailureEvent();
                        InstanceHolder.getInstance().post(failureEvent);
                    }
                });
        } else {
            submitMrz(res);
        }
    }

    private void submitMrz(CaptureResult res) {

        // sessionToken is a field holding the document image; the success handler below reads it
        // again to store it.
        MrzApi.MrzService service = new MrzApi.MrzService(this.getHostActivity(), this.getHostActivity().getState());

        sessionToken = res.documentImage;

        // The portrait is validated and sent only when the config asks for the bio page photo;
        // otherwise an empty string is sent.
        String rawPortraitData = "";

        if (this.getHostActivity().getState().config.getCaptureBioPagePhoto()) {
            onPortraitResult(res.portraitValidation);
            rawPortraitData = res.portraitImage;
        }

        // Elapsed milliseconds since scanStartTime, cast to int. A scan that started 12,000 ms ago
        // records 12000. handleSubmitSuccess resets the start time afterwards.
        this.getHostActivity().getState().journeyState.captureFront.totalTime = (int) (System.currentTimeMillis() - scanStartTime);

        logger.debug("PassportMRZFragment","HandleVerifyMRZ - before SubmitMRZAsync");
        service.SubmitMRZAsync(this.getHostActivity().getState().deviceInfo.TermsOfService.Version, res.mrz, sessionToken, rawPortraitData, shouldIgnorePortraitValidation(), this.getHostActivity().getState().journeyState.captureFront, new RestErrorHandler(this.getHostActivity()) {

            @Override
            public void onSuccess(retrofit2.Call epl, retrofit2.Response response) {
                super.onSuccess(epl, response);

                // The document image is stored under the "MRZ" key before the success event is
                // posted.
                storeValue(sessionToken, "MRZ", PassportMrzFragment.this.getHostActivity());
                logger.debug("PassportMRZFragment","onResponse - SubmitMRZAsync");

                // Delivered to onSubmitMrzSuccess, which finishes the flow.
                StateListenerPair pair = new StateListenerPair((MrzApi.MrzSubmitResponse)response.body(), res);
                InstanceHolder.getInstance().post(pair);
            }

            @Override
            public void onData(retrofit2.Call epl, ErrorResponse errorResponse) {
                super.onData(epl, errorResponse);

                logger.debug("PassportMRZFragment","on422Response SubmitMRZAsync");
                ServiceHolder holder = new ServiceHolder(errorResponse);
                InstanceHolder.getInstance().post(holder);
            }

            @Override
            public void reportError(retrofit2.Call epl, int statusCode, String message, Throwable error) {
                super.reportError(epl, statusCode, message, error);
                ServiceCallFailureEvent failureEvent = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(failureEvent);
            }

        });
    }

    private void handleSubmitSuccess(MrzApi.MrzSubmitResponse responsePayload, CaptureResult res) {
        this.logger.debug("PassportMRZFragment","handleSubmitMrzSuccess");

        // The capture and applicant id are stored before the validation result is applied, and all
        // of this happens before the completion screen is shown.
        storeCaptureResult(res, this.getHostActivity().getState());
        setApplicantId(responsePayload.Id);

        applyValidationResult(responsePayload, this.getHostActivity().getState());

        // Cleared only after submitMrz has used it to compute totalTime.
        scanStartTime = 0;

        this.logger.debug("PassportMRZFragment","handleSubmitMrzSuccess: MRZ Only scan");

        confirmDocumentImage(true,
                    this.getHostActivity().getLocalizedString(StringIds.mrzCompleteTitle),
                    this.getHostActivity().getLocalizedString(StringIds.mrzCompleteMessage),
                    this.getHostActivity().getLocalizedString(StringIds.passportTitle),
                    responsePayload.IsNewUAN);
    }

    // Texts of the error dialog for a capture result code
    private DialogContent buildPassportError(int resultCode) {
        logger.println(6, "PassportMRZFragment", "PassportError, code: " + resultCode);
        DialogContent res = new DialogContent();
        res.title = this.getHostActivity().getLocalizedString(StringIds.passportTitle);

        // -14 gets the stopped texts. -13 and -10 share the failure texts and replace the passport
        // title with the failure title. 0 gets the empty-scan texts with an empty errorDetail. Any
        // other code gets the failure texts but keeps the passport title, so -10 shows
        // scanFailedTitle while -7 shows passportTitle.
        switch (resultCode) {
            case -14:
                res.message = this.getHostActivity().getLocalizedString(StringIds.scanStoppedMessage);
                // The chained assignment makes errorDetail the same text as the button label.
                res.errorDetail = res.buttonText = this.getHostActivity().getLocalizedString(StringIds.scanStoppedButton);
                break;
            case -13:
            case -10:
                res.message = this.getHostActivity().getLocalizedString(StringIds.scanFailedMessage);
                res.errorDetail = res.buttonText = this.getHostActivity().getLocalizedString(StringIds.scanFailedButton);
                res.title = this.getHostActivity().getLocalizedString(StringIds.scanFailedTitle);
                break;
            case 0:
                res.message = this.getHostActivity().getLocalizedString(StringIds.scanEmptyMessage);
                res.buttonText = this.getHostActivity().getLocalizedString(StringIds.scanEmptyButton);
                res.errorDetail = "";
                break;
            default:
                res.message = this.getHostActivity().getLocalizedString(StringIds.scanFailedMessage);
                res.errorDetail = res.buttonText = this.getHostActivity().getLocalizedString(StringIds.scanFailedButton);
                break;
        }

        return res;
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("PassportMRZFragment", "onStart: PassportMRZFragment started");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("PassportMRZFragment", "onStop: PassportMRZFragment stopped");
    }

    @Override
    public void onDestroyView() {
        logger.debug("PassportMRZFragment", "onDestroyView: PassportMRZFragment view destroyed");
        // Undoes both registrations from onCreateView before the view goes away.
        LocalBroadcastManager.getInstance(this.getHostActivity()).unregisterReceiver(bioPageReceiver);
        InstanceHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * On the expected action it returns the screen to idle, which enables the button. Whatever the
     * action, it then sets up-navigation from requiresSession.
     */
    private final BroadcastReceiver bioPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("PassportMRZFragment", "onReceive: Broadcast received");
            if ("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED".equals(intent.getAction())) {
                logger.debug("PassportMRZFragment", "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                updateScanUi(getView(), false);
            }

            getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(requiresSession());
        }
    };

    @Override
    public boolean requiresSession() {
        return MrzScanner.multipleDocuments;
    }
}
