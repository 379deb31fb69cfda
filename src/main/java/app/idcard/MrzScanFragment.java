/*
 * Drives the shared flow of the MRZ scan screens. onCreate builds a countdown timer from the
 * configured timeout; startScan logs the attempt, starts that timer and runs a DocumentCapture
 * whose callbacks cancel it again, while onFinish cancels the capture and shows a timeout dialog
 * for the scanned side. Server error responses become ScanErrorInfo values that pick a dialog and
 * a follow-up action. Name confirmation goes either to updateMrzOnServer or straight to the result
 * callback. Page changes go through showFragmentWithStack, which also updates the action bar, soft
 * input mode and session timeout. Subclasses supply updateScanUi.
 */
package app.idcard;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import retrofit2.Call;
import retrofit2.Response;

import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.HelpActivity;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdRecord;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextUtil;
import com.solvenix.wrcore.util.WRResult;

/**
 * Base class for the MRZ scan screens; handles the scan timeout
 */

abstract public class MrzScanFragment extends BaseFragment {

    // used to forward the result to the next screen
    MrzScanner.MrzCallback resultCallback;

    // Raw handle to the applicant object
    IdvSession appState;

    /**
     * Passed, with referenceId, to DocumentImageFragment when confirmDocumentImage shows the
     * document image page.
     */
    String sessionToken;

    String referenceId;

    /**
     * Zero means no scan has started yet; startScan sets it once, so later retries keep the time
     * of the first scan.
     */
    long scanStartTime = 0;

    /** scan timeout timer */
    private MrzScanFragment.MrzTimeoutTimer timeoutTimer;

    /** Flag that indicates if the scan is active  */
    private boolean scanActive = false;


    /**
     * Create the request timer
     *
     * @param savedInstanceState Any saved state to be restored
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create timeout timer - use timeout from configuration unless a different value is specified
        int mrzTimeOut = 45;
        // The timeout is in seconds and defaults to 45; it is replaced only when both deviceInfo
        // and its MRZ block exist.
        if (getHostActivity().getState().deviceInfo != null && getHostActivity().getState().deviceInfo.MRZ != null) {
            mrzTimeOut = getHostActivity().getState().deviceInfo.MRZ.MrzTimeOut;
        }

        // The session tag and value are set statically on DocumentCapture before any capture on
        // this screen starts.
        DocumentCapture.setSessionTag(getHostActivity().getLocalizedString(R.string.captureSessionTag));
        DocumentCapture.setSessionValue(getHostActivity().getLocalizedString(R.string.captureSessionValue));

        // Needed so that Up-navigation clicks reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Log MRZ timeout used
        logger.debug("WRMRZFragmentBase", "mrzTimeOut from DB:" + mrzTimeOut);

        // Seconds become milliseconds with one-second ticks, so a timeout of 30 gives a 30000 ms
        // countdown. The timer is built once per fragment and restarted by each startScan.
        timeoutTimer = new MrzTimeoutTimer(mrzTimeOut * 1000L, 1000);
    }

    /**
     * Carries the whole session state and the environment string to HelpActivity; it is used for
     * error dialogs and the "contact us" links.
     */
    private Intent createHelpIntent() {
        Intent helpIntent = new Intent(getHostActivity(), HelpActivity.class);
        helpIntent.putExtra("ApplicationState", getHostActivity().getState());
        helpIntent.putExtra("PARAMETER_IN_ENVIRONMENT", getHostActivity().getLocalizedString(R.string.environment));
        return helpIntent;
    }

    /**
     * Creates the scan fragment for the given document type
     */
    static MrzScanFragment createScanFragment(BaseActivity activity, MrzScanner.DocumentType2 documentType, IdvSession session, MrzScanner.MrzCallback callback) {
        // BRC and BRP share ResidenceDocumentFragment but scan as side 4 and side 3. An unknown
        // type returns null, so callers must handle a missing fragment.
        switch (documentType) {
            case PASSPORT:
                return PassportMrzFragment.newInstance(session, callback);
            case ID_CARD:
                return createIdCardFragment(activity, session, callback);
            case BRC:
                return ResidenceDocumentFragment.newInstance(session, callback, 4);
            case BRP:
                return ResidenceDocumentFragment.newInstance(session, callback, 3);
            default:
                return null;
        }
    }

    /**
     * The checks run in order. The MRZ question wins when both flags are set. The chip question
     * applies only when the host has an "nfc" or "nfc2" step. Otherwise the flagged state is
     * cleared and the ID card MRZ page opens on side 1.
     */
    private static MrzScanFragment createIdCardFragment(BaseActivity activity, IdvSession session, MrzScanner.MrzCallback callback) {
        if (ConfigManager.getInstance().getBoolean("DisplayCardMRZQuestion")) {
            return CardTypeFragment.newInstance(session, callback);
        }
        if (ConfigManager.getInstance().getBoolean("DisplayCardChipQuestion") && (activity.hasContextStep("nfc") || activity.hasContextStep("nfc2"))) {
            return DocumentChoiceFragment.newInstance(session, callback);
        }
        session.isFlagged = false;
        return IDCardMRZFragment.newInstance(session, callback, 1);
    }

    /**
     * Updates the action bar once the view has been created
     *
     * @param view              the layout view
     * @param savedInstanceState saved instance state if present
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Up arrow is shown only for fragments whose requiresSession returns true.
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(requiresSession());
    }

    private void showConfirmDialog(final MrzScanFragment fragment, final boolean isPassport, final String mrz, final String vcb, final String title, final Boolean isNewUan) {

        // Only the positive button has a handler, and it continues into handleNameCorrection.
        DialogHelper.showHtmlDialog(getHostActivity(), title, null, mrz, vcb, (dialog, which) -> handleNameCorrection(fragment, isPassport, isNewUan), null);
    }

    private void handleNameCorrection(MrzScanFragment fragment, boolean isPassport, Boolean isNewUan) {
        // The server update runs only when NameCorrection is not 1, the journey is not submitted,
        // and it is not the case that isComplete is set with NameCorrection 2. For example,
        // NameCorrection 2 with isComplete false updates the server, but with isComplete true the
        // local path runs.
        if (getHostActivity().getState().deviceInfo.NameCorrection.intValue() != 1
                && (!getHostActivity().getState().journeyState.isComplete || getHostActivity().getState().deviceInfo.NameCorrection.intValue() != 2)
                && !getHostActivity().getState().journeyState.isSubmitted) {
            // update mrz and go
            updateMrzOnServer(isPassport, resultCallback);
        } else {
            // A null isNewUan leaves hasMiddleName as it was.
            if (isNewUan != null)
                appState.journeyState.hasMiddleName = isNewUan;
            // The local path hides the given fragment's scan UI and reports true; a successful
            // updateMrzOnServer reports false instead.
            fragment.updateScanUi(fragment.getView(), false);
            resultCallback.onScanComplete(true);
        }
    }

    void  confirmDocumentImage(boolean isPassport, String mrz, String vcb, String title, Boolean isNewUan) {
        // Both branches end in handleNameCorrection. The image page (page 103) calls it through
        // its lambda and the dialog calls it on its positive button.
        if(ConfigManager.getInstance().getBoolean("DisplayDocumentImage")){
            showFragment(DocumentImageFragment.newInstance(appState, resultCallback, sessionToken, referenceId, (fragment) -> handleNameCorrection(fragment, isPassport, isNewUan)), 103);
        } else {
            showConfirmDialog(this, isPassport, mrz, vcb, title, isNewUan);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This item skips the page-specific back handling below.
        if (item.getItemId() == R.id.nonNavigationMenuItem) {
            return super.onOptionsItemSelected(item);
        }

        // The current page's request code decides what Up does; 100 is the code used when
        // DocumentSelectorFragment is shown.
        switch (getHostActivity().getFragmentHelper().getRequestCode()) {

            // When the flag is off, leaving the selector undoes one step of stepScore before
            // popping the page.
            case 100:
                if (ConfigManager.getInstance().getBoolean("AllowUseDTCVC")){
                    resultCallback.onUseDtc();
                } else {
                    appState.journeyState.stepScore--;
                    getHostActivity().getFragmentHelper().popFragment();
                }
                break;

            case 101:
            case 102:
            case 104:
                // show document select screen
                if (MrzScanner.collectSupportedDocuments(appState).size() > 1) {
                    showFragmentWithStack(DocumentSelectorFragment.newInstance(appState, resultCallback), 100, true);
                } else {
                    appState.journeyState.stepScore--;
                    getHostActivity().getFragmentHelper().popFragment();
                }
                break;

            case 105:
            case 106:
            case 107:
            case 109:
                // These pages are popped without changing stepScore.
                getHostActivity().getFragmentHelper().popFragment();
                break;

            default:
                break;
        }
        // The base handler still runs after each branch above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A failed extraction logs only "mrzPortraitNotFound", without a flush, and returns. Otherwise
     * the basic-check result is logged and flushed only when the side-0 portrait mode is Validate,
     * which depends on BioPagePhotoMode being 2 or 3.
     */
    protected void onPortraitResult(CaptureResult.PortraitValidation result) {
        if (CaptureResult.PortraitValidation.ExtractionFailed.equals(result)) {
            MrzLogQueue.getInstance().addEvent("mrzPortraitNotFound", "");
            return;
        }
        MrzLogQueue.getInstance().addEvent("mrzPortraitFound", "");
        if (DocumentCapture.PortraitMode.Validate.equals(getPortraitCaptureMode(0))) {
            if (CaptureResult.PortraitValidation.ValidationSucceeeded.equals(result)) {
                MrzLogQueue.getInstance().addEvent("mrzPortraitBasicCheck", "pass").flush(getHostActivity());
            } else {
                MrzLogQueue.getInstance().addEvent("mrzPortraitBasicCheck", "fail").flush(getHostActivity());
            }
        }
    }

    /**
     * -18 logs a found portrait, the error detail and a failed check; -17 logs a missing portrait;
     * any other code logs a cancel. Every event is flushed at once before the dialog appears.
     */
    protected void showScanFailure(int error, DialogContent content) {
        switch (error) {
            case -18:
                MrzLogQueue.getInstance().addEvent("mrzPortraitFound", "").flush(getHostActivity());
                MrzLogQueue.getInstance().addEvent("mrzError", content.errorDetail).flush(getHostActivity());
                MrzLogQueue.getInstance().addEvent("mrzPortraitBasicCheck", "fail").flush(getHostActivity());
                break;
            case -17:
                MrzLogQueue.getInstance().addEvent("mrzPortraitNotFound", content.errorDetail).flush(getHostActivity());
                break;
            default:
                MrzLogQueue.getInstance().addEvent("mrzCancelled", content.errorDetail).flush(getHostActivity());
                break;
        }

        // buttonText fills the caption slot, followed by title and message, and the dialog has no
        // click handler.
        DialogHelper.showHtmlDialog(getActivity(), content.buttonText, null, content.title, content.message, null, null);
    }


    /**
     * Returns true when the state cannot be read. Otherwise it is true only when the attempts have
     * reached the configured limit and the portrait is optional. For example, 3 attempts with a
     * limit of 3 and optional true gives true, but optional false gives false.
     */
    protected boolean shouldIgnorePortraitValidation() {
        boolean ignoreValidation = true;
        try {
            ignoreValidation = getHostActivity().getState().journeyState.vizPortraitAttempts >= getHostActivity().getState().config.VIZPortraitAttempts
                    && getHostActivity().getState().config.VIZPortraitOptional;
        } catch (Exception ex) {
            logger.errorWithException("WRMRZFragmentBase", "ignorePortraitValidation: Error dereferencing applicant state", ex);
        }

        return ignoreValidation;
    }

    /**
     * Errors reading the state are logged and swallowed, so a scan goes on without counting the
     * attempt.
     */
    protected void incrementPortraitAttempts() {
        try {
            getHostActivity().getState().journeyState.vizPortraitAttempts++;
        } catch (Exception ex) {
            logger.debug("WRMRZFragmentBase", "incrementVizPortraitAttempts: Error dereferencing applicant state");
        }
    }

    protected void resetPortraitAttempts() {
        try {
            getHostActivity().getState().journeyState.vizPortraitAttempts = 0;
        } catch (Exception ex) {
            logger.warn("WRMRZFragmentBase", "resetVizPortraitAttempts: Error dereferencing applicant state");
        }
    }

    /**
     * Portrait capture mode for the given side.
     */

    protected DocumentCapture.PortraitMode getPortraitCaptureMode(int side) {


        DocumentCapture.PortraitMode result;

        // Only sides 0 and 2 can carry a portrait; all other sides skip portrait capture.
        if (side != 0 && side != 2)
            return DocumentCapture.PortraitMode.NoPortrait;

        int setting = getHostActivity().getState().config.BioPagePhotoMode;

        // BioPagePhotoMode 0 means no portrait, 1 means extract only, 2 or 3 means validate, and
        // any other value falls back to no portrait.
        switch (setting) {
            case 0:
                result = DocumentCapture.PortraitMode.NoPortrait;
                break;

            case 1:
                result = DocumentCapture.PortraitMode.ExtractOnly;
                break;

            case 2:
            case 3:
                result = DocumentCapture.PortraitMode.Validate;
                break;

            default:
                result = DocumentCapture.PortraitMode.NoPortrait;
                break;
        }

        return result;
    }

    /**
     * Perform an MRZ scan/capture.
     *
     * @param side The side to scan
     */
    protected void startScan(final int side) {

        logger.println(Log.DEBUG, "WRMRZFragmentBase", "Starting scan");

        // Only the first scan sets the start time, so timing covers every retry.
        if (0 == scanStartTime) {
            scanStartTime = System.currentTimeMillis();
        }
        // The retry count goes up on each call, even when the scanner turns out to be unavailable
        // below.
        getHostActivity().getState().journeyState.captureFront.retryCount++;

        // Side 2 is logged as the other-side start; every other side is logged as a normal start.
        if (side != 2)
            MrzLogQueue.getInstance().addEvent("mrzStart", "");
        else
            MrzLogQueue.getInstance().addEvent("mrzStartOtherSide", "");

        // When the scanner is disabled, only a dialog is shown: no timer, no capture and no
        // portrait attempt.
        if (!FlagState.enabled) {
            DialogHelper.showHtmlDialog(getActivity(), getHostActivity().getLocalizedString(R.string.mrzDialogCaption), null, getHostActivity().getLocalizedString(R.string.scannerUnavailableTitle), getHostActivity().getLocalizedString(R.string.scannerUnavailableMessage), null, null);
        } else {

            // Picks the navigation log label. Sides 1, 3 and 4 share the ID card label, and other
            // side values log nothing here.
            if (side == 0) {
                createRequest("Passport MRZ scan", "enter");
            }
            else if (side == 1 || side == 3 || side == 4)  {
                createRequest("ID card mrz side", "enter");
            }
            else if (side == 2 ) {
                createRequest("ID card non mrz side", "enter");
            }

            final int imgQuality = getHostActivity().getState().deviceInfo.MRZ.BioPageImageQuality;

            // Initiate the scanner
            final DocumentCapture capture = new DocumentCapture();

            // The flag is set before the timer starts so that the first onTick does not cancel the
            // countdown.
            scanActive = true;
            timeoutTimer.startWithSide(side);

            final DocumentCapture.PortraitMode portraitMode = getPortraitCaptureMode(side);

            // The attempt is counted before the ignore check, so the current scan is included. For
            // example, with a limit of 2 and one earlier attempt, the count becomes 2 and
            // validation is ignored if the portrait is optional.
            incrementPortraitAttempts();

            final boolean ignorePortraitValidation = shouldIgnorePortraitValidation();

            // Both callbacks end by cancelling the timeout: onStop through onCaptureError and
            // stopScan, and onResult through onCaptureComplete.
            capture.startCapture(side, portraitMode, ignorePortraitValidation, true, true, imgQuality, new DocumentCapture.CaptureCallback() {

                @Override
                public void onStop(int i) {

                    onCaptureError(i);
                }

                @Override
                public void onResult(CaptureResult captureResult) {

                    onCaptureComplete(captureResult);
                }
            });
        }
    }

    /**
     * Releases the static capture and hides the scan UI; the timeout's onFinish calls it.
     */
    private void cancelScan() {
        logger.println(Log.DEBUG, "WRMRZFragmentBase", "cancelMRZ");
        DocumentCapture.release();
        updateScanUi(getView(), false);
    }

    /**
     * Handles a server error response. It stores its Id as the applicant id, flushes navigation
     * logs, hides the scan UI and shows a dialog built by buildErrorInfo, whose button runs
     * onScanErrorAction.
     */
    void onScanSuccess(ErrorResponse errResp, MrzScanner.MrzCallback resultCallback) {
        setApplicantId(errResp.Id);
        NavigationLogQueue.getInstance().flush(getHostActivity());

        final String localizedNoMRZ = getHostActivity().getLocalizedString(R.string.mrzDialogCaption);

        updateScanUi(this.getView(), false);

        ScanErrorInfo eiC = buildErrorInfo(getHostActivity().getState(), errResp, createHelpIntent());

        DialogHelper.showDialog(getActivity(),
                localizedNoMRZ, null,
                eiC.title,
                eiC.message,
                (dialog, which) -> MrzScanFragment.this.onScanErrorAction(eiC, resultCallback, dialog, which), null);
    }

    /**
     * Retry opens the selector as page 100. The unsupported case closes the app through the
     * callback and finishes with DEVICE_BLOCKED. When neither flag is set, the dialog just closes.
     */
    private void onScanErrorAction(ScanErrorInfo errorInfo, MrzScanner.MrzCallback resultCallback, DialogInterface dialog, int which) {
        // show retry dialog
        if (errorInfo.allowRetry) {

            showFragment(DocumentSelectorFragment.newInstance(appState, resultCallback), 100);

        } else if (errorInfo.showUnsupported) {
            // show unsupported screen
            resultCallback.onCloseApp();
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.DEVICE_BLOCKED, "Device not supported");
        }
    }

    /**
     * showScanFailure reads errorDetail for logging and buttonText, title and message for the
     * dialog.
     */
    static class DialogContent {
        public String message;
        public String title;
        public String statusCode;
        public String errorDetail;
        public String buttonText;
    }

    /**
     * Class that manages the timeout events
     */
    private class MrzTimeoutTimer extends CountDownTimer {

        /**
         * The scan side
         */
        int scanSide;

        /**
         * Constructor
         *
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        MrzTimeoutTimer(final long millisInFuture, final long countDownInterval) {
            // Both durations are in milliseconds, as computed in onCreate.
            super(millisInFuture, countDownInterval);
        }

        /**
         * The side is stored before starting so onFinish can choose matching messages.
         * CountDownTimer.start counts the full duration again from now.
         */
        void startWithSide(final int side) {
            scanSide = side;
            this.start();
        }

        @Override
        public void onFinish() {

            logger.debug("MRZTimeoutTimer", "onFinish");
            // Clearing the flag marks the scan as over before the capture is released and the
            // timeout dialog is shown.
            scanActive = false;

            MrzLogQueue.getInstance().addEvent("mrzTimeOut", "").flush(getHostActivity());

            cancelScan();
            String title = getHostActivity().getLocalizedString(R.string.mrzTimeoutTitle);
            String msg = getHostActivity().getLocalizedString(R.string.mrzTimeoutMessage);

            // Side 0 keeps the default texts. Side 2 uses the other-side texts, side 1 the ID card
            // texts, and sides 3 and 4 the other-side title with the ID card message.
            if(scanSide == 2) {
                title = getHostActivity().getLocalizedString(R.string.mrzTimeoutOtherSideTitle);
                msg = getHostActivity().getLocalizedString(R.string.mrzTimeoutOtherSideMessage);
            } else if (scanSide == 1) {
                title = getHostActivity().getLocalizedString(R.string.mrzTimeoutIdCardTitle);
                msg = getHostActivity().getLocalizedString(R.string.mrzTimeoutIdCardMessage);
            } else if (scanSide == 4 || scanSide ==3 ) {
                title = getHostActivity().getLocalizedString(R.string.mrzTimeoutOtherSideTitle);
                msg = getHostActivity().getLocalizedString(R.string.mrzTimeoutIdCardMessage);
            }

            DialogHelper.showHtmlDialog(getActivity(), getHostActivity().getLocalizedString(R.string.mrzDialogCaption), null, title, msg, null, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Stops the countdown once the scan is marked inactive; onFinish is the only place
            // shown that clears that flag.
            if (!scanActive) {
                this.cancel(); // stops calling onTick()
            }

            logger.debug("MRZTimeoutTimer", "onTick remaining:" + (millisUntilFinished / 1000));
        }
    }

    /**
     * Carries buildErrorInfo's result to the dialog and to onScanErrorAction.
     */
    private static class ScanErrorInfo {
        public String title;
        public Spanned message;
        public boolean showUnsupported;
        public boolean allowRetry;

        public ScanErrorInfo(String title, Spanned message, boolean unsupported, boolean retry) {
            this.title = title;
            this.message = message;
            this.showUnsupported = unsupported;
            this.allowRetry = retry;
        }
    }

    /**
     * Copies the submit response into the journey state field by field: IsNameTruncated to
     * isComplete, IsUnderAge to isSubmitted, CalculatedCentury to stepName, AccessControlSequence
     * to errorMessage and CheckLivenessForThisAge to isRetry. handleNameCorrection later reads
     * isComplete and isSubmitted, and updateMrzOnServer sends stepName.
     */
    void applyValidationResult(MrzApi.MrzSubmitResponse response, final IdvSession state) {
        state.journeyState.scannedMrz.countries = (ArrayList) response.Nationalities;
        state.journeyState.isComplete= (response.IsNameTruncated);
        state.journeyState.isSubmitted = (response.IsUnderAge);
        state.journeyState.stepName = (response.CalculatedCentury);
        state.journeyState.errorMessage = (response.AccessControlSequence);
        state.journeyState.isRetry = (response.CheckLivenessForThisAge);
    }

    private MrzScanFragment.ScanErrorInfo buildErrorInfo(final IdvSession state, final ErrorResponse errResp, final Intent helpIntent) {
        // Only the first error is used, so the response must hold at least one.
        int code = errResp.Errors.get(0).Code;
        String serverErrorMessage = errResp.Errors.get(0).Message;
        int underAge = -1;
        // Data is parsed through its string form, so "18.0" gives 18. It stays -1 when absent and
        // is only shown for code -7.
        if(errResp.Data!=null)
            underAge = Double.valueOf(errResp.Data.toString()).intValue();


        logger.println(6, "WRMRZFragmentBase", "MRZScanError, code: " + code);


        Spanned message;
        String title;
        // Retry starts as allowed, but every case except -13 turns it off.
        boolean allowRetry = true;
        boolean showUnsupported = false;

        switch (code) {
            case -14:
                title = getHostActivity().getLocalizedString(R.string.mrzError14Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError14Message));
                allowRetry = false;
                break;
            case -13:
                title = getHostActivity().getLocalizedString(R.string.mrzError13Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError13Message));
                break;
            case -12:
                title = getHostActivity().getLocalizedString(R.string.mrzError12Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError12Message));
                allowRetry = false;
                break;
            case -11:
                title = getHostActivity().getLocalizedString(R.string.mrzError11Title);
                // Codes -11 and -6 build their message with linkifyContactUs so it can open the
                // help screen.
                message = linkifyContactUs(getHostActivity().getLocalizedString(R.string.mrzError11Message));
                allowRetry = false;
                break;
            case -10:
                title = getHostActivity().getLocalizedString(R.string.mrzError10Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError10Message));
                allowRetry = false;
                break;
            case -9:
                title = getHostActivity().getLocalizedString(R.string.mrzError9Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError9Message));
                allowRetry = false;
                break;
            case -8:
                title = getHostActivity().getLocalizedString(R.string.mrzError8Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError8Message));
                allowRetry = false;
                break;
            case -7:
                // The under-age code puts the age into the message and is the only case that marks
                // the device as unsupported.
                title = getHostActivity().getLocalizedString(R.string.mrzUnderAgeTitle);
                message = Html.fromHtml(String.format(getHostActivity().getLocalizedString(R.string.mrzUnderAgeMessage), underAge));
                allowRetry = false;
                showUnsupported = true;
                break;
            case -6:
                title = getHostActivity().getLocalizedString(R.string.mrzError6Title);
                message = linkifyContactUs(getHostActivity().getLocalizedString(R.string.mrzError6Message));
                allowRetry = false;
                break;
            case -5:
                title = getHostActivity().getLocalizedString(R.string.mrzError5Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError5Message));
                allowRetry = false;
                break;
            case -4:
                title = getHostActivity().getLocalizedString(R.string.mrzErrorTitle);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError4Message));
                allowRetry = false;
                break;
            case -3:
                title = getHostActivity().getLocalizedString(R.string.mrzError3Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError3Message));
                allowRetry = false;
                break;
            case -2:
                title = getHostActivity().getLocalizedString(R.string.mrzError2Title);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError2Message));
                allowRetry = false;
                break;
            case -1:
                title = getHostActivity().getLocalizedString(R.string.mrzErrorTitle);
                message = Html.fromHtml(getHostActivity().getLocalizedString(R.string.mrzError1Message));
                allowRetry = false;
                break;
            case 0:
                // Code 0 gives an empty title and message.
                title = "";
                message = Html.fromHtml("");
                allowRetry = false;
                break;
            default:
                title = getHostActivity().getLocalizedString(R.string.mrzErrorTitle);
                // Unknown codes show the server's own message; String.valueOf turns a null message
                // into the text "null".
                message = Html.fromHtml(String.valueOf(serverErrorMessage));
                allowRetry = false;
                break;
        }

        return new MrzScanFragment.ScanErrorInfo(title, message, showUnsupported, allowRetry);
    }

    /**
     * Renders the HTML first, then asks the base class to link the phrase "contact us" to a help
     * intent.
     */
    SpannableString linkifyContactUs(String text) {

        SpannableString result = new SpannableString(Html.fromHtml(text));

        String contactUs = "contact us";
        Intent helpIntent = createHelpIntent();

        return super.createLinkSpan(result, contactUs, helpIntent);
    }

    /**
     * Replaces the current page without adding it to the back stack.
     */
    void showFragment(MrzScanFragment fragment, int pageNumber) {
        showFragmentWithStack(fragment, pageNumber, false);
    }

    void showFragmentWithStack(MrzScanFragment fragment, int pageNumber, boolean asBackstack) {
        // The page number is passed to the fragment helper and also picks the page title through
        // PageTitles.
        getHostActivity().getFragmentHelper().showFragment(fragment, pageNumber, PageTitles.pageTitle(pageNumber), asBackstack);

        // The Up arrow follows the new fragment's requiresSession, and a missing action bar is
        // skipped.
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }

        // The new fragment's getLayoutResId value is applied as the window's soft input mode.
        getHostActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());

        // Each page can set its own session timeout from the current session.
        getHostActivity().setSessionTimeout(fragment.getSessionTimeout(appState));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs an "enter" event under the fragment's tag and flushes it right away.
        createRequest(getTag(),"enter").flush(getHostActivity());
    }

    void updateMrzOnServer(final boolean isPassport, final MrzScanner.MrzCallback resultCallback) {
        BaseActivity host = getHostActivity();
        IdvSession state = host.getState();
        MrzApi.MrzService mrzService = new MrzApi.MrzService(host, state);

        IdvJourneyState journeyState = state.journeyState;
        // Sends the primary document number, two empty strings, the stepName set by
        // applyValidationResult, and the front-capture data.
        mrzService.UpdateMrzAsync(
                journeyState.primaryDocument.documentNumber,
                "",
                "",
                journeyState.stepName,
                journeyState.captureFront,
                new RestErrorHandler(getHostActivity()) {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        logger.info("WRMRZFragmentBase", "onResponse - UpdateMrzAsync");
                        // On success, IsNewUAN is recorded as hasMiddleName, the id record is
                        // marked completed and the callback gets false.
                        MrzApi.UpdateResponse result = (MrzApi.UpdateResponse)response.body();
                        IdvJourneyState journeyState = state.journeyState;
                        journeyState.hasMiddleName = result.IsNewUAN;
                        journeyState.idRecord.completed = true;

                        resultCallback.onScanComplete(false);
                    }
                    @Override
                    public void onData(Call call, ErrorResponse error) {
                        String isPassportFlag = isPassport ? "passport" : "idcard";
                        logger.info("WRMRZFragmentBase", "onFailure UpdateMrzAsync");
                        // Only the first error is checked. -7 ends the journey as UNDER_AGE, and
                        // any other code is reported and ends it as NON_RECOVERABLE.
                        if (error.Errors.get(0).Code == -7) {
                            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.UNDER_AGE, "Age does not meet criteria for IDV");
                        } else {
                            getHostActivity().reportLevel1("mrzUpdate", String.format("%s - update with current data failed", isPassportFlag));
                            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.NON_RECOVERABLE, "Server error");
                        }
                    }
                    @Override
                    public void reportError(Call call, int code, String message, Throwable t) {
                        String isPassportFlag = isPassport ? "passport" : "idcard";
                        logger.info("WRMRZFragmentBase", "onFailure UpdateMrzAsync");
                        getHostActivity().reportLevel1("mrzUpdate", String.format("%s - update with current data failed", isPassportFlag));
                        // Transport failures are reported too, then left to the base handler.
                        super.reportError(call, code, message, t);
                    }
                });
    }

    /**
     * Called from the capture callback when the capture completes
     *
     * @param capture The capture result
     */
    void onCaptureComplete(final CaptureResult capture) {
        Log.i("WRMRZFragmentBase", "OnCaptureComplete");
        BaseActivity host = getHostActivity();
        // Logs the finish, resets the session timer and stops the timeout countdown.
        MrzLogQueue.getInstance().addEvent("mrzFinish", "").flush(getHostActivity());
        host.resetSessionTimer();
        timeoutTimer.cancel();
    }

    /**
     * Called from the capture callback when the capture stops with an error
     *
     * @param errorCode Internal Error code for the error
     */
    void onCaptureError(final int errorCode) {

        Log.i("WRMRZFragmentBase", "OnCaptureError with code of " + errorCode);

        // The error path logs no MRZ event; it only resets the session timer and cancels the
        // timeout.
        stopScan();
    }

    void stopScan() {
        getHostActivity().resetSessionTimer();
        timeoutTimer.cancel();
    }

    BaseActivity getHostActivity() {

        // The host context must be a BaseActivity, or this cast throws ClassCastException.
        return ((BaseActivity)getHostContext());
    }

    /**
     * Updates the scan UI of the fragment.
     *
     * @param view    The view object
     * @param visible The visibility state
     */
    abstract void updateScanUi(View view, Boolean visible);

    void storeCaptureResult(CaptureResult capture, IdvSession state) {
        // Trailing spaces are trimmed from the MRZ, which is stored with the captured images and
        // quality as a new record that replaces any earlier one.
        state.journeyState.primaryDocument.nameRecord = new IdRecord(
                TextUtil.trimTrailingSpaces(capture.mrz),
                capture.documentImage,
                capture.backImage,
                capture.portraitImage,
                capture.imageQuality
        );
    }

    /**
     * Set the id of the applicant
     */
    void setApplicantId(final String applicantId) {

        // The same id is written to sessionId and messageId and forwarded to the host activity.
        getHostActivity().getState().journeyState.sessionId = applicantId;
        getHostActivity().getState().journeyState.messageId = applicantId;
        getHostActivity().setTravellerId(applicantId);
    }
}
