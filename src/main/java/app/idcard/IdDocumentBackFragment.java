/*
 * Runs the screen for scanning the back of an ID document: it gets camera permission, starts the
 * capture, and sends the result to the ID-document service. A tap on the scan button either starts
 * the scan or asks for the camera permission first. The base class then calls onCaptureComplete or
 * onCaptureError. A completed capture is merged, turned into a request, optionally preceded by an
 * authenticity report, and sent by submitIdDocument. The service callbacks post events through
 * InstanceHolder, re-enable the button and, on success, show a dialog that leads to the summary
 * page or to cancelListener. The steps share the host activity's session journeyState.
 */
package app.idcard;

import app.session.InstanceHolder;
import app.session.RequestHolder;
import app.session.ServiceBinding;
import app.session.ServiceCallFailureEvent;
import app.logging.IddLogQueue;
import app.logging.MrzLogQueue;
import app.ui2.DialogHelper;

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

import com.ralnevio.documentreader.api.DocumentReader;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.IdDocumentApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.DocumentAuthenticityClient;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRResult;

import retrofit2.Call;
import retrofit2.Response;

public class IdDocumentBackFragment extends IdDocumentFragmentBase {

    private static final String TAG = "IDDocumentBackFragment";

    /**
     * Passed to every startScan call. Only the three-argument constructor sets it; a fragment
     * built by the no-argument constructor keeps false.
     */
    private boolean alternateFlow;

    /**
     * Registered in onCreateView and unregistered in onDestroyView. When the initialization
     * broadcast arrives, it clears the busy state that onCreateView set while FlagState.enabled
     * was false, which enables the scan button.
     */
    private final BroadcastReceiver biopageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug(TAG, "onReceive: Broadcast received");
            if ("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED".equals(intent.getAction())) {
                logger.debug(TAG, "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                // getView() can be null here, and then updateScanUi ends the activity with a
                // timeout result instead of touching the views.
                updateScanUi(getView(), false);
            }
        }
    };

    /**
     * Sends the built scan with the journey's sessionId and the captureRight and captureTop timing
     * records. Each of the three handler outcomes posts an event and calls updateScanUi(getView(),
     * false), so the button is usable again whatever the result.
     */
    private void submitIdDocument(IdDocumentApi.IdDocumentScan scan) {

        // capture the time to close out the ID Doc Back capture time tracking
        getHostActivity().getState().journeyState.captureTop.totalTime = (int)(System.currentTimeMillis() - scanStartTime2);

        final IdvSession session = getHostActivity().getState();
        final IdvJourneyState journeyState = session.journeyState;
        // The session id is sent in its decimal text form, for example 42 becomes "42".
        String journeyId = String.valueOf(journeyState.sessionId);
        IdDocumentApi.IdDocumentClient client = new IdDocumentApi.IdDocumentClient(getHostActivity(), session);

        // The anonymous RestErrorHandler splits the response: onSuccess for an accepted submit,
        // onData for a structured error body, and reportError for a failed call or an unexpected
        // status.
        client.SubmitIDDocumentAsync(journeyId, scan, journeyState.captureRight, journeyState.captureTop, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(Call callback, Response response) {
                super.onSuccess(callback, response);
                // The front image is stored under the key "IDD" only after the service has
                // accepted the submit.
                storeValue(scan.documentImageFront, "IDD", getHostActivity());
                logger.debug(TAG, "onResponse: SubmitIDDocumentAsync");
                // The response body is cast to IdDocumentResult and wrapped so that components
                // registered with InstanceHolder receive the result.
                RequestHolder model = new RequestHolder((IdDocumentApi.IdDocumentResult) response.body());
                InstanceHolder.getInstance().post(model);
                getHostActivity().getState().journeyState.faceRecord.completed = true;
                // isRetry can only stay the same or be replaced by the server's
                // CheckLivenessForThisAge flag. A false isRetry stays false whatever the response
                // says.
                if (getHostActivity().getState().journeyState.isRetry)
                    getHostActivity().getState().journeyState.isRetry = ((IdDocumentApi.IdDocumentResult) response.body()).CheckLivenessForThisAge;
                updateScanUi(getView(), false);
                IddLogQueue.getInstance()
                        .addEvent("iddFinish", "Finished IDD submit")
                        .flush(getHostActivity());
                // Only the positive button has a listener, and it routes to handleDialogResult.
                // The last argument is null, so no second listener is given.
                DialogHelper.showHtmlDialog(getHostActivity(),
                                getHostActivity().getLocalizedString(StringIds.dialogTitle),
                                null,
                                getHostActivity().getLocalizedString(StringIds.dialogMessage),
                                getHostActivity().getLocalizedString(StringIds.dialogButton),
                                (dialog, id) -> handleDialogResult(session, dialog, id),
                                null);
            }

            private void handleDialogResult(IdvSession session, DialogInterface dialog, int id) {
                // The device's IDD display setting chooses the path: true opens the summary
                // fragment as page 114, false ends the flow through cancelListener.
                if (getHostActivity().getState().deviceInfo.IDD.IddDisplayInfo) {
                    IdDocumentSummaryFragment idDocumentSummaryFrag = IdDocumentSummaryFragment.newInstance(session, cancelListener);
                    showFragment(idDocumentSummaryFrag, 114);
                } else {
                    cancelListener.onCancel();
                }
            }

            @Override
            public void onData(Call callback, ErrorResponse errorResponse) {
                super.onData(callback, errorResponse);
                logger.debug(TAG, "on422Response SubmitIDDocumentAsync");
                // The error Id and ErrorHeader are logged before the event is posted, so the
                // failure is recorded even if a later step throws.
                logger.error(TAG, "ID DOCUMENT SUBMIT ERROR - Id=[" + errorResponse.Id + "] ErrorHeader=[" + errorResponse.ErrorHeader + "]");
                ServiceBinding model = new ServiceBinding(errorResponse);
                InstanceHolder.getInstance().post(model);
                updateScanUi(getView(), false);
                // ErrorHeader must hold a decimal integer such as "422", which gives errorCode 422
                // for handleReadError. Any other text makes parseInt throw NumberFormatException.
                int errorCode = Integer.parseInt(errorResponse.ErrorHeader);
                handleReadError(errorCode);
            }

            @Override
            public void reportError(Call callback, int statusCode, String error, Throwable tr) {
                logger.debug(TAG, "onFailure SubmitIDDocumentAsync");
                logger.error(TAG, "ID DOCUMENT SUBMIT FAILED - [" + error + "]");
                ServiceCallFailureEvent model = new ServiceCallFailureEvent();
                InstanceHolder.getInstance().post(model);
                updateScanUi(getView(), false);
                super.reportError(callback, statusCode, error, tr);
            }
        });
    }

    /**
     * Tags the fragment with page 113 in its arguments; the summary page shown after a successful
     * submit uses 114.
     */
    static IdDocumentBackFragment newInstance(IdvSession session, MrzScanner.CancelListener cancelListener, boolean alternateFlow) {
        IdDocumentBackFragment frag = new IdDocumentBackFragment(session, cancelListener, alternateFlow);
        Bundle args = new Bundle();
        args.putInt("page", 113);
        frag.setArguments(args);
        return frag;
    }

    /**
     * This no-argument form is what the framework uses to recreate the fragment, and it leaves
     * appState and cancelListener unset and alternateFlow false.
     */
    public IdDocumentBackFragment() {
    }

    IdDocumentBackFragment(IdvSession session, MrzScanner.CancelListener cancelListener, boolean alternateFlow) {
        this.appState = session;
        this.cancelListener = cancelListener;
        this.alternateFlow = alternateFlow;
    }

    /**
     * Copies the captured data into a new IdDocumentScan. OCR fields come from
     * capturedData.address and barcode fields from capturedData.document. A null section is
     * skipped, so that part of the scan keeps whatever IdDocumentScan starts with. Values are
     * written into the OCR and barcode objects the scan already holds; none are created here.
     */
    private IdDocumentApi.IdDocumentScan buildSubmitRequest(ApplicantData capturedData) {
        IdDocumentApi.IdDocumentScan scan = new IdDocumentApi.IdDocumentScan();
        scan.documentType = capturedData.firstName;
        scan.portraitImage = capturedData.lastName;
        scan.documentImageFront = capturedData.middleName;
        scan.documentImageRear = capturedData.documentNumber;

        if (capturedData.address != null) {
            OcrData ocrData = capturedData.address;
            IdDocumentApi.IdDocumentOcrData data = scan.idDocumentScanOCRData;
            data.documentNumber = ocrData.documentNumber;
            data.dateOfExpiry = ocrData.expiryDate;
            data.dateOfIssue = ocrData.issueDate;
            data.dateOfBirth = ocrData.birthDate;
            data.surname = ocrData.surname;
            data.givenNames = ocrData.givenNames;
            data.surnameAndGivenNames = ocrData.surnameAndGivenNames;
            data.sex = ocrData.sex;
            data.age = ocrData.age;
            data.issuingStateName = ocrData.issuingStateName;
            data.issuingStateCode = ocrData.issuingState;
            data.addressStreet = ocrData.addressStreet;
            data.addressCity = ocrData.addressCity;
            data.addressJurisdictionCode = ocrData.addressJurisdictionCode;
            data.addressPostalCode = ocrData.addressPostalCode;

            // The array is sized from extraFields, and each entry's key becomes idDocumentCode and
            // its value idDocumentText, keeping list order. For example, three extra fields give
            // entries 0 to 2. Every list element must be a KeyValue or the cast throws.
            IdDocumentApi.IdDocumentText[] additionalOcrData = new IdDocumentApi.IdDocumentText[capturedData.address.extraFields.size()];
            scan.idDocumentScanOCRData.additionalData = additionalOcrData;
            for (int i = 0; i < scan.idDocumentScanOCRData.additionalData.length; i++) {
                IdDocumentApi.IdDocumentText additionalDataItem = new IdDocumentApi.IdDocumentText();
                additionalDataItem.idDocumentCode = ((KeyValue) capturedData.address.extraFields.get(i)).key;
                additionalDataItem.idDocumentText = ((KeyValue) capturedData.address.extraFields.get(i)).value;
                scan.idDocumentScanOCRData.additionalData[i] = additionalDataItem;
            }
        }

        if (capturedData.document != null) {
            BarcodeData barcodeData = capturedData.document;
            IdDocumentApi.IdDocumentBarcodeData data = scan.idDocumentScanBarcodeData;
            data.documentNumber = barcodeData.documentNumber;
            data.dateOfExpiry = barcodeData.expiryDate;
            data.dateOfIssue = barcodeData.issueDate;
            data.dateOfBirth = barcodeData.birthDate;
            data.surname = barcodeData.surname;
            data.givenNames = barcodeData.givenNames;
            data.surnameAndGivenNames = barcodeData.surnameAndGivenNames;
            data.sex = barcodeData.sex;
            data.age = barcodeData.age;
            data.issuingStateName = barcodeData.issuingStateName;
            data.issuingStateCode = barcodeData.issuingState;
            data.addressStreet = barcodeData.addressStreet;
            data.addressCity = barcodeData.addressCity;
            data.addressJurisdictionCode = barcodeData.addressJurisdictionCode;
            data.addressPostalCode = barcodeData.addressPostalCode;

            // Same conversion as the OCR extras, but taken from the barcode section's extraFields.
            IdDocumentApi.IdDocumentText[] additionalBarcodeData = new IdDocumentApi.IdDocumentText[barcodeData.extraFields.size()];
            scan.idDocumentScanBarcodeData.additionalData = additionalBarcodeData;
            for (int i = 0; i < scan.idDocumentScanBarcodeData.additionalData.length; i++) {
                IdDocumentApi.IdDocumentText additionalDataItem = new IdDocumentApi.IdDocumentText();
                additionalDataItem.idDocumentCode = ((KeyValue) capturedData.document.extraFields.get(i)).key;
                additionalDataItem.idDocumentText = ((KeyValue) capturedData.document.extraFields.get(i)).value;
                scan.idDocumentScanBarcodeData.additionalData[i] = additionalDataItem;
            }
        }

        return scan;
    }

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is started,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);

    /**
     * The granted branch repeats onScanClicked's direct-start path but uses getView() rather than
     * a captured root view. A denial only resets the button and logs.
     */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            getHostActivity().getState().journeyState.termsAccepted = false;
            IddLogQueue.getInstance()
                .addEvent("iddEvent", "Barcode Camera - Permission Granted")
                .addEvent("iddStartOtherSide", "Started IDD BACK scan")
                .flush(getHostActivity());
            updateScanUi(getView(), true);
            startScan(6, alternateFlow);
        } else {
            updateScanUi(getView(), false);
            IddLogQueue.getInstance()
                            .addEvent("iddEvent", "Barcode Camera - Permission Denied")
                            .flush(getHostActivity());
        }
    }

    /**
     * With the permission already held, the scan starts at once. Otherwise the request is logged
     * and the answer arrives later in onCameraPermissionResult.
     */
    private void onScanClicked(final View finalRootView, View v) {
        logger.debug(TAG, "onClick: Scan ID Document Back");
        if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MrzLogQueue.getInstance()
                        .addEvent("iddEvent", "Asking for permission")
                        .flush(getHostActivity());
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
        } else {
            // termsAccepted is set to false at each scan start and set to true in
            // onCaptureComplete once a capture has been built into a request.
            getHostActivity().getState().journeyState.termsAccepted = false;
            IddLogQueue.getInstance()
                        .addEvent("iddEvent", "Barcode Camera - Permission Granted")
                        .addEvent("iddStartOtherSide", "Started IDD BACK scan")
                        .flush(getHostActivity());
            updateScanUi(finalRootView, true);
            // 6 is the same side code that onCreateView stores in documentSide.
            startScan(6, alternateFlow);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with InstanceHolder while started. onCreateView also registers, and
        // onDestroyView unregisters again.
        InstanceHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        InstanceHolder.getInstance().unregister(this);
    }

    @Override
    protected void updateScanUi(View rootView, Boolean busy) {
        if (rootView == null) {
            logger.debug(TAG, "setWaitState: view is null");
            // Session time-out
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }

        Button scanButton = rootView.findViewById(ViewIds.scanButton);
        ProgressBar scanControlPanelProgressBar = rootView.findViewById(ViewIds.progressBar);
        logger.debug(TAG, "setWaitState: Wait state set to " + busy);
        if (busy) {
            scanControlPanelProgressBar.setVisibility(ProgressBar.VISIBLE);
            scanButton.setEnabled(false);
        } else {
            scanControlPanelProgressBar.setVisibility(ProgressBar.GONE);
            scanButton.setEnabled(true);
        }
    }

    @Override
    protected void onCaptureComplete(ApplicantData scanData, boolean isTransactionComplete) {
        logger.debug(TAG, "OnCaptureComplete");
        super.onCaptureComplete(scanData, isTransactionComplete);
        View rootView = getView();
        // The button stays disabled from the end of capture until one of the service callbacks
        // resets it.
        updateScanUi(rootView, true);
        IddLogQueue.getInstance()
                    .addEvent("iddFinish", "Finished IDD BACK scan")
                    .addEvent("iddEvent", "Barcode scan Capture Completed")
                    .flush(getHostActivity());

        // The new capture is merged into the accumulated result first, and the request is then
        // built from that merged result rather than from scanData alone.
        mergeCaptureResult(scanData);

        ApplicantData result = getCaptureResult();
        IdDocumentApi.IdDocumentScan scan = buildSubmitRequest(result);
        getHostActivity().getState().journeyState.termsAccepted = true;

        // scan errors are reported first, the document is submitted once that report succeeds
        if (scanData.authenticity != null) {
            // Sends the traveller id, attempt count, authenticity data and document types. Its
            // success body is ignored and only triggers the document submit. A failure posts an
            // event and resets the UI without submitting the document.
            new DocumentAuthenticityClient(getHostActivity(), getHostActivity().getState())
                    .Submit(getHostActivity().getTravellerId(), scanData.authAttempts, scanData.authenticity, scanData.documentTypes, new RestErrorHandler(getHostActivity()) {
                @Override
                public void onSuccess(Call callback, Response response) {
                    submitIdDocument(scan);
                }

                @Override
                public void reportError(Call callback, int statusCode, String error, Throwable tr) {
                    super.reportError(callback, statusCode, error, tr);
                    ServiceCallFailureEvent model = new ServiceCallFailureEvent();
                    InstanceHolder.getInstance().post(model);
                    updateScanUi(getView(), false);
                }
            });
        } else {
            // Without authenticity data, the document is submitted directly.
            submitIdDocument(scan);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCaptureError(int errorCode) {
        Log.i(TAG, "OnCaptureError");
        IddLogQueue.getInstance()
                    .addEvent("iddFinish", "Finished IDD BACK scan")
                    .addEvent("iddEvent", "Barcode scan Capture Completed")
                    .flush(getHostActivity());
        // The finish events are flushed before the base handler runs, and handleReadError receives
        // the same errorCode afterwards.
        super.onCaptureError(errorCode);
        logger.error(TAG, "ID DOCUMENT FRONT SCAN COMPLETED WITH ERRORS - BAD DATA");
        handleReadError(errorCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(LayoutIds.idDocumentBackLayout, container, false);
        // Turns off the document reader's logging and its debug saving of logs, images, cropped
        // images and RFID sessions before any scan starts.
        DocumentReader.getInstance().getProcessParams().setLogEnabled(false);
        DocumentReader.getInstance().getProcessParams().debugSaveLogs = false;
        DocumentReader.getInstance().getProcessParams().debugSaveImages = false;
        DocumentReader.getInstance().getProcessParams().debugSaveCroppedImages = false;
        DocumentReader.getInstance().getProcessParams().debugSaveRFIDSession = false;
        // Marks this screen as the side that startScan(6, ...) captures.
        documentSide = 6;
        logger.debug(TAG, "ID DOCUMENT BACK FRAGMENT VIEW CREATED");

        DocumentCapture.setSessionValue(getHostActivity().getLocalizedString(StringIds.scanPrompt));

        Button scanButton = (Button)rootView.findViewById(ViewIds.scanButton);
        // The lambda keeps the inflated rootView, so the click handler updates this view even
        // before getView() returns it.
        scanButton.setOnClickListener(v -> onScanClicked(rootView, v));

        logger.debug(TAG, "onCreate: Registering broadcast receiver");
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(
                biopageReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));
        // If FlagState.enabled is false when the view is built, the button starts disabled and
        // stays so until the broadcast receiver clears the busy state.
        if (!FlagState.enabled) {
            logger.debug(TAG, "onCreate: BioPage not initialized yet, disable button");
            updateScanUi(rootView, true);
        } else {
            updateScanUi(rootView, false);
        }

        InstanceHolder.getInstance().register(this);

        // Applies the resource manager's styling to the whole inflated view tree before it is
        // returned.
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the receiver and InstanceHolder registrations made in onCreateView before the
        // view is released.
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(biopageReceiver);
        InstanceHolder.getInstance().unregister(this);
        super.onDestroyView();
    }
}
