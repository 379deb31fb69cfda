/*
 * Drives ID card MRZ capture and submission, linking network callbacks to UI steps through the
 * shared event bus. Tapping scan checks camera permission, then starts the scan in scanMode. A
 * completed capture is verified with the MRZ service, optionally after an eligibility callback to
 * the integrating app. A verify success reaches onVerifyMrzSuccess, which may show a lockout or
 * attempts warning before submitting. Submission optionally posts authenticity data first, then
 * submits the MRZ; a success leads to a bio-page dialog and the picture-side fragment. Failures
 * post events that either reset the wait state or go to onScanSuccess. sessionToken and
 * scanStartTime carry state between steps. Bus and broadcast registrations live from onCreateView
 * to onDestroyView.
 */
package app.idcard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.activity.result.contract.ActivityResultContracts;

import app.logging.MrzLogQueue;
import app.session.InstanceHolder;
import app.session.RequestCallbackPair;
import app.session.ServiceCallFailureEvent;
import app.session.ServiceHolder;
import app.session.StateCallbackPair;
import app.ui2.BaseActivity;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRResult;
import com.solvenix.wrcore.util.WRReturnCode;

public class IDCardMRZFragment extends MrzScanFragment {

    /**
     * Scan mode handed to startScan; only the three-argument constructor sets it, so the
     * no-argument constructor leaves it at 0.
     */
    private int scanMode;

    /**
     * Created at field initialisation because AndroidX requires result launchers to be registered
     * before the fragment is started; the callback receives whether camera permission was granted.
     */
    private final ActivityResultLauncher cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onCameraPermissionResult);

    IDCardMRZFragment(IdvSession session, MrzScanner.MrzCallback resultCallback, int scanMode){
        super();
        this.appState = session;
        this.resultCallback = resultCallback;
        this.scanMode = scanMode;
    }

    public IDCardMRZFragment() {
    }

    static IDCardMRZFragment newInstance(IdvSession session, MrzScanner.MrzCallback resultCallback, int scanMode) {
        IDCardMRZFragment fragment = new IDCardMRZFragment (session, resultCallback, scanMode);
        Bundle args = new Bundle();
        args.putInt("page", 109);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean requiresSession() {
        // Session requirement follows the global MrzScanner.multipleDocuments setting.
        return MrzScanner.multipleDocuments;
    }

    /**
     * Wraps the localized instruction string in a builder; no spans are added, so the result is
     * plain text typed as Spannable.
     */
    private Spannable buildInstructionText(){
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString instructions = new SpannableString(getHostActivity().getLocalizedString(StringIds.instructions));
        builder.append(instructions);
        return builder;
    }

    @Override
    protected void updateScanUi(View view,Boolean waiting) {
        // A null view means the fragment has no view left; this is treated as a session timeout
        // and finishes the activity with TIMEOUT instead of touching widgets.
        if (view == null)
        {
            logger.debug("IDCardMRZFragment", "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }
        Button button = view.findViewById(ViewIds.scanButton);
        ProgressBar progress = view.findViewById(ViewIds.waitProgress);
        logger.debug("IDCardMRZFragment", "setWaitState: Wait state set to " + waiting);
        // Waiting shows the progress bar, disables the scan button and hides the action bar; not
        // waiting reverses all three.
        if (waiting) {
            progress.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            hideActionBar(getHostActivity());
        }
        else {
            progress.setVisibility(View.GONE);
            button.setEnabled(true);
            showActionBar(getHostActivity());
        }
    }

    private void submitMrz(CaptureResult result) {

        // When the capture carries authenticity data, that data is submitted first and the MRZ
        // request is sent only on its success; on failure a ServiceCallFailureEvent is posted,
        // which onVerifyMrzFailed answers by clearing the wait state.
        if (result.authenticity != null) {
            DocumentAuthenticityApi.DocumentAuthenticityClient client = new DocumentAuthenticityApi.DocumentAuthenticityClient(getHostActivity(), getHostActivity().getState());

            client.Submit(getHostActivity().getTravellerId(), result.authAttempts, result.authenticity, result.documentTypes, new RestErrorHandler(getHostActivity()) {
                @Override
                public void onSuccess(retrofit2.Call callingService, retrofit2.Response response) {
                    submitMrzRequest(result);
                }

                @Override
                public void reportError(retrofit2.Call callingService, int statusCode, String statusMessage, Throwable error) {
                    super.reportError(callingService, statusCode, statusMessage, error);
                    ServiceCallFailureEvent event = new ServiceCallFailureEvent();
                    InstanceHolder.getInstance().post(event);
                }
            });
        }
        else {
            submitMrzRequest(result);
        }
    }

    private void submitMrzRequest(CaptureResult result) {
        BaseActivity host = getHostActivity();
        // Elapsed milliseconds since scanStartTime, cast to int; for example, a start of 1000 and
        // a current time of 4500 records 3500 as the front capture total time.
        long totalTime = System.currentTimeMillis() - scanStartTime;
        host.getState().journeyState.captureFront.totalTime = (int)totalTime;
        IdvSession session = host.getState();
        IdvJourneyState journey = session.journeyState;
        // Keeps the captured document image in sessionToken, so storeValue below and the
        // picture-side fragment opened later both receive the same value.
        sessionToken = result.documentImage;
        MrzApi.MrzService service = new MrzApi.MrzService(host, session);
        String mrzText = result.mrz;

        // Results go out as bus events, not inline: success posts StateCallbackPair, a data error
        // posts ServiceHolder and other failures post ServiceCallFailureEvent, each handled by a
        // matching subscriber below.
        service.SubmitMRZAsync(session.deviceInfo.TermsOfService.Version, mrzText, sessionToken , "", true, journey.captureFront, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(retrofit2.Call callback, retrofit2.Response response) {
                super.onSuccess(callback, response);
                storeValue(sessionToken, "MRZ", getHostActivity());
                // Each successful submission decrements the session's remaining MRZ attempts by
                // one.
                getHostActivity().getState().journeyState.remainingMrzAttempts--;
                logger.debug("IDCardMRZFragment", "onResponse: SubmitMRZAsync");
                StateCallbackPair event = new StateCallbackPair((MrzApi.MrzSubmitResponse) response.body(), result);
                InstanceHolder.getInstance().post(event);
            }

            @Override
            public void reportError(retrofit2.Call callback, int statusCode, String statusMessage, Throwable error) {
                super.reportError(callback, statusCode, statusMessage, error);
                ServiceCallFailureEvent event = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(event);
            }

            @Override
            public void onData(retrofit2.Call callback, ErrorResponse errorResponse) {
                super.onData(callback, errorResponse);
                logger.debug("IDCardMRZFragment", "on422Response SubmitMRZAsync");
                ServiceHolder service = new ServiceHolder(errorResponse);
                InstanceHolder.getInstance().post(service);
            }

        });
    }

    @Override
    protected void onCaptureComplete(CaptureResult result) {

        super.onCaptureComplete(result);

        logger.debug("IDCardMRZFragment", "onActivityResult: RESULT_OK received");

        BaseActivity host = getHostActivity();
        MrzApi.MrzService service = new MrzApi.MrzService(host, host.getState());
        // Verification comes before submission; on the plain path, the verify response travels as
        // a RequestCallbackPair to onVerifyMrzSuccess.
        service.VerifyMRZAsync(result.mrz, host.getState().journeyState.captureFront, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(retrofit2.Call callback, retrofit2.Response response){
                super.onSuccess(callback, response);
                // With VerifyEligibilityCallback set, the MRZ fields go to the integrating app.
                // Its return code decides the outcome: success posts the same event as the plain
                // path, abandoned finishes the activity with ABANDONED, and any other code stops
                // the scan and clears the wait state.
                if(getHostActivity().getState().deviceInfo.MRZ.VerifyEligibilityCallback){
                    // The integrating app decides how the journey continues
                    resultCallback.performEligibilityVerification(buildFieldMap(result), (WRReturnCode returnCode, WRNFCOptions options) ->{
                        MrzLogQueue.getInstance().addEvent("mrzCallBack","start").flush(getHostActivity());
                        // NFC options from the app are stored before the switch, so they are kept
                        // whatever the return code.
                        appState.journeyState.nfcOptions= options;
                        MrzLogQueue.getInstance().addEvent("mrzCallBackReturn",returnCode.toString()).flush(getHostActivity());
                        switch(returnCode){
                            case success:
                                RequestCallbackPair event = new RequestCallbackPair((MrzApi.MrzVerifyResponse) response.body(), result);
                                InstanceHolder.getInstance().post(event);
                                break;
                            case abandoned:
                                ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.ABANDONED, "Call back to wrapper responded with abandon journey");
                                break;
                            default:
                                // The overridden stopScan also calls updateScanUi with false, so
                                // the scan button becomes usable again.
                                stopScan();
                                break;

                        }
                    });
                }
                else{
                    RequestCallbackPair event = new RequestCallbackPair((MrzApi.MrzVerifyResponse) response.body(), result);
                    InstanceHolder.getInstance().post(event);
                }
            }

            @Override
            public void onData(retrofit2.Call callback, ErrorResponse errorResponse) {
                // This handler posts before calling super, while submitMrzRequest calls super
                // first; the ServiceHolder event ends up in onVerifyMrzError.
                ServiceHolder service = new ServiceHolder(errorResponse);
                InstanceHolder.getInstance().post(service);
                super.onData(callback, errorResponse);
            }

            @Override
            public void reportError(retrofit2.Call callback, int statusCode, String statusMessage, Throwable error) {
                ServiceCallFailureEvent event = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(event);
                super.reportError(callback, statusCode, statusMessage, error);
            }
        });
    }

    @Override
    protected void onCaptureError(int code)
    {
        Log.i("IDCardMRZFragment", "OnCaptureError");
        super.onCaptureError(code);
        // Clears the wait state before building and showing the failure dialog, so the scan button
        // is enabled behind it.
        updateScanUi(getView(),false);
        DialogContent content = buildCaptureError(code);

        logger.debug("IDCardMRZFragment", content.statusCode);
        // For code 0 (user cancelled) the logged detail is empty; every other code logs the
        // dialog's button text.
        MrzLogQueue.getInstance().addEvent("mrzCancelled", content.errorDetail).flush(getHostActivity());
        showScanFailure(code, content);

    }

    /**
     * Maps a capture return code to dialog texts. statusCode goes only to the debug log and
     * errorDetail to the MRZ log queue. For example, -13 and -100 share the camera-failure message
     * and button, but only -13 replaces the title; -14, -15 and -16 share the scan-failed message
     * and differ only in their button text.
     */
    private DialogContent buildCaptureError(int errorCode){
        logger.println(Log.ERROR ,"IDCardMRZFragment","IDCardError, code: " + errorCode);
        DialogContent content = new DialogContent();
        content.title = getHostActivity().getLocalizedString(StringIds.errorTitle);

        switch(errorCode){
            case 0:
                content.statusCode = "onActivityResult: User cancelled";
                content.message = getHostActivity().getLocalizedString(StringIds.messageCancelled);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.buttonCancelled);
                content.errorDetail = "";
                break;
            case -12:
                content.statusCode = "onActivityResult: Return code -12";
                content.message = getHostActivity().getLocalizedString(StringIds.messageNfcFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailNfcFailed);
                content.errorDetail = content.buttonText;
                break;
            case -13:
                content.statusCode = "onActivityResult: Return code -13";
                content.message = getHostActivity().getLocalizedString(StringIds.messageCameraFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailCameraFailed);
                content.errorDetail = content.buttonText;
                content.title = getHostActivity().getLocalizedString(StringIds.titleCameraFailed);
                break;
            case -14:
                content.statusCode = "onActivityResult: Return code -14";
                content.message = getHostActivity().getLocalizedString(StringIds.messageScanFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailContinue);
                content.errorDetail = content.buttonText;
                break;
            case -15:
                content.statusCode = "onActivityResult: Return code -15";
                content.message = getHostActivity().getLocalizedString(StringIds.messageScanFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailRescan);
                content.errorDetail = content.buttonText;
                break;
            case -100:
                content.statusCode = "onActivityResult: Return code -100";
                content.message = getHostActivity().getLocalizedString(StringIds.messageCameraFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailCameraFailed);
                content.errorDetail = content.buttonText;
                break;
            case -11:
                content.statusCode = "onActivityResult: Return code -11";
                content.message = getHostActivity().getLocalizedString(StringIds.messageLocked);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailLocked);
                content.errorDetail = content.buttonText;
                break;
            case -16:
                content.statusCode = "onActivityResult: Return code -16";
                content.message = getHostActivity().getLocalizedString(StringIds.messageScanFailed);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailRetry);
                content.errorDetail = content.buttonText;
                break;
            // Any code not listed, including positive ones other than 0, falls back to the
            // unknown-error texts with the generic title.
            default:
                content.statusCode = "onActivityResult: Unknown return code";
                content.message = getHostActivity().getLocalizedString(StringIds.messageUnknownError);
                content.buttonText = getHostActivity().getLocalizedString(StringIds.detailUnknownError);
                content.errorDetail = content.buttonText;
        }
        return content;
    }

    @Override
    public void onStart(){
        super.onStart();

        logger.debug("IDCardMRZFragment", "onStart: IDCardMRZFragment started");
    }

    @Override
    public void onStop(){
        super.onStop();
        logger.debug("IDCardMRZFragment", "onStop: IDCardMRZFragment stopped");
    }

    @Override
    void stopScan(){
        // Adds a UI reset to the base stopScan, so every caller, including the eligibility default
        // branch, re-enables the button.
        super.stopScan();
        updateScanUi(getView(), false);
    }

    private void handleSubmitMrzSuccess(MrzApi.MrzSubmitResponse response, CaptureResult captureResult){

        logger.debug("IDCardMRZFragment", "handleSubmitMrzSuccess");
        IdvSession state = getHostActivity().getState();
        // Stores the capture, applicant id and validation result, then zeroes scanStartTime before
        // the bio-page dialog appears.
        storeCaptureResult(captureResult, state);
        setApplicantId(response.Id);
        applyValidationResult(response, getHostActivity().getState());
        scanStartTime = 0;
        updateScanUi(getView(), false);

        logger.debug("IDCardMRZFragment", "handleSubmitMrzSuccess: BIO page scan");
        String buttonText = getHostActivity().getLocalizedString(StringIds.bioPageButton);
        String explanation = getHostActivity().getLocalizedString(StringIds.bioPageMessage);
        String title = getHostActivity().getLocalizedString(StringIds.errorTitle);
        // Only the dialog's positive button moves the journey on; no negative action is given.
        DialogHelper.showHtmlDialog(getHostActivity(), title, null, buttonText, explanation, (d, i) -> onBioPageConfirmed(state, response, d, i),null);

    }

    private void onBioPageConfirmed(IdvSession session, MrzApi.MrzSubmitResponse response, DialogInterface dialogInterface, int i){
        session.journeyState.hasMiddleName = response.IsNewUAN;
        logger.debug("IDCardMRZFragment", "ShowReadSuccessPopup: BioPage, starting picture side of ID card");
        // Opens the picture-side page (110), passing sessionToken, which holds the document image
        // set during submission.
        showFragment(IdCardNonMrzFragment.newInstance(appState, resultCallback, sessionToken), 110);
    }

    private void onCameraPermissionResult(Boolean granted) {
        // If permission is granted, the scan starts here; if it is denied, only the wait state is
        // cleared.
        if(granted){
            startScan(scanMode);
        }
        else{
            updateScanUi(getView(),false);
        }
    }

    private void onScanClicked(View view, View v)
    {
        logger.debug("IDCardMRZFragment", "onClick: ScanIDCardMRZ");
        // Without camera permission, the scan starts only from the launcher callback and the wait
        // state is not set; with permission, the wait state is set first and the scan starts at
        // once.
        if(ContextCompat.checkSelfPermission(getHostActivity(),Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            MrzLogQueue.getInstance().addEvent("mrzStart","Asking for permission").flush(getHostActivity());
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
        else{
            updateScanUi(view,true);
            startScan(scanMode);
        }
    }

    /**
     * Both warning confirmations continue the same way, submitting the capture result stored in
     * the event pair.
     */
    private void onLockoutWarningConfirmed(RequestCallbackPair pair, DialogInterface dialog, int which){
        submitMrz(pair.getCallback());
    }

    private void onMaxAttemptsConfirmed(RequestCallbackPair pair, DialogInterface dialog, int which){
        submitMrz(pair.getCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(LayoutIds.idCardMrz, container, false);
        TextView textView = view.findViewById(ViewIds.instructionText);
        textView.setText(buildInstructionText());
        resetPortraitAttempts();


        Button button = view.findViewById(ViewIds.scanButton);
        button.setOnClickListener((v) -> onScanClicked(view, v));
        logger.debug("IDCardMRZFragment", "onCreate: Registering broadcast receiver");
        // Registered each time the view is created and removed in onDestroyView, matching the
        // event bus registration below.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(bioPageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));
        // Until FlagState.enabled is true the page opens in the wait state with the button
        // disabled; the bio-page broadcast clears it later.
        if(FlagState.enabled == false){
            logger.debug("IDCardMRZFragment", "onCreate: BioPage not initialized yet, disable button");
            updateScanUi(view, true);
        }
        else{
            updateScanUi(view, false);
        }

        // Subscribes this fragment's @Subscribe methods to the shared bus; every network outcome
        // above reaches the UI only through these subscriptions.
        InstanceHolder.getInstance().register(this);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        logger.debug("IDCardMRZFragment", "onDestroy: IDCardMRZFragment destroyed");
    }

    @Override
    public void onDestroyView(){

        logger.debug("IDCardMRZFragment", "onDestroyView: IDCardMRZFragment view destroyed");
        // Undoes both registrations made in onCreateView, so neither broadcasts nor bus events
        // reach a fragment without a view.
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(bioPageReceiver);
        InstanceHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

    private final BroadcastReceiver bioPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("IDCardMRZFragment", "onReceive: Broadcast received");
            String action = intent.getAction();
            // Checks the action again even though the filter already limits it, and ignores
            // intents with a null action.
            if (action != null && action.equals("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED")) {
                logger.debug("IDCardMRZFragment", "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                // getView() may return null here; updateScanUi then treats it as a timeout and
                // finishes the activity.
                updateScanUi(getView(), false);

            }
        }
    };
    @org.greenrobot.eventbus.Subscribe
    public void onSubmitMrzSuccess(StateCallbackPair pair)
    {
        logger.debug("IDCardMRZFragment", "onSubmitMrzSuccess: EventSubmitMrzSuccess received");
        handleSubmitMrzSuccess(pair.getState(), pair.getCallback());
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVerifyMrzError(ServiceHolder event)
    {
        logger.debug("IDCardMRZFragment", "onVerifyMrzError: EventVerifyMrzError received");
        // Data errors from either verify or submit arrive here and go to onScanSuccess together
        // with the result callback.
        onScanSuccess(event.getService(), resultCallback);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVerifyMrzFailed(ServiceCallFailureEvent event)
    {
        logger.debug("IDCardMRZFragment", "onVerifyMrzFailed: EventServiceCallFailure received");
        // Network failures from verify, submit or authenticity only clear the wait state, so the
        // user can scan again.
        updateScanUi(getView(), false);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVerifyMrzSuccess(RequestCallbackPair pair)
    {
        logger.debug("IDCardMRZFragment", "onVerifyMrzSuccess: EventVerifyIDCardMrzSuccess received");
        MrzApi.MrzVerifyResponse response = pair.getRequest();
        // MRZ data and applicant id are copied into the session before any warning dialog, so they
        // are set whichever branch runs.
        copyPassportData(response.MrzData, getHostActivity().getState());
        setApplicantId(response.Id);

        // The last-attempt warning is checked first and wins over the max-attempts warning. With
        // either warning, submission waits for the dialog's confirm button; with neither, it
        // submits at once. The last-attempt text is filled with lockout hours only; the
        // max-attempts text is filled with remaining attempts and then lockout hours, for example
        // 2 and 24.
        if (response.ShowLastAttemptWarning){
            String lockoutMessage = String.format(getHostActivity().getLocalizedString(StringIds.lastAttemptFormat), getHostActivity().getState().deviceInfo.MRZ.MrzLockoutInHours);
            SpannableString explanation = linkifyContactUs(lockoutMessage);
            String title = getHostActivity().getLocalizedString(StringIds.errorTitle);
            String buttonText = getHostActivity().getLocalizedString(StringIds.buttonLastAttempt);
            DialogHelper.showDialog(getHostActivity(), title, null, buttonText, explanation, (d, i)->onLockoutWarningConfirmed(pair, d, i),null);
            return;
        }
        else if (response.ShowMaxAttemptsWarning) {
            String maxAttemptsMessage = String.format(getHostActivity().getLocalizedString(StringIds.maxAttemptsFormat), response.MrzAttemptsRemaining, getHostActivity().getState().deviceInfo.MRZ.MrzLockoutInHours);
            SpannableString explanation = linkifyContactUs(maxAttemptsMessage);
            String title = getHostActivity().getLocalizedString(StringIds.errorTitle);
            String buttonText = getHostActivity().getLocalizedString(StringIds.buttonMaxAttempts);
            DialogHelper.showDialog(getHostActivity(), title, null, buttonText, explanation, (d, i) -> onMaxAttemptsConfirmed(pair, d,i), null);
        }
        else {
            submitMrz(pair.getCallback());
        }
    }
}
