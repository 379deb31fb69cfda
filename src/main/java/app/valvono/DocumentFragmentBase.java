/*
 * Runs one document capture attempt with a timeout, and routes the result to a verifier or to a
 * retry dialog. onCreate builds a countdown from the DocTimeout setting. startDocumentScan counts
 * the attempt, starts that countdown and hands capture to DocumentCaptureManager, whose callbacks
 * go to onMrzCaptured, onIddCaptured or onCaptureError. Success cancels the countdown and passes
 * the data to MrzScanPresenter or IdDocumentFlow. Failure or timeout shows a dialog that either
 * retries or, once the optional-attempt limit is reached, asks whether to go on. The journey
 * counters and startTime are shared across retries, so the measured duration covers every attempt
 * until a value is stored.
 */
package app.valvono;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.logging.IddLogQueue;
import app.logging.MrzLogQueue;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.HelpActivity;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

public abstract class DocumentFragmentBase
    extends BaseFragment {

  interface ResultCallback {
    void onValue(String Value);
  }

  /**
   * Receives the journey outcome; cancelling the confirm dialog reports (false, -1, true) through
   * it, and subclasses pass it on to the fragments they create.
   */
  ValvoNoFactory.ValvoNoCallback stateListener;

  TimeoutTimer timeoutTimer;
  IdvSession session;
  /**
   * Zero means no scan has started since the last stored value; startDocumentScan sets it only
   * while it is zero, so retries keep the first start time.
   */
  private long startTime = 0;

  String frontImage;
  String backImage;

  /**
   * Set by startTimeout and cleared by onFinish; onTick cancels the countdown whenever it finds
   * this false.
   */
  Boolean timerRunning = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int mrzTimeOut;

    // Any failure to read the setting falls back to 45 seconds.
    try {
      mrzTimeOut = ConfigManager.getInstance().getInteger("DocTimeout");
    } catch (Exception ex) {
      mrzTimeOut = 45;
    }

    setHasOptionsMenu(true);
    logger.info("WRDOCDocumentFragmentBase", "mrzTimeOut from DB:" + mrzTimeOut);
    // Seconds are turned into milliseconds with one tick per second; 45 gives a 45000 ms countdown
    // with ticks about every 1000 ms. The one timer is reused for each scan.
    timeoutTimer = new TimeoutTimer(mrzTimeOut * 1000L, 1000L);
  }

  BaseActivity getHostActivity() {
    return (BaseActivity) getHostContext();
  }

  /**
   * Checks whether document capture is optional and the allowed capture attempts are used up.
   *
   * @return true if capture is optional and the attempt limit has been reached.
   */
  boolean isRetryAllowed() {

    // transientCount grows by one on each startDocumentScan. With DocOptional true and DocAttempts
    // 3, this stays false after two scans and becomes true once the third scan has started.
    return
        ConfigManager.getInstance().getBoolean("DocOptional")
            && getHostActivity().getState().journeyState.transientCount >= ConfigManager.getInstance()
                .getInteger("DocAttempts");

  }

  Intent createHelpIntent() {

    // The help screen receives the whole application state and the localized environment text as
    // extras.
    Intent intent = new Intent(getHostActivity(), HelpActivity.class);

    intent.putExtra("ApplicationState", getHostActivity().getState());

    intent.putExtra("PARAMETER_IN_ENVIRONMENT",
        getHostActivity().getLocalizedString(StringIds.helpEnvironment));

    return intent;
  }

  private void showRetryDialog(int resultCode) {
    String title, message, primaryButtonText, secondaryButtonText;

    // -999 is the result code of a capture that timed out
    if (resultCode == -999) {
      title = getHostActivity().getLocalizedString(StringIds.timeoutTitle);
      message = getHostActivity().getLocalizedString(StringIds.timeoutMessage);
      primaryButtonText = getHostActivity().getLocalizedString(StringIds.timeoutPrimaryButton);
      secondaryButtonText = getHostActivity().getLocalizedString(StringIds.timeoutSecondaryButton);
    } else {
      title = getHostActivity().getLocalizedString(StringIds.captureErrorTitle);
      message = getHostActivity().getLocalizedString(StringIds.captureErrorMessage);
      primaryButtonText = getHostActivity().getLocalizedString(StringIds.captureErrorPrimaryButton);
      secondaryButtonText = getHostActivity().getLocalizedString(StringIds.captureErrorSecondaryButton);
    }

    // The primary button runs onRetryPrimary and the secondary runs onRetrySecondary.
    DialogHelper.showHtmlDialog(
        getHostActivity(), primaryButtonText, secondaryButtonText, title, message,
        (dialog, which) -> onRetryPrimary(dialog,which),
        (dialog, which) -> onRetrySecondary(dialog,which));
  }

  void showConfirmDialog() {

    String okText = getHostActivity().getLocalizedString(StringIds.confirmDialogPositiveButton);

    String cancelText = getHostActivity().getLocalizedString(StringIds.confirmDialogNegativeButton);

    String title = getHostActivity().getLocalizedString(StringIds.confirmDialogTitle);

    String message = getHostActivity().getLocalizedString(StringIds.confirmDialogMessage);

    // The continue button is handed this fragment, so onContinueSelected can tell which kind of
    // fragment asked.
    DialogHelper.showHtmlDialog(
        getHostActivity(), okText, cancelText, title, message,
        (dialog, which) -> onContinueSelected(this, dialog,which),
        (dialog, which) -> onCancelSelected(dialog, which));
  }

  private void saveIddValue(String data) {
    storeValue(data, "IDD", getHostActivity());
    // Clearing startTime makes the next scan record a fresh start time.
    startTime = 0;
  }

  private void onContinueSelected(DocumentFragmentBase flow, DialogInterface dialog, int id) {

    // The confirm dialog passes this fragment, so nothing navigates when it is already a
    // ValvoNoFragment; any other fragment moves to a new ValvoNoFragment on page 800.
    if (!(flow instanceof ValvoNoFragment)) {
      navigateTo(ValvoNoFragment.newInstance(getHostActivity().getState(), stateListener), 800, true);
    }
  }

  private void onCancelSelected(DialogInterface dialog, int id) {
    stateListener.onResult(false, -1, true);
  }

  private void onRetryPrimary(DialogInterface dialog, int id) {

    // The confirm dialog appears only when isRetryAllowed is true; otherwise a new scan is
    // started.
    if (isRetryAllowed()) {
      showConfirmDialog();
    } else {
      startDocumentScan();
    }
  }

  private void onRetrySecondary(DialogInterface dialog, int id) {
    // With the limit not yet reached, the secondary button starts nothing from here.
    if (isRetryAllowed()) {
      showConfirmDialog();
    }
  }

  /**
   * Cancels the running document capture when the capture time runs out.
   */
  private class TimeoutTimer extends CountDownTimer {

    public TimeoutTimer(long timeToCount, long intervalTime) {
      super(timeToCount, intervalTime);
    }

    @Override
    public void onTick(long millisUntilFinished) {

      // If the flag was cleared, the countdown stops; this tick is still logged.
      if (!timerRunning) {
        cancel();
      }

      logger.info(
          "DocumentTimeoutTimer", "onTick remaining:" + millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {

      logger.info("DocumentTimeoutTimer", "onFinish");
      timerRunning = false;
      // Logs the timeout event before the scan is cancelled.
      MrzLogQueue.getInstance().addEvent("mrzTimeOut", "").flush(getHostActivity());

      cancelScan();
    }

    private void cancelScan() {

      logger.println(
          Log.DEBUG, "WRDOCDocumentFragmentBase", "cancelIDDocument");

      DocumentCaptureManager.resetReader();

      // The reserved code -999 makes showRetryDialog pick the timeout texts.
      onCaptureError(-999);
    }
  }

  void startDocumentScan() {
    // Counted before anything else, so isRetryAllowed already includes this attempt when a retry
    // dialog appears.
    getHostActivity().getState().journeyState.transientCount++;
    // The flag is set before start so the first tick does not cancel the countdown.
    startTimeout();
    final DocumentCaptureManager manager = new DocumentCaptureManager();
    if (startTime == 0) {
      startTime = System.currentTimeMillis();
    }
    DocumentCaptureManager.PortraitMode portraitMode = getValidationMode();
    // Incremented before shouldIgnorePortraitValidation is evaluated as an argument below. For
    // example, with DocPortraitCaptureAttempts 2 and DocPortraitCaptureOptional true, the first
    // scan sees 1 and validates, while the second sees 2 and ignores portrait validation.
    incrementPortraitAttempts();
    createRequest("DOC Scan", "enter");
    manager.begin(
        getHostActivity(),
        portraitMode,
        shouldIgnorePortraitValidation(),
        ConfigManager.getInstance().getInteger("DocDocumentImageQuality"),
        new DocumentCaptureManager.CaptureCallback() {
          @Override
          public void onAction(int resultCode) {
            // Every capture failure, as well as the timeout, leads to the same error path.
            DocumentFragmentBase.this.onCaptureError(resultCode);
          }

          @Override
          public void onSuccess(
              boolean hasValidPortrait, CaptureResult latestResult, int classType) {
            DocumentFragmentBase.this.onMrzCaptured(hasValidPortrait, latestResult, classType);
          }

          @Override
          public void onOcrResult(
              ScanData scanData, boolean hasValidPortrait, int classType) {
            DocumentFragmentBase.this.onIddCaptured(scanData, hasValidPortrait, classType);
          }
        });
  }

  abstract void setWaitState(View view, Boolean waitState);

  private void onIddCaptured(
      ScanData scanData, boolean hasValidPortrait, int classType) {

    Log.i(
        "WRDOCDocumentFragmentBase",
        "OnCaptureComplete");

    // Logs the finish event first, then cancels the countdown so it cannot raise a -999 timeout
    // after a successful read.
    IddLogQueue.getInstance().addEvent("iddFinish", "").flush(getHostActivity());

    getHostActivity().resetSessionTimer();
    timeoutTimer.cancel();

    // startTime is passed for the duration, and saveIddValue is given as the store callback, which
    // resets startTime once the value is saved.
    new IdDocumentFlow(
        getHostActivity(),
        this,
        scanData,
        stateListener,
        classType,
        this::saveIddValue)
        .verifyScanResult(scanData, hasValidPortrait, startTime);
  }

  private void onMrzCaptured(
      boolean hasValidPortrait, CaptureResult latestResult, int classType) {

    Log.i(
        "WRDOCDocumentFragmentBase",
        "OnCaptureComplete");

    // Same order as the IDD path, but for MRZ data, with saveMrzValue as the store callback.
    MrzLogQueue.getInstance().addEvent("mrzFinish", "").flush(getHostActivity());

    getHostActivity().resetSessionTimer();
    timeoutTimer.cancel();

    new MrzScanPresenter(
        getHostActivity(), this, stateListener, classType,
        this::saveMrzValue)
        .verifyMrz(latestResult, hasValidPortrait, startTime);
  }

  private void saveMrzValue(String data) {
    storeValue(data, "MRZ", getHostActivity());
    startTime = 0;
  }

  private void onCaptureError(
      int resultCode) {

    Log.i(
        "WRDOCDocumentFragmentBase", "OnCaptureError with code of " + resultCode);
    // getView() may be null here; the subclasses shown handle a null view by finishing the
    // activity with a timeout result.
    setWaitState(getView(), false);
    stopCapture();
    showRetryDialog(resultCode);
  }

  private void stopCapture() {
    getHostActivity().resetSessionTimer();
    timeoutTimer.cancel();
  }

  private void startTimeout() {

    // Set before start because onTick cancels the countdown whenever the flag is false.
    timerRunning = true;
    timeoutTimer.start();
  }

  protected DocumentCaptureManager.PortraitMode getValidationMode() {

    DocumentCaptureManager.PortraitMode portraitValidationMode;

    // Modes 2 and 3 request portrait validation; any other value, such as 0 or 1, only extracts
    // the portrait.
    switch (getHostActivity().getState().config.BioPagePhotoMode) {
      case 2:
      case 3:
        portraitValidationMode = DocumentCaptureManager.PortraitMode.Validate;

        break;
      default:
        portraitValidationMode = DocumentCaptureManager.PortraitMode.ExtractOnly;
    }

    return portraitValidationMode;
  }

  protected boolean shouldIgnorePortraitValidation() {

    boolean result;

    try {
      result =
          getHostActivity().getState().journeyState.vizPortraitAttempts
              >= ConfigManager.getInstance().getInteger("DocPortraitCaptureAttempts")
              && ConfigManager.getInstance().getBoolean("DocPortraitCaptureOptional");
    } catch (Exception ex) {
      logger.errorWithException(
          "WRDOCDocumentFragmentBase", "ignorePortraitValidation: Error dereferencing applicant state", ex);

      // If the state or settings cannot be read, portrait validation is skipped rather than
      // failing the scan.
      result = true;
    }

    return result;
  }

  protected void incrementPortraitAttempts() {

    try {
      getHostActivity().getState().journeyState.vizPortraitAttempts++;
    } catch (Exception ex) {
      // A failure here is only logged, so the scan goes on without counting the attempt.
      logger.info(
          "WRDOCDocumentFragmentBase",
          "incrementVizPortraitAttempts: Error dereferencing applicant state");
    }
  }

  protected void resetPortraitAttempts() {

    try {
      getHostActivity().getState().journeyState.vizPortraitAttempts = 0;
    } catch (Exception ex) {
      logger.error(
          "WRDOCDocumentFragmentBase",
          "resetVizPortraitAttempts: Error dereferencing applicant state");
    }
  }

  void navigateTo(DocumentFragmentBase fragment, int pageId, boolean showHomeButton) {

    // The page id chooses both the page registration and the title.
    getHostActivity()
        .getFragmentHelper()
        .showFragment(fragment, pageId, PageTitles.titleForPage(pageId), showHomeButton);

    final ActionBar actionBar = getHostActivity().getSupportActionBar();

    if (actionBar != null) {
      // The up arrow is shown only for fragments that report requiresSession as true.
      actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
    }

    // getLayoutResId supplies a soft-input mode flag here, not a layout; DocumentSummaryFragment
    // returns SOFT_INPUT_ADJUST_PAN.
    getHostActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());

    // The session timeout is taken from the incoming fragment, computed from the current state.
    getHostActivity().setSessionTimeout(fragment.getSessionTimeout(getHostActivity().getState()));
  }

  @Override
  public void onResume() {
    super.onResume();

    // Sends an enter event named after the fragment tag each time the fragment resumes.
    createRequest(getTag(), "enter").flush(getHostActivity());

  }

  void onRestoreState(MrzApi.MrzData mrzData, IdvSession session) {

    super.copyPassportData(mrzData, session);

  }

}
