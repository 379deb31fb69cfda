/*
 * Runs a timed capture of one side of an ID document, where 5 is the front and 6 the back, and
 * walks the user through error, timeout, retry and skip dialogs. startScan starts a CountDownTimer
 * and a DocumentCapture together. The capture callbacks go to onCaptureError or onCaptureComplete,
 * and both cancel the timer. If the timer finishes first, the capture is released and the timeout
 * dialog is shown. Attempt counts per side live in the host's journey state, and canSkipScan
 * compares them with the IDD config. The timer is built in onCreate, so onCreate must run before
 * startScan.
 */
package app.idcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import app.logging.IddLogQueue;
import app.ui2.DialogHelper;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;

public abstract class IdDocumentFragmentBase extends MrzScanFragment {
    /**
     * Called when the user confirms skipping. It is also handed to the new front fragment that
     * onOptionsItemSelected opens.
     */
    MrzScanner.CancelListener cancelListener;
    /**
     * Read by canSkipScan, showReadErrorDialog and the timeout log, where 6 picks the back branch
     * and every other value takes the front branch.
     */
    int documentSide = 0; // 5 front side - 6 back side

    long scanStartTime2 = 0;
    /**
     * Set true when a capture is launched, and cleared by the timer's onFinish and by onDestroy.
     * onTick stops the timer once it is false.
     */
    private boolean scanInProgress = false;
    private IdTimeoutTimer timeoutTimer2;
    /**
     * Static, so one merged result is shared by every instance, for example the front and back
     * fragments. It stays null until setCaptureResult runs.
     */
    static ApplicantData cachedCaptureResult;

    /**
     * Only the timer's onFinish calls this, to drop the running capture and return the UI to its
     * idle state.
     */
    private void cancelScan2(){
        logger.println(Log.DEBUG,"WRIDDocumentFragmentBase","cancelIDDocument");
        DocumentCapture.release();
        updateScanUi(getView(),false);
    }
    /**
     * Uses the back counter for side 6 and the front counter otherwise. With IddScanSkip on and
     * IddRetries 3, a count of 3 returns true and a count of 2 returns false. Because startScan
     * increments the count before capturing, it counts attempts that were started.
     */
    private boolean canSkipScan() {
        int retryCount;
        if(documentSide == 6) {
            retryCount = getHostActivity().getState().journeyState.captureBack.retryCount;
        }
        else {
            retryCount = getHostActivity().getState().journeyState.captureFront.retryCount;
        }
        ApplicationConfigApi.IddConfig iddConfig = getHostActivity().getState().deviceInfo.IDD;
        if(iddConfig.IddScanSkip && retryCount >= iddConfig.IddRetries) {
            return true;
        }
        return false;
    }
    /**
     * Second confirmation, reached after Skip in the retry dialog. Only the onSkipChosen handler
     * leaves the flow, through cancelListener.
     */
    private void showSkipDialog() {
        String skipText = getHostActivity().getLocalizedString(StringIds.skipConfirmTitle);
        String cancelText = getHostActivity().getLocalizedString(StringIds.skipConfirmMessage);
        String title = getHostActivity().getLocalizedString(StringIds.skipConfirmTryAgain);
        String bodyText  = getHostActivity().getLocalizedString(StringIds.skipConfirmSkip);

        DialogHelper.showHtmlDialog(getHostActivity(),
                title,
                bodyText,
                skipText,
                cancelText,
                (DialogInterface dialog, int result) -> onTryAgainFromSkip(dialog, result),
                (DialogInterface dialog, int result) -> onSkipChosen(dialog, result));
    }

    /**
     * The back side always gets the generic back message, whatever the code. The front maps 1001
     * and 1002 to their own texts and every other code to the default. The event text is logged
     * and flushed before the dialog opens.
     */
    private void showReadErrorDialog(int errorCode) {
        String bodyText;
        String eventText;

        if(documentSide == 6) {
            bodyText = getHostActivity().getLocalizedString(StringIds.backReadErrorTitle);
            eventText = getHostActivity().getLocalizedString(StringIds.backReadErrorMessage);
        }
        else {
            switch (errorCode) {
                case 1001:
                    bodyText = getHostActivity().getLocalizedString(StringIds.readError1001Title);
                    eventText = getHostActivity().getLocalizedString(StringIds.readError1001Message);
                    break;
                case 1002:
                    bodyText = getHostActivity().getLocalizedString(StringIds.readError1002Title);
                    eventText = getHostActivity().getLocalizedString(StringIds.readError1002Message);
                    break;
                default:
                    bodyText = getHostActivity().getLocalizedString(StringIds.readErrorTitle);
                    eventText = getHostActivity().getLocalizedString(StringIds.readErrorMessage);
                    break;
            }
        }
        IddLogQueue.getInstance().addEvent("iddError",eventText).flush(getHostActivity());

        DialogHelper.showHtmlDialog(getHostActivity(),
                getHostActivity().getLocalizedString(StringIds.buttonOk),
                null,
                bodyText,
                eventText,
                (DialogInterface dialog, int result) -> onReadErrorDismissed(dialog, result),
                null);
    }
    private void showTimeoutDialog() {
        String bodyText = getHostActivity().getLocalizedString(StringIds.timeoutTitle);

        DialogHelper.showHtmlDialog(getHostActivity(),
                getHostActivity().getLocalizedString(StringIds.buttonOk),
                null,
                bodyText,
                getHostActivity().getLocalizedString(StringIds.timeoutMessage),
                (DialogInterface dialog, int result) -> onTimeoutDismissed(dialog, result),
                null);
    }
    /**
     * The Try Again handler only logs. The Skip handler opens showSkipDialog, so skipping takes
     * two confirmations.
     */
    private void showRetryDialog() {
        String title = getHostActivity().getLocalizedString(StringIds.retryTryAgain);
        String bodyText = getHostActivity().getLocalizedString(StringIds.retrySkip);
        String okText = getHostActivity().getLocalizedString(StringIds.timeoutTitle);
        String cancelText = getHostActivity().getLocalizedString(StringIds.timeoutMessage);

        DialogHelper.showHtmlDialog(getHostActivity(),
                title,
                bodyText,
                okText,
                cancelText,
                (DialogInterface dialog, int result) -> onRetryChosen(dialog, result),
                (DialogInterface dialog, int result) -> onSkipFromRetry(dialog, result));
    }
    private void incrementRetryCount(int side) {
        if(side == 6) {
            getHostActivity().getState().journeyState.captureBack.retryCount++;
        }
        else {
            getHostActivity().getState().journeyState.captureFront.retryCount++;
        }
    }

    // region dialog handlers

    private void onSkipAttemptCancelled(ApplicationConfigApi.ApplicationSettings settings, DialogInterface dialog, int result) {
        // settings is the deviceInfo captured when the cancel dialog was built. The retry offer
        // appears only once the configured retries are used up.
        if (settings.IDD.IddScanSkip && canSkipScan()) {
            showRetryDialog();
        }
    }
    /**
     * Only logs the choice. No new scan is started here.
     */
    private void onTryAgainFromSkip(DialogInterface dialog, int result) {
        logger.debug("WRIDDocumentFragmentBase","User chose to TRY_AGAIN the IDDocument scan");
        IddLogQueue.getInstance()
                .addEvent("iddSkipped","Skipped dialog - user chose to cancel skip").flush(getHostActivity());

    }
    private void onSkipChosen(DialogInterface dialog, int result) {
        logger.debug("WRIDDocumentFragmentBase","User chose to SKIP the IDDocument scan");
        IddLogQueue.getInstance()
                .addEvent("iddSkipped","Skipped dialog - user chose to continue skip").flush(getHostActivity());
        // Leaves the document capture by handing control back to the owner of the listener.
        cancelListener.onCancel();
    }
    /**
     * The retry offer appears only when skipping is allowed and the retries are spent. The scan UI
     * is reset in both cases.
     */
    private void onReadErrorDismissed(DialogInterface dialog, int result) {
        ApplicationConfigApi.ApplicationSettings settings = getHostActivity().getState().deviceInfo;
        if (settings.IDD.IddScanSkip && canSkipScan()) {
            showRetryDialog();
        }
        updateScanUi(getView(),false);
    }
    private void onTimeoutDismissed(DialogInterface dialog, int result) {
        ApplicationConfigApi.ApplicationSettings settings = getHostActivity().getState().deviceInfo;
        if (settings.IDD.IddScanSkip && canSkipScan()) {
            showRetryDialog();
        }
        updateScanUi(getView(),false);
    }

    private void onRetryChosen(DialogInterface dialog, int result) {
        logger.debug("WRIDDocumentFragmentBase","User chose to TRY_AGAIN the IDDocument scan");
        IddLogQueue.getInstance()
                .addEvent("iddEvent","Skip dialog - User chose to Try Again").flush(getHostActivity());

    }
    /**
     * Goes to showSkipDialog instead of skipping at once, so the user confirms twice.
     */
    private void onSkipFromRetry(DialogInterface dialog, int result) {
        logger.debug("WRIDDocumentFragmentBase","User chose to SKIP the IDDocument scan");
        IddLogQueue.getInstance()
                .addEvent("iddEvent","Skip dialog - User chose to Skip").flush(getHostActivity());
        showSkipDialog();
    }
    // endregion

    @Override
    abstract void updateScanUi(View view, Boolean scanStarted);

    /**
     * Codes 112 to 114 are the ones PageTitles labels Driver License front, back and summary. From
     * 112 the step score drops by one and the fragment is popped. From 113 or 114 a new front
     * fragment replaces it under code 112. Any other code only reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (getHostActivity().getFragmentHelper().getRequestCode()) {
            case 112:
                appState.journeyState.stepScore--;
                getHostActivity().getFragmentHelper().popFragment();
                break;
            case 113:
            case 114:
                showFragmentWithStack(IdDocumentFrontFragment.newInstance(appState, cancelListener), 112, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When FlagState.enabled is false, only the unavailable dialog is shown: no timer starts, no
     * retry is counted and no capture runs.
     */
    void startScan(int side, boolean reversePhoto)
    {
            logger.println(Log.DEBUG,"WRIDDocumentFragmentBase","Starting scan");
            scanStartTime2 = System.currentTimeMillis();
            IddLogQueue.getInstance().addEvent("iddEvent",documentSide == 5 ? "Bio Scan Started" : "Barcode Scan Started").flush(getHostActivity());
            if (!FlagState.enabled) {
                // Scanning is not available
                DialogHelper.showHtmlDialog(getActivity(),
                        getHostActivity().getLocalizedString(StringIds.buttonOk),
                        null,getHostActivity().getLocalizedString(StringIds.captureUnavailableTitle),
                        getHostActivity().getLocalizedString(StringIds.captureUnavailableMessage),
                        null, null);
            }
            else {
                logger.debug("WRIDDocumentFragmentBase", "ID DOCUMENT - BIOPAGE SCAN TYPE = " + side + " START CAPTURE ");
                int qValue = getHostActivity().getState().deviceInfo.IDD.IddBioPageImageQuality;
                DocumentCapture capture = new DocumentCapture(reversePhoto);
                scanInProgress = true;
                // Starting the timer before the capture means a capture that never calls back
                // still ends through onFinish.
                timeoutTimer2.start3(side);
                if(side == 5) {
                    createRequest("ID Document front side","enter");
                }
                if(side == 6) {
                    createRequest("ID Document back side","enter");
                }
                // Counted before any result arrives, so failed, cancelled and timed-out attempts
                // all reach the limit that canSkipScan checks.
                incrementRetryCount(side);
                // Both callbacks go to the overridable methods, so subclasses can add their own
                // handling after the timer is cancelled.
                capture.startCaptureWithCallback(side, qValue, new DocumentCapture.AuthCallback() {
                    @Override
                    public void onStop(int rcx) {
                        IdDocumentFragmentBase.this.onCaptureError(rcx);
                    }

                    @Override
                    public void onResult(ApplicantData aData, boolean mrz) {
                        IdDocumentFragmentBase.this.onCaptureComplete(aData, mrz);
                    }
                });
            }
    }

    @Override
    protected void startScan(int documentSide) {
        startScan(documentSide, false);
    }

    /**
     * The UI is reset first. rcx 0 means the user cancelled and gets the cancel dialog, whose
     * dismissal may offer a retry. Every other code goes to showReadErrorDialog.
     */
    void handleReadError(int rcx){
        logger.println(Log.ERROR,"WRIDDocumentFragmentBase","IDD error, code: " + rcx);

        updateScanUi(getView(),false);

        ApplicationConfigApi.ApplicationSettings settings = getHostActivity().getState().deviceInfo;

        if (rcx == 0) {
            logger.debug("WRIDDocumentFragmentBase","HandleIDDocumentReadErrorFront - RESULT CANCELLED: " + rcx);
            // User cancelled - display the cancellation dialog
            IddLogQueue.getInstance()
                    .addEvent("iddCancelled","Scan cancelled")
                    .addEvent("iddError","cancel")
                    .flush(getHostActivity());
            DialogHelper.showHtmlDialog(getHostActivity(),
                    getHostActivity().getLocalizedString(StringIds.buttonOk),
                    null,
                    getHostActivity().getLocalizedString(StringIds.scanCancelledTitle),
                    getHostActivity().getLocalizedString(StringIds.scanCancelledMessage),
                    (DialogInterface dialog, int result) -> onSkipAttemptCancelled(settings, dialog, result),
                    null);
        }
        else {
            logger.error("WRIDDocumentFragmentBase","HandleIDDocumentReadError - OTHER ERROR: " + rcx);
            showReadErrorDialog(rcx);
        }
    }
    @Override
    void onCaptureError(int rcx){
        logger.info("WRIDDocumentFragmentBase","OnCaptureError");
        getHostActivity().resetSessionTimer();

        timeoutTimer2.cancel();
    }
    void onCaptureComplete(ApplicantData applicantData, boolean isFront) {
        logger.info("WRIDDocumentFragmentBase","OnCaptureComplete");
        getHostActivity().resetSessionTimer();
        timeoutTimer2.cancel();

    }
    /**
     * Its length comes from the IDD timeout in onCreate, and it ticks every second.
     */
    private class IdTimeoutTimer extends CountDownTimer {
        int scanSide;

        public IdTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        /**
         * Stores the side before start() so it is set for the whole countdown.
         */
        public void start3(int side) {
            scanSide = side;
            start();
        }

        @Override
        public void onFinish() {
            logger.debug("IDDocumentTimeoutTimer","onFinish");
            scanInProgress = false;
            IddLogQueue.getInstance()
                    .addEvent("iddTimeOut","Scan Timed out")
                    .addEvent("iddTimeOut",documentSide == 6 ? "iddBackTimeout" : "iddFrontTimeout")
                    .flush(getHostActivity());
            cancelScan2();
            showTimeoutDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(!scanInProgress) {
                cancel();
            }
            logger.debug("IDDocumentTimeoutTimer","onTick remaining:" + (millisUntilFinished / 1000));
        }
    }
    /**
     * Merges one side's capture into the cached result without overwriting anything. A side is
     * kept if it is already present. A text field is filled only while it is null and the incoming
     * value is non-empty. With a cached firstName of "A" and an incoming "B", it stays "A". With a
     * null cached value and an incoming "", it stays null.
     */
    void mergeCaptureResult(ApplicantData aData){

        ApplicantData mergedApplicantData = getCaptureResult();

        // Copy over all the data not available on the other side of the DL
        if (!aData.isBackSide) {
            if (mergedApplicantData.frontSide == null) {
                mergedApplicantData.frontSide = aData.frontSide;
            }
        }
        else {
            if (mergedApplicantData.backSide == null) {
                mergedApplicantData.backSide = aData.backSide;
            }
        }

        // Written only while empty, so the first front id recorded in the journey is kept.
        if( getHostActivity().getState().journeyState.iddFrontId == null || getHostActivity().getState().journeyState.iddFrontId.isEmpty()) {
            getHostActivity().getState().journeyState.iddFrontId = mergedApplicantData.frontSide.id;
        }

        if (mergedApplicantData.firstName == null && aData.firstName != null && !aData.firstName.isEmpty()) {
            mergedApplicantData.firstName = aData.firstName;
        }
        if (mergedApplicantData.lastName == null && aData.lastName != null && !aData.lastName.isEmpty()) {
            mergedApplicantData.lastName = aData.lastName;
        }
        if (mergedApplicantData.middleName == null && aData.middleName != null && !aData.middleName.isEmpty()) {
            mergedApplicantData.middleName = aData.middleName;
        }
        if (mergedApplicantData.dateOfBirth == null && aData.dateOfBirth != null && !aData.dateOfBirth.isEmpty()) {
            mergedApplicantData.dateOfBirth = aData.dateOfBirth;
        }
        if (mergedApplicantData.address == null && aData.address != null && !aData.address.isEmpty()) {
            mergedApplicantData.address = aData.address;
        }
        if (mergedApplicantData.documentNumber == null && aData.documentNumber != null && !aData.documentNumber.isEmpty()) {
            mergedApplicantData.documentNumber = aData.documentNumber;
        }

        // Stored back because getCaptureResult may have returned a fresh object that is not cached
        // yet.
        setCaptureResult(mergedApplicantData);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationConfigApi.ApplicationSettings settings;
        if(getHostActivity() != null) {
            settings = getHostActivity().getState().deviceInfo;
        }
        else {
            settings = new ApplicationConfigApi.ApplicationSettings();
            settings.IDD = new ApplicationConfigApi.IddConfig();
            settings.IDD.IddTimeOut = 30;
        }
        int iddTimeOut = settings.IDD.IddTimeOut;
        logger.debug("WRIDDocumentFragmentBase","iddTimeOut from DB:" + iddTimeOut);
        timeoutTimer2 = new IdTimeoutTimer(iddTimeOut * 1000L, 1000L);
    }
    @Override
    public void onDestroy() {
        scanInProgress = false;
        timeoutTimer2.cancel();
        super.onDestroy();
    }
    /**
     * When nothing is cached, this returns a new empty object without storing it. setCaptureResult
     * must be called for the object to persist.
     */
    ApplicantData getCaptureResult() {
        return cachedCaptureResult != null ? cachedCaptureResult : new ApplicantData();
    }
    void setCaptureResult(ApplicantData result){
        cachedCaptureResult = result;
    }
}
