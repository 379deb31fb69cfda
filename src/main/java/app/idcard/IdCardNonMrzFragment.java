/*
 * Shows the screen for scanning the side of an identity card without an MRZ and sends each capture
 * to the backend. A tap on the scan button checks the camera permission, then either asks for it
 * through permissionLauncher or calls startScan(2) directly. A finished capture goes through
 * submitCapture: it sends document authenticity data first when there is some, then uploads the
 * image. Results come back as events on InstanceHolder, which the fragment joins in onCreateView
 * and leaves in onDestroyView. The scan button stays disabled until FlagState.enabled is true or
 * the bio page broadcast arrives.
 */
package app.idcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Response;

import app.session.ServiceHolder;
import app.session.InstanceHolder;
import app.session.ServiceCallFailureEvent;
import app.session.SessionHelper;
import app.ui2.BaseActivity;
import app.logging.MrzLogQueue;
import app.ui2.CaptureResult;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRResult;

public class IdCardNonMrzFragment extends MrzScanFragment {

    private static final String TAG = "IDCardNonMRZFragment";

    // ---- Permission launcher ----
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Gets the user's answer to the camera prompt. The launcher is registered in a
                // field initializer because AndroidX requires registration before the fragment is
                // created.
                this.onPermissionResult(isGranted);
            }
    );
    /**
     * Re-enables the scan button once the bio page is initialized; onCreateView registers it with
     * LocalBroadcastManager and onDestroyView unregisters it.
     */
    private final BroadcastReceiver biopageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug(TAG, "onReceive: Broadcast received");
            String action = intent.getAction();
            // Ignores any other action, and intents with no action at all.
            if (action != null && action.equals("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED")) {
                logger.debug(TAG, "onReceive: ACTION_BIOPAGE_INITIALIZED received");

                // getView() is null if the view is already gone, and updateScanUi then ends the
                // host activity with a TIMEOUT result.
                updateScanUi(getView(), false);
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can create them again.
     */
    public IdCardNonMrzFragment() {
    }

    /**
     * Stores the session, the result callback and the token in inherited fields; resultCallback is
     * later handed to onScanSuccess.
     */
    IdCardNonMrzFragment(final IdvSession state, final MrzScanner.MrzCallback callback, final String sessionToken) {
        super();
        this.appState = state;
        this.resultCallback = callback;
        this.sessionToken = sessionToken;
    }

    /**
     * Only "page" = 110 goes into the arguments bundle; the session, callback and token are held
     * only in fields set by the constructor.
     */
    static IdCardNonMrzFragment newInstance(final IdvSession state,
                                            final MrzScanner.MrzCallback callback, final String sessionToken) {
        IdCardNonMrzFragment fragment = new IdCardNonMrzFragment(state, callback, sessionToken);
        final Bundle args = new Bundle();
        args.putInt("page", 110);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns a capture error code into dialog text. For example, -12 gives the CAPTURE_ERROR_12
     * message and button, with errorDetail equal to the button text. Code 0 gives an empty
     * errorDetail. Any other code, such as -5, falls to the generic strings. onCaptureError logs
     * errorDetail as the "mrzCancelled" event detail.
     */
    private DialogContent buildErrorState(final int code) {
        logger.println(Log.ERROR, TAG, "IDCardNonMRZError, code: " + code);
        DialogContent errorState = new DialogContent();

        errorState.title = getHostActivity().getLocalizedString(StringIds.DIALOG_TITLE);
        switch (code) {
            case -12:
                errorState.message = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_12_MESSAGE);
                errorState.buttonText = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_12_BUTTON);
                errorState.errorDetail = errorState.buttonText;
                break;

            case -11:
                errorState.message = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_11_MESSAGE);
                errorState.buttonText = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_11_BUTTON);
                errorState.errorDetail = errorState.buttonText;
                break;

            case 0:
                errorState.message = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_0_MESSAGE);
                errorState.buttonText = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_0_BUTTON);
                errorState.errorDetail = "";
                break;

            default:
                errorState.message = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_MESSAGE);
                errorState.buttonText = getHostActivity().getLocalizedString(StringIds.CAPTURE_ERROR_BUTTON);
                errorState.errorDetail = errorState.buttonText;
                break;
        }

        return errorState;
    }

    /**
     * Reached only from onSubmitImageSuccess, after the upload has posted its success event.
     */
    private void handleSubmitImageSuccess() {
        logger.debug(TAG, "handleSubmitImageSuccess");
        this.confirmDocumentImage(false, this.getHostActivity().getLocalizedString(StringIds.IMAGE_SUBMITTED_HEADING),
                this.getHostActivity().getLocalizedString(StringIds.IMAGE_SUBMITTED_BODY), this.getHostActivity().getLocalizedString(StringIds.DIALOG_TITLE),
                null);
    }

    // ---- UI handlers ----
    private void onPermissionResult(final Boolean isGranted) {
        // A refusal only re-enables the button, so the user can tap again and be asked again.
        if (isGranted) {
            this.startScan(2);
            return;
        }

        this.updateScanUi(this.getView(), false);
    }

    private void onScanClick(final View view, final View scanButtonView) {
        logger.debug(TAG, "onClick: ScanIdCardNonMRZ");
        // When permission is missing, the scan starts later, from the permission callback.
        if (ContextCompat.checkSelfPermission(this.getHostActivity(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // Didn't already have permission, so ask for permission to use the camera
            MrzLogQueue.getInstance().addEvent("mrzStartOtherSide", "Asking for permission").flush(getHostActivity());
            permissionLauncher.launch("android.permission.CAMERA");
        } else {
            // Already have permission, so start the scan.
            this.updateScanUi(view, true);
            // Shows the wait state before scanning so the button can't be tapped twice.
            this.startScan(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug(TAG, "onStart: IDCardNonMRZFragment started");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug(TAG, "onStop: IDCardNonMRZFragment stopped");
    }

    @Override
    protected void updateScanUi(View view, Boolean isWaitState) {
        // A null view means the fragment has lost its view, so the whole activity is ended as a
        // session time-out instead of touching widgets.
        if (view == null) {
            logger.debug(TAG, "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(this.getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }

        Button scanButton = view.findViewById(ViewIds.BUTTON_SCAN);
        ProgressBar progressBar = view.findViewById(ViewIds.SCAN_PROGRESS_BAR);
        logger.debug(TAG, "setWaitState: Wait state set to " + isWaitState);
        // The wait state shows the progress bar and disables the button; leaving it hides the bar
        // and enables the button.
        if (isWaitState) {
            progressBar.setVisibility(View.VISIBLE);
            scanButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            scanButton.setEnabled(true);
        }
    }

    /**
     * EventBus picks the handler by event class, so every ServiceHolder posted after an
     * ErrorResponse body from the upload arrives here. The wrapped service is then passed to
     * onScanSuccess with resultCallback.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onSubmitImageError(final ServiceHolder submitImageErrorEvent) {
        logger.debug(TAG, "onVerifyMrzError: EventSubmitImageError received");
        this.onScanSuccess(submitImageErrorEvent.getService(), this.resultCallback);
    }

    /**
     * Both the authenticity and upload error paths post ServiceCallFailureEvent; the only response
     * here is to make the button usable again.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onSubmitImageFailed(final ServiceCallFailureEvent serviceCallFailureEvent) {
        logger.debug(TAG, "onSubmitImageFailed: EventServiceCallFailure received");
        updateScanUi(this.getView(), false);
    }

    /**
     * SessionHelper is the event class that the upload success path posts.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onSubmitImageSuccess(final SessionHelper submitImageSuccessEvent) {
        logger.debug(TAG, "onSubmitImageSuccess: EventSubmitImageSuccess received");
        this.handleSubmitImageSuccess();
    }

    @Override
    protected void onCaptureComplete(final CaptureResult result) {
        // The superclass handles the capture first, and only then does this class submit it.
        super.onCaptureComplete(result);
        Log.i(TAG, "OnCaptureComplete");
        submitCapture(result);
    }

    @Override
    protected void onCaptureError(final int code) {
        Log.i(TAG, "OnCaptureError");
        // Order: the superclass handles the error, the button is re-enabled, the dialog text is
        // built, its detail is logged, and then the failure is shown.
        super.onCaptureError(code);
        updateScanUi(this.getView(), false);
        DialogContent errorState = buildErrorState(code);
        MrzLogQueue.getInstance().addEvent("mrzCancelled", errorState.errorDetail).flush(getHostActivity());
        this.showScanFailure(code, errorState);
    }

    /**
     * With authenticity data, the image is uploaded only after the authenticity call succeeds. If
     * that call fails, a failure event re-enables the button and no upload is done.
     */
    private void submitCapture(final CaptureResult result) {
        if (result.authenticity != null) {
            // Submit the capture to DA then submit the image
            DocumentAuthenticityApi.DocumentAuthenticityClient client = new DocumentAuthenticityApi.DocumentAuthenticityClient(getHostActivity(), this.getHostActivity().getState());
            client.Submit(this.getHostActivity().getTravellerId(), result.authAttempts, result.authenticity, result.documentTypes, new RestErrorHandler(getHostActivity()) {
                @Override
                public void onSuccess(Call source, Response apiResponse) {
                    uploadCapturedImage(result);
                }

                @Override
                public void reportError(Call source, int statusCode, String errorMessage, Throwable throwable) {
                    super.reportError(source, statusCode, errorMessage, throwable);
                    ServiceCallFailureEvent event = new ServiceCallFailureEvent();
                    InstanceHolder.getInstance().post(event);
                }
            });
        } else {
            // Upload captured image
            uploadCapturedImage(result);
        }
    }

    /**
     * Sets the inherited referenceId to the document image, then sends it with the session id, the
     * portrait, the portrait validation flag and captureFront. Its three callbacks post the
     * success, error-body or failure event.
     */
    private void uploadCapturedImage(final CaptureResult result) {
        BaseActivity activity = getHostActivity();
        IdvJourneyState journeyState = activity.getState().journeyState;

        referenceId = result.documentImage;

        // The portrait stays an empty string unless the config asks for the bio page photo; in
        // that case the portrait validation is reported before the upload.
        String portrait = "";
        if (activity.getState().config.getCaptureBioPagePhoto()) {
            onPortraitResult(result.portraitValidation);
            portrait = result.portraitImage;
        }

        MrzApi.MrzService api = new MrzApi.MrzService(activity, activity.getState());
        api.SubmitImageAsync(journeyState.sessionId, referenceId, portrait, this.shouldIgnorePortraitValidation(), journeyState.captureFront, new RestErrorHandler(activity) {
            @Override
            public void onSuccess(final Call source, final Response response) {
                super.onSuccess(source, response);
                logger.debug(TAG, "onResponse: SubmitImageAsync");
                SessionHelper successEvent = new SessionHelper();
                InstanceHolder.getInstance().post(successEvent);
            }

            @Override
            public void onData(final Call source, final ErrorResponse result) {
                super.onData(source, result);
                logger.debug(TAG, "on422Response VerifyMRZAsync");

                // An ErrorResponse body is wrapped in ServiceHolder, which onSubmitImageError
                // accepts.
                ServiceHolder failureEvent = new ServiceHolder(result);
                InstanceHolder.getInstance().post(failureEvent);
            }

            @Override
            public void reportError(final Call source, final int statusCode, final String errorMessage,
                                    final Throwable cause) {
                // The failure event is posted before the base error handling runs.
                ServiceCallFailureEvent serviceCallFailureEvent = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(serviceCallFailureEvent);
                super.reportError(source, statusCode, errorMessage, cause);
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = layoutInflater.inflate(LayoutIds.idcard_nonmrz, viewGroup, false);
        Button scanBack = view.findViewById(ViewIds.BUTTON_SCAN);
        // The lambda passes the root view so updateScanUi can find both the button and the
        // progress bar.
        scanBack.setOnClickListener((v) -> onScanClick(view, v));

        logger.debug(TAG, "onCreate: Registering broadcast receiver");

        // The receiver is registered before FlagState.enabled is read, so a broadcast sent after
        // that check is still caught.
        LocalBroadcastManager.getInstance(this.getHostActivity()).registerReceiver(this.biopageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));

        // If the bio page isn't ready, the button starts disabled and waits for the broadcast.
        if (!FlagState.enabled) {
            logger.debug(TAG, "onCreate: BioPage not initialized yet, disable button");
            updateScanUi(view, true);
        } else {
            updateScanUi(view, false);
        }

        // Registration lets the Subscribe methods get upload events; it is undone in onDestroyView
        // so no events reach a fragment without a view.
        InstanceHolder.getInstance().register(this);
        this.getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions end before super.onDestroyView, so no event or broadcast is handled
        // during teardown.
        LocalBroadcastManager.getInstance(this.getHostActivity()).unregisterReceiver(biopageReceiver);
        InstanceHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

}
