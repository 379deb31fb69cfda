/*
 * Drives the front-side document scan. The Scan button checks camera permission and calls
 * startScan(5); the capture hooks then send the result to IdDocumentApi for verification and
 * prompt for the back side. The button starts disabled unless FlagState.enabled is set, and the
 * ACTION_BIOPAGE_INITIALIZED local broadcast enables it. updateScanUi switches between waiting
 * (spinner shown, Scan disabled) and idle; a denied permission and every verification outcome
 * return it to idle. Lifecycle callbacks keep the broadcast receiver and the InstanceHolder
 * registration in step with the fragment being shown.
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
import app.logging.IddLogQueue;
import app.logging.MrzLogQueue;
import app.session.InstanceHolder;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.IdDocumentApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRResult;

public class IdDocumentFrontFragment extends IdDocumentFragmentBase {

    private static final String TAG = "IDDocumentFrontFragment";

    IdDocumentFrontFragment(IdvSession session, MrzScanner.CancelListener cancelListener) {
        this.appState = session;
        this.cancelListener = cancelListener;
    }

    public IdDocumentFrontFragment() {
    }

    /**
     * Only the page value 112 goes into the arguments bundle; the session and cancel listener live
     * in fields set by the constructor.
     */
    static IdDocumentFrontFragment newInstance(IdvSession session, MrzScanner.CancelListener cancelListener) {
        IdDocumentFrontFragment fragment = new IdDocumentFrontFragment(session, cancelListener);
        Bundle args = new Bundle();
        args.putInt("page", 112);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the fragment reaches the created state; the answer arrives in onCameraPermissionResult.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);

    /**
     * Runs after the system permission prompt. Granted repeats the already-granted branch of
     * onScanClicked: clear iddConfirmed, log the start, enter the wait state and start the scan.
     * Denied returns to idle and flushes the log. getView() may be null here, in which case
     * updateScanUi finishes the activity with a timeout.
     */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            getHostActivity().getState().journeyState.iddConfirmed = false;
            IddLogQueue.getInstance().addEvent("iddEvent", "Biopage Camera - Permission Granted").addEvent("iddStart", "Started IDD FRONT scan");
            updateScanUi(getView(),true);
            startScan(5);
        } else {
            updateScanUi(getView(),false);
            IddLogQueue.getInstance().addEvent("iddEvent", "Biopage Camera - Permission Denied").flush(getHostActivity());
        }
    }

    /**
     * v is the fragment's root view, as passed by the listener in onCreateView, which updateScanUi
     * needs to find both the button and the spinner.
     */
    private void onScanClicked(View v, View view) {
        //clear the cached result
        cachedCaptureResult = new ApplicantData();
        logger.debug(TAG, "onClick: Scan ID Document Front");

        // Without camera permission nothing starts here; the scan continues from
        // onCameraPermissionResult once the user answers.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MrzLogQueue.getInstance().addEvent("iddEvent", "Asking for permission").flush(getHostActivity());
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            // iddConfirmed is cleared before each scan so a true value left by an earlier attempt
            // does not carry over into this one.
            getHostActivity().getState().journeyState.iddConfirmed = false;
            IddLogQueue.getInstance().addEvent("iddEvent", "Biopage Camera - Permission Granted").addEvent("iddStart", "Started IDD FRONT scan");
            updateScanUi(v,true);
            startScan(5);
        }
    }

    @Override
    protected void updateScanUi(View v, Boolean waitState) {
        if (v == null) {
            logger.debug(TAG, "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
        } else {
            Button btnScanFront = v.findViewById(ViewIds.btnScanFront);
            ProgressBar progressBar = v.findViewById(ViewIds.progressScanFront);
            logger.debug(TAG, "setWaitState: Wait state set to " + waitState);
            if (waitState) {
                progressBar.setVisibility(View.VISIBLE);
                btnScanFront.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                btnScanFront.setEnabled(true);
            }
        }
    }

    /**
     * Listens for the action registered in onCreateView and onResume; on arrival it leaves the
     * wait state, which enables the Scan button that onCreateView disabled while FlagState.enabled
     * was false.
     */
    private final BroadcastReceiver biopageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug(TAG, "onReceive: Broadcast received");
            final String action = intent.getAction();
            if ("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED".equals(action)) {
                logger.debug(TAG, "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                updateScanUi(getView(), false);
            }
        }
    };

    @Override
    protected void onCaptureComplete(ApplicantData result, boolean countryUKTurkey) {
        logger.debug(TAG, "OnCaptureComplete");
        super.onCaptureComplete(result, countryUKTurkey);

        IddLogQueue.getInstance().addEvent("iddFinish", "Finished IDD FRONT scan").addEvent("iddEvent", "Bio Scan Capture Completed").flush(getHostActivity());

        IdDocumentApi.IdDocumentClient idDocumentClient = new IdDocumentApi.IdDocumentClient(
                getHostActivity(), getHostActivity().getState());

        idDocumentClient.VerifyIDDocument(result.firstName, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(Call apiCallback, Response response) {
                updateScanUi(getView(), false);


                // The response field DocumentTypeRegulaDescriptor is written into
                // result.dateOfBirth before mergeCaptureResult, so the merged capture carries the
                // server's value in that field.
                result.dateOfBirth = ((IdDocumentApi.IdDocumentVerifyResult) response.body()).DocumentTypeRegulaDescriptor;
                mergeCaptureResult(result);

                getHostActivity().getState().journeyState.iddConfirmed = true;
                // Elapsed milliseconds since scanStartTime2, cast to int; for example, a start
                // 4,500 ms ago stores 4500.
                getHostActivity().getState().journeyState.captureFront.totalTime = (int)(System.currentTimeMillis() - scanStartTime2);
                logger.debug(TAG, ((IdDocumentApi.IdDocumentVerifyResult) response.body()).DocumentTypeRegulaDescriptor);
                // Moving on is left to the user: only the dialog's button opens the back-side
                // fragment.
                DialogHelper.showHtmlDialog(getHostActivity(), getHostActivity().getLocalizedString(StringIds.scanBackMessage), null, getHostActivity().getLocalizedString(StringIds.dialogTitle),
                        getHostActivity().getLocalizedString(StringIds.dialogButton), (d, w) -> openBackFragment(countryUKTurkey, d, w), null);
            }

            // Resets backScanState to -1, then shows IdDocumentBackFragment with the value 113,
            // passing on countryUKTurkey from the capture.
            private void openBackFragment(boolean countryUKTurkey, DialogInterface d, int w) {
                getHostActivity().getState().journeyState.backScanState = -1;
                IdDocumentBackFragment fragment = IdDocumentBackFragment.newInstance(appState, cancelListener, countryUKTurkey);
                showFragment(fragment, 113);
            }

            // onData receives an error body from the server and reportError a failed call; both
            // return to idle but pass different codes to handleReadError, so the two cases stay
            // apart.
            @Override
            public void onData(Call call, ErrorResponse resp) {
                updateScanUi(getView(), false);
                handleReadError(1002);
            }

            @Override
            public void reportError(Call call, int code, String messsage, Throwable unpackedEx) {
                updateScanUi(getView(), false);
                handleReadError(1006);
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onCaptureError(int errorCode) {

        Log.i(TAG, "OnCaptureError");
        IddLogQueue.getInstance().addEvent("iddFinish", "Finished IDD FRONT scan").addEvent("iddEvent", "Bio Scan Capture Completed").flush(getHostActivity());
        super.onCaptureError(errorCode);

        logger.debug(TAG, "ID DOCUMENT FRONT SCAN COMPLETED WITH ERRORS - BAD DATA");
        //let the base class handle the error
        this.handleReadError(errorCode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.fragmentIdDocumentFront, container, false);
        // documentSide and the session tag are set before any scan can start, since the Scan
        // button is only wired just below.
        documentSide = 5;
        DocumentCapture.setSessionTag(getHostActivity().getLocalizedString(StringIds.sessionTag));
        logger.debug(TAG, "ID DOCUMENT FRONT FRAGMENT VIEW CREATED");

        Button button = view.findViewById(ViewIds.btnScanFront);
        // The lambda passes the root view first so onScanClicked can reach the spinner as well as
        // the button.
        button.setOnClickListener(clickView -> onScanClicked(view, clickView));

        // The receiver is registered on every view creation and unregistered in onPause. onResume
        // registers it again.
        logger.debug(TAG, "onCreate: Registering broadcast receiver");
        // Register the receiver
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(biopageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));

        // Initial state: button disabled until Biopage is initialized
        if (!FlagState.enabled) {
            // The wait state here doubles as the disabled state until the receiver switches it
            // off.
            logger.debug(TAG, "onCreate: BioPage not initialized yet, disable button");
            updateScanUi(view, true);
        } else {
            updateScanUi(view, false);
        }
        // Registered both here and in onStart, and removed in both onPause and onStop.
        InstanceHolder.getInstance().register(this);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first removes the registration made in onCreateView, since
        // LocalBroadcastManager keeps an entry per registerReceiver call and a second entry would
        // deliver each broadcast twice.
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(biopageReceiver);
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(biopageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));
    }

    @Override
    public void onStart() {
        super.onStart();
        InstanceHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        InstanceHolder.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause() stops broadcasts from reaching a paused fragment;
        // onResume restores the registration.
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(biopageReceiver);
        InstanceHolder.getInstance().unregister(this);
        super.onPause();
    }
}
