/*
 * Drives a captured ID document through server verification, an authenticity upload and the
 * document submission, then through optional image and summary pages to a result for the
 * navigator. verifyScanResult starts the chain: on success it builds an IdDocumentScan, merges the
 * result into the shared ScanData, and then either shows pages or submits at once. Submission
 * posts the authenticity data first and sends the ID document only after that succeeds; a
 * successful send hands the front image to the listener and goes on through showScanResult. The
 * finish flag carried from submitDocument decides whether showScanResult ends the flow or shows
 * pages. Server errors end in handleReadError, which shows a dialog and clears the current
 * fragment's wait state.
 */
package app.valvono;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import retrofit2.Call;
import retrofit2.Response;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.IdDocumentApi.IdDocumentClient;
import com.solvenix.wrcore.restapi.IdDocumentApi.IdDocumentResult;
import com.solvenix.wrcore.restapi.IdDocumentApi.IdDocumentScan;
import com.solvenix.wrcore.restapi.IdDocumentApi.IdDocumentText;
import com.solvenix.wrcore.restapi.IdDocumentApi.IdDocumentVerifyResult;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.DocumentAuthenticityClient;

import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.DateFormatUtil;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;

import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

import app.logging.IddLogQueue;

public class IdDocumentFlow {
    private Logger2 logger = Logger2.getInstance();

    private BaseActivity activity;
    private ValvoNoFactory.ValvoNoCallback navigator;
    /**
     * Receives the front document image after each successful ID document submission.
     */
    private DocumentFragmentBase.ResultCallback listener;
    /**
     * Passed back unchanged to the navigator when the flow finishes.
     */
    private int requestCode;
    /**
     * Fragment that error handling uses for its wait state and retry dialog; the summary fragment
     * replaces it when Continue is pressed there, so later errors act on that page.
     */
    private DocumentFragmentBase currentFragment;
    /**
     * Gathers results across scans through mergeScanResult; its images feed the image page and its
     * fields feed the summary record.
     */
    private ScanData scanData;
    /**
     * Set from the verified result's portrait image and copied into the summary record.
     */
    private String biometricImage;

    public IdDocumentFlow(BaseActivity activity, DocumentFragmentBase currentFragment,
                          ScanData scanData, ValvoNoFactory.ValvoNoCallback navigator,
                          int requestCode, DocumentFragmentBase.ResultCallback listener) {
        this.activity = activity;
        this.currentFragment = currentFragment;
        this.scanData = scanData;
        this.navigator = navigator;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    private BaseActivity getActivity() {
        return activity;
    }

    /**
     * Closing the error dialog offers a retry only when the current fragment allows one; otherwise
     * the dialog just closes and the page stays as it is.
     */
    private void onErrorDialogButton(DialogInterface dialogInterface, int id) {
        if (currentFragment.isRetryAllowed()) {
            currentFragment.showConfirmDialog();
        }
    }

    /**
     * Shared end point for server errors: the code picks the dialog text in showErrorDialog, and
     * the wait state is cleared so the page accepts input again.
     */
    private void handleReadError(int error) {
        logger.println(Log.ERROR, "WRIDDUtils", "IDD error, code: " + error);
        logger.error("WRIDDUtils", "HandleIDDocumentReadError - OTHER ERROR: " + error);
        showErrorDialog(error);
        currentFragment.setWaitState(currentFragment.getView(), false);
    }

    /**
     * Runs after the ID document is accepted; finish is passed through so that showScanResult
     * either ends the flow or shows the next page.
     */
    private void onSubmitSuccess(
            boolean finish,
            IdDocumentScan request,
            Response response) {
        listener.onValue(request.documentImageFront);

        logger.info("WRIDDUtils", "onResponse: SubmitIDDocumentAsync");
        // The result of response.body() is read as IdDocumentResult, so this handler must only
        // receive that response type.
        if (getActivity().getState().journeyState.isRetry) {
            getActivity().getState().journeyState.isRetry =
                    ((IdDocumentResult) response.body()).CheckLivenessForThisAge;
        }

        showScanResult(finish, request);
    }

    /**
     * First stage of submission: posts the traveller id, capture duration, authenticity checks and
     * additional fields. The ID document goes out only from the success callback, so a failure
     * here stops the chain once the base handler has reported it.
     */
    private void submitDocument(final boolean finish, final IdDocumentScan scan) {
        DocumentAuthenticityClient documentAuthenticityClient =
                new DocumentAuthenticityClient(getActivity(), getActivity().getState());

        final String sessionGuid = getActivity().getTravellerId();

        final int captureDuration = scanData.captureDuration;
        documentAuthenticityClient.Submit(
                sessionGuid,
                captureDuration,
                scanData.regulaResult,
                scanData.additionalFields,
                new RestErrorHandler(getActivity()) {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        sendIdDocument(finish, scan);
                    }

                    @Override
                    public void reportError(Call call, int errorCode, String errorMessage,
                                            Throwable errorThrowable) {
                        super.reportError(call, errorCode, errorMessage, errorThrowable);
                    }
                });
    }

    /**
     * Second stage: sends the scan together with the journey session id and both capture records,
     * whose totalTime verifyScanResult filled in earlier.
     */
    private void sendIdDocument(final boolean finish,
                                final IdDocumentScan scan) {
        IdvSession state = getActivity().getState();
        final IdvJourneyState idvJourneyState = state.journeyState;

        final String sessionId = String.valueOf(idvJourneyState.sessionId);

        IdDocumentClient idDocumentClient = new IdDocumentClient(getActivity(), state);
        idDocumentClient.SubmitIDDocumentAsync(
                sessionId,
                scan,
                idvJourneyState.captureRight,
                idvJourneyState.captureTop,
                new RestErrorHandler(getActivity()) {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        super.onSuccess(call, response);
                        onSubmitSuccess(finish, scan, response);
                    }

                    @Override
                    public void onData(Call call, ErrorResponse errorResponse) {
                        super.onData(call, errorResponse);
                        logger.info("WRIDDUtils", "on422Response SubmitIDDocumentAsync");
                        logger.debug("WRIDDUtils", "ID DOCUMENT SUBMIT ERROR - Id=[" + errorResponse.Id +
                                "] ErrorHeader=[" + errorResponse.ErrorHeader + "]");
                        handleReadError(Integer.parseInt(errorResponse.ErrorHeader));
                    }

                    @Override
                    public void reportError(Call call, int code, String message, Throwable e) {
                        logger.info("WRIDDUtils", "onFailure SubmitIDDocumentAsync");
                        logger.debug("WRIDDUtils", "ID DOCUMENT SUBMIT FAILED - [" + message + "]");
                        super.reportError(call, code, message, e);
                    }
                });
    }

    /**
     * On Continue, the summary page follows when DocDisplayInformation is on; otherwise the flow
     * ends. The images come from the merged scanData, not from the request.
     */
    private void showDocumentImage(final IdDocumentScan request) {
        // 801: document image page
        navigateTo(DocumentImageFragment.newInstance(getActivity().getState(), navigator,
                scanData.documentImageFront,
                scanData.documentImageRear,
                new DocumentImageFragment.ImageFragmentListener() {
            @Override
            public void onContinue(DocumentImageFragment fragment) {
                if (ConfigManager.getInstance().getBoolean("DocDisplayInformation")) {
                    showDocumentInformation(request);
                } else {
                    finishFlow();
                }
            }
        }), 801);
    }

    /**
     * Folds a new result into scanData without overwriting anything. While ocrData is null it
     * takes the result's OCR data, even a null value; only once that is set can a verified result
     * supply barcodeData, and only if none is held yet. Each image and type string is taken only
     * when scanData has none and the new value is non-empty, so the first non-empty value wins.
     * Example: a front scan with OCR followed by a verified scan with a barcode leaves both sets
     * filled.
     */
    private void mergeScanResult(ScanData result) {
        if (scanData.ocrData == null) {
            scanData.ocrData = result.ocrData;
        }
        else if (result.verified && scanData.barcodeData == null) {
            scanData.barcodeData = result.barcodeData;
        }

        // Update the device name with the documentNumber if it hasn't been set at this point.
        if (getActivity().getState().journeyState.deviceName == null ||
                getActivity().getState().journeyState.deviceName.isEmpty()) {
            getActivity().getState().journeyState.deviceName =
                    scanData.ocrData.documentNumber;
        }

        if (scanData.documentType == null &&
                result.documentType != null && !result.documentType.isEmpty()) {
            scanData.documentType = result.documentType;
        }

        if (scanData.portraitImage == null &&
                result.portraitImage != null && !result.portraitImage.isEmpty()) {
            scanData.portraitImage = result.portraitImage;
        }

        if (scanData.documentImageFront == null &&
                result.documentImageFront != null && !result.documentImageFront.isEmpty()) {
            scanData.documentImageFront = result.documentImageFront;
        }

        if (scanData.documentImageRear == null &&
                result.documentImageRear != null && !result.documentImageRear.isEmpty()) {
            scanData.documentImageRear = result.documentImageRear;
        }

        if (scanData.regulaDocumentType == null &&
                result.regulaDocumentType != null && !result.regulaDocumentType.isEmpty()) {
            scanData.regulaDocumentType = result.regulaDocumentType;
        }
    }

    /**
     * Builds the record for the summary page. Each field is picked through chooseValue, with
     * scanData.verified deciding whether barcode values may be used; a missing barcode or OCR set
     * simply gives null candidates.
     */
    private PersonalData buildDocumentRecord() {
        PersonalData record = new PersonalData();

        record.portraitImage = scanData.portraitImage;

        boolean verified = scanData.verified;

        OcrData barcodeData = scanData.barcodeData;
        OcrData ocrData = scanData.ocrData;

        record.surname = chooseValue(verified,
                barcodeData != null ? barcodeData.surname : null,
                ocrData != null ? ocrData.surname : null);
        record.givenNames = chooseValue(verified,
                barcodeData != null ? barcodeData.givenNames : null,
                ocrData != null ? ocrData.givenNames : null);

        // reformatDate converts, for example, 19900131 in yyyyMMdd to 1990-01-31.
        record.birthDate = DateFormatUtil.reformatDate(
                chooseValue(verified,
                        barcodeData != null ? barcodeData.dateOfBirth : null,
                        ocrData != null ? ocrData.dateOfBirth : null),
                "yyyyMMdd", "yyyy-MM-dd");
        record.sex = chooseValue(verified,
                barcodeData != null ? barcodeData.sex : null,
                ocrData != null ? ocrData.sex : null);
        record.biometricImage = biometricImage;

        record.documentNumber = chooseValue(verified,
                barcodeData != null ? barcodeData.documentNumber : null,
                ocrData != null ? ocrData.documentNumber : null);
        record.nationality = chooseValue(verified,
                barcodeData != null ? barcodeData.issuingStateName : null,
                ocrData != null ? ocrData.issuingStateName : null);
        record.expiryDate = DateFormatUtil.reformatDate(
                chooseValue(verified,
                        barcodeData != null ? barcodeData.dateOfExpiry : null,
                        ocrData != null ? ocrData.dateOfExpiry : null),
                "yyyyMMdd", "yyyy-MM-dd");

        // Each source's address is formatted first, so chooseValue compares whole formatted
        // strings rather than single parts.
        String barcodeAddress = barcodeData != null ?
                formatAddress(
                        barcodeData.addressStreet,
                        barcodeData.addressCity,
                        barcodeData.addressJurisdictionCode,
                        barcodeData.addressPostalCode) : null;
        String ocrAddress = ocrData != null ?
                formatAddress(
                        ocrData.addressStreet,
                        ocrData.addressCity,
                        ocrData.addressJurisdictionCode,
                        ocrData.addressPostalCode) : null;
        record.address = chooseValue(verified, barcodeAddress, ocrAddress);

        return record;
    }

    /**
     * Joins the non-blank parts: the street on its own line, then city, jurisdiction and postal
     * code, each followed by a comma and space except the postal code. Example: 1 Main St,
     * Springfield, IL and 62701 give 1 Main St, a newline, then Springfield, IL, 62701. A blank
     * postal code leaves a trailing comma and space, and all-blank parts give an empty string,
     * never null.
     */
    private String formatAddress(
            String street, String city, String jurisdictionCode, String postalCode) {
        StringBuilder sb = new StringBuilder();
        if (!TextFormatUtil.isBlank(street)) {
            sb.append(street);
            sb.append("\n");
        }
        if (!TextFormatUtil.isBlank(city)) {
            sb.append(city);
            sb.append(", ");
        }
        if (!TextFormatUtil.isBlank(jurisdictionCode)) {
            sb.append(jurisdictionCode);
            sb.append(", ");
        }
        if (!TextFormatUtil.isBlank(postalCode)) {
            sb.append(postalCode);
        }
        return sb.toString();
    }

    // The barcode value is used only when valid and not blank; otherwise the OCR value.
    private String chooseValue(boolean valid, String barcodeValue, String ocrValue) {
        // Example: barcode SMITH and OCR SMYTH give SMITH when valid and SMYTH when not; a blank
        // barcode value also gives SMYTH.
        if (!valid) {
            barcodeValue = null;
        }
        return !TextFormatUtil.isBlank(barcodeValue) ? barcodeValue : ocrValue;
    }

    /**
     * Copies one result into a request: the top-level images and type, plus separate OCR and
     * barcode sections that are filled only when that data is present. It reads only the given
     * result, so values merged into scanData from earlier scans are not included.
     */
    private IdDocumentScan buildRequest(ScanData docData) {
        IdDocumentScan request = new IdDocumentScan();
        request.documentType = docData.documentType;
        request.portraitImage = docData.portraitImage;
        request.documentImageFront = docData.documentImageFront;
        request.documentImageRear = docData.documentImageRear;

        if (docData.ocrData != null) {
            request.idDocumentScanOCRData.documentNumber = docData.ocrData.documentNumber;
            request.idDocumentScanOCRData.dateOfExpiry = docData.ocrData.dateOfExpiry;
            request.idDocumentScanOCRData.dateOfIssue = docData.ocrData.dateOfIssue;
            request.idDocumentScanOCRData.dateOfBirth = docData.ocrData.dateOfBirth;
            request.idDocumentScanOCRData.surname = docData.ocrData.surname;
            request.idDocumentScanOCRData.givenNames = docData.ocrData.givenNames;
            request.idDocumentScanOCRData.surnameAndGivenNames = docData.ocrData.surnameAndGivenNames;
            request.idDocumentScanOCRData.sex = docData.ocrData.sex;
            request.idDocumentScanOCRData.age = docData.ocrData.age;
            request.idDocumentScanOCRData.issuingStateName = docData.ocrData.issuingStateName;
            request.idDocumentScanOCRData.issuingStateCode = docData.ocrData.issuingStateCode;
            request.idDocumentScanOCRData.addressStreet = docData.ocrData.addressStreet;
            request.idDocumentScanOCRData.addressCity = docData.ocrData.addressCity;
            request.idDocumentScanOCRData.addressJurisdictionCode = docData.ocrData.addressJurisdictionCode;
            request.idDocumentScanOCRData.addressPostalCode = docData.ocrData.addressPostalCode;
            // additionalData must be non-null here and hold only AdditionalField entries, or the
            // size call or the casts below throw.
            request.idDocumentScanOCRData.additionalData = new IdDocumentText[docData.ocrData.additionalData.size()];

            for (int i = 0; i < request.idDocumentScanOCRData.additionalData.length; i++) {
                IdDocumentText text = new IdDocumentText();
                text.idDocumentCode = ((AdditionalField) docData.ocrData.additionalData.get(i)).idDocumentCode;
                text.idDocumentText = ((AdditionalField) docData.ocrData.additionalData.get(i)).idDocumentText;
                request.idDocumentScanOCRData.additionalData[i] = text;
            }
        }

        if (docData.barcodeData != null) {
            request.idDocumentScanBarcodeData.documentNumber = docData.barcodeData.documentNumber;
            request.idDocumentScanBarcodeData.dateOfExpiry = docData.barcodeData.dateOfExpiry;
            request.idDocumentScanBarcodeData.dateOfIssue = docData.barcodeData.dateOfIssue;
            request.idDocumentScanBarcodeData.dateOfBirth = docData.barcodeData.dateOfBirth;
            request.idDocumentScanBarcodeData.surname = docData.barcodeData.surname;
            request.idDocumentScanBarcodeData.givenNames = docData.barcodeData.givenNames;
            request.idDocumentScanBarcodeData.surnameAndGivenNames = docData.barcodeData.surnameAndGivenNames;
            request.idDocumentScanBarcodeData.sex = docData.barcodeData.sex;
            request.idDocumentScanBarcodeData.age = docData.barcodeData.age;
            request.idDocumentScanBarcodeData.issuingStateName = docData.barcodeData.issuingStateName;
            request.idDocumentScanBarcodeData.issuingStateCode = docData.barcodeData.issuingStateCode;
            request.idDocumentScanBarcodeData.addressStreet = docData.barcodeData.addressStreet;
            request.idDocumentScanBarcodeData.addressCity = docData.barcodeData.addressCity;
            request.idDocumentScanBarcodeData.addressJurisdictionCode = docData.barcodeData.addressJurisdictionCode;
            request.idDocumentScanBarcodeData.addressPostalCode = docData.barcodeData.addressPostalCode;
            // The barcode list follows the same rule as the OCR list.
            request.idDocumentScanBarcodeData.additionalData = new IdDocumentText[docData.barcodeData.additionalData.size()];

            for (int i = 0; i < request.idDocumentScanBarcodeData.additionalData.length; i++) {
                IdDocumentText text = new IdDocumentText();
                text.idDocumentCode = ((AdditionalField) docData.barcodeData.additionalData.get(i)).idDocumentCode;
                text.idDocumentText = ((AdditionalField) docData.barcodeData.additionalData.get(i)).idDocumentText;
                request.idDocumentScanBarcodeData.additionalData[i] = text;
            }
        }

        return request;
    }

    /**
     * Codes 1001 and 1002 select the document error heading and message; every other code, such as
     * 1006 from a failed verify call, gets the generic pair. The message is logged as an iddError
     * event before the dialog opens.
     */
    private void showErrorDialog(int error) {
        String heading;
        String message;
        String popup;

        if (error == 1001 || error == 1002) {
            heading = getActivity().getLocalizedString(StringIds.documentErrorHeading);
            message = getActivity().getLocalizedString(StringIds.documentErrorMessage);
        } else {
            heading = getActivity().getLocalizedString(StringIds.genericErrorHeading);
            message = getActivity().getLocalizedString(StringIds.genericErrorMessage);
        }
        popup = message;

        IddLogQueue.getInstance().addEvent("iddError", popup).flush(getActivity());

        String text = message;

        DialogInterface.OnClickListener okButton =
                (dialog, id) -> {
                    onErrorDialogButton(dialog, id);
                };

        DialogHelper.showHtmlDialog(getActivity(),
                getActivity().getLocalizedString(StringIds.errorDialogTitle),
                null, heading, text, okButton, null);
    }

    /**
     * Replaces the current page without adding a back-stack entry.
     */
    void navigateTo(DocumentFragmentBase fragment, int pageId) {
        navigateToFragment(fragment, pageId, false);
    }

    /**
     * Shows the fragment with its page title, then applies that page's settings: the Up button
     * only when it requires a session, the window soft input mode, and its session timeout for the
     * current state.
     */
    void navigateToFragment(DocumentFragmentBase fragment,
                                    int pageId, boolean addToBackStack) {
        getActivity().getFragmentHelper().showFragment(fragment, pageId,
                PageTitles.titleForPage(pageId), addToBackStack);

        ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }
        getActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());
        getActivity().setSessionTimeout(fragment.getSessionTimeout(getActivity().getState()));
    }

    /**
     * Entry point after a capture: the server checks the document type before anything is
     * submitted. The success handler runs buildRequest before mergeScanResult, so the request
     * holds only this result, while scanData also keeps values from earlier scans.
     */
    void verifyScanResult(ScanData result, boolean isAustralian, long startTime) {
        IddLogQueue.getInstance()
                .addEvent("iddFinish", "Finished IDD FRONT scan")
                .addEvent("iddEvent", "Bio Scan Capture Completed")
                .flush(getActivity());

        IdDocumentClient idDocumentClient =
                new IdDocumentClient(getActivity(), getActivity().getState());
        idDocumentClient.VerifyIDDocument(result.documentType,
                new RestErrorHandler(getActivity()) {
            @Override
            public void onSuccess(Call call, Response response) {
                result.regulaDocumentType = ((IdDocumentVerifyResult) response.body()).DocumentTypeRegulaDescriptor;
                biometricImage = result.portraitImage;
                logger.debug("WRIDDUtils", ((IdDocumentVerifyResult) response.body()).DocumentTypeRegulaDescriptor);

                // Set time taken on capture
                getActivity().getState().journeyState.captureRight.totalTime = (int) (System.currentTimeMillis() - startTime);
                // Elapsed milliseconds since startTime, cast to int; for example, a start of 1000
                // and a current time of 4500 give 3500. The clock is read again for each record,
                // so the two values can differ slightly.
                getActivity().getState().journeyState.captureTop.totalTime = (int) (System.currentTimeMillis() - startTime);

                IdDocumentScan scan = buildRequest(result);
                mergeScanResult(result);

                // With DocDisplayInformation on, submission waits for Continue on the summary
                // page. Otherwise consent is recorded and the document is submitted at once with
                // finish false, so showScanResult can still show the image page.
                if (ConfigManager.getInstance().getBoolean("DocDisplayInformation")) {
                    showScanResult(false, scan);
                } else {
                    getActivity().getState().journeyState.hasConsent = true;
                    submitDocument(false, scan);
                }
            }

            // A structured error is reported as code 1002 and a transport failure as 1006,
            // whatever the server sent.
            @Override
            public void onData(Call call, ErrorResponse errorResponse) {
                handleReadError(1002);
            }

            @Override
            public void reportError(Call call, int errorCode, String errorMessage,
                                    Throwable errorThrowable) {
                handleReadError(1006);
            }
        });
    }

    /**
     * Clears the wait state, then picks the next step: finish ends the flow; otherwise it goes to
     * the image page, else the summary page, else the end, depending on DocDisplayImage and
     * DocDisplayInformation.
     */
    void showScanResult(final boolean finish, final IdDocumentScan request) {
        currentFragment.setWaitState(currentFragment.getView(), false);

        if (finish) {
            finishFlow();
        } else if (ConfigManager.getInstance().getBoolean("DocDisplayImage")){
            showDocumentImage(request);
        } else if (ConfigManager.getInstance().getBoolean("DocDisplayInformation")) {
            showDocumentInformation(request);
        } else {
            finishFlow();
        }
    }

    /**
     * The summary record is built from scanData when the page is created. Continue marks that page
     * busy and makes it currentFragment, so errors clear its wait state; it then submits with
     * finish true, so a successful send ends the flow.
     */
    private void showDocumentInformation(final IdDocumentScan request) {
        DocumentFragmentBase fragment = DocumentSummaryFragment.newInstance(
                getActivity().getState(), buildDocumentRecord(), navigator, new DocumentSummaryFragment.SummaryListener() {
                    @Override
                    public void onContinue(final DocumentFragmentBase fragment) {
                        fragment.setWaitState(fragment.getView(), true);
                        currentFragment = fragment;
                        submitDocument(true, request);
                    }
                });
        // 802: document summary page
        navigateTo(fragment, 802);
    }

    /**
     * Reports the result to the navigator with requestCode; both booleans are passed as false.
     */
    void finishFlow() {
        navigator.onResult(false, requestCode, false);
    }
}
