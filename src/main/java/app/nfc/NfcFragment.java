/*
 * Runs the on-screen side of an NFC document scan: the phone or card is placed, a countdown runs,
 * a scan animation plays, and then a progress state shows. It also checks whether the device has
 * NFC and whether it is switched on, shows error and skip content, and counts retries.
 * activateStep switches between the four visual steps. In step two, startTimer arms a
 * CountDownTimer whose expiry calls activateStep(3). handleError stores the error code on the
 * activity and opens a timeout screen, which reads it back in showScanResult. The fields
 * frontFacing, timeRemaining, optionalSkip and the bound views are shared by all these paths, so
 * bindViews must run before any step or timer method.
 */
package app.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.NfcRegistrationService;
import com.solvenix.wrcore.restapi.NfcService;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.NfcUtil;
import com.solvenix.wrcore.util.WRNFCLocation;
import com.solvenix.wrcore.util.WRResult;

import retrofit2.Call;
import retrofit2.Response;

import app.logging.NfcLogQueue;
import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

import docreader.error.ErrorCode;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds the view references, flags and timer that the step, dialog and error methods share.
 * getReaderActivity, isNfcReaderTool, createRequest and helpText are inherited rather than defined
 * here.
 */
public class NfcFragment extends ReaderFragmentBase {

    // Represent the two sides of the phone while performing a NFC scan.
    boolean frontFacing = true;
    boolean scanStarted = false;
    boolean scanFinished = false;
    // When set, the timer expiry does not advance to step 3 in reader tool mode.
    boolean timeoutBlocked = false;
    /**
     * When non-null and showing, both NFC dialog methods return at once so dialogs do not stack.
     * dismissDialog dismisses it and clears it back to null.
     */
    private AlertDialog dialog;
    GifImageView phoneAnimation;
    android.widget.ImageView phoneImage;
    GifImageView cardAnimation;
    ImageView cardImage;
    TextView titleView;
    TextView messageView;
    TextView subtitleView;
    View instructionsPanel;
    View scanPanel;
    /**
     * skipButton, primaryButton, errorView, headingView, skipIcon and skipText come from
     * bindOptionalViews and can be null when the layout lacks them. setWaitState checks skipButton
     * and primaryButton for null. The other users of these fields do not check.
     */
    Button skipButton;
    Button retryButton;
    View headerPanel;
    View frontPhonePanel;
    View backPhonePanel;
    Button primaryButton;
    ProgressBar progressBar;
    ProgressBar waitSpinner;
    TextView headingView;
    TextView errorView;
    TextView hintView;
    /**
     * Passed to the factories of every fragment this class navigates to. Its journey step score is
     * decremented on up-navigation from the reading screens.
     */
    IdvSession session;
    /**
     * Receives onResult(true) only after a skip submission succeeds in skipNfc.
     */
    WrNfcFactory.ReaderCallback callback;
    /**
     * A null value means no countdown is active. onFinish tests it to ignore an expiry that
     * arrives after stopTimer or pauseTimer has cleared it.
     */
    CountDownTimer timer;
    Logger2 logger2 = Logger2.getInstance();
    /**
     * Reset to false, together with retriedOnce and pendingRetry, by resetState. setInterrupted
     * writes this flag and logs an event only when it becomes true.
     */
    boolean nfcInterrupted = false;
    boolean retriedOnce = false;
    boolean pendingRetry = false;
    ImageView skipIcon;
    TextView skipText;
    /**
     * Computed in updateRetryState from the attempt count and the NfcOptional setting.
     * showScanResult uses it to choose error texts that come with skip content.
     */
    boolean optionalSkip = false;
    /**
     * showScanResult sets this to the same value as its local showTryAgain, which is true only for
     * the BAC input and access-control error codes.
     */
    boolean readSucceeded = false;

    /**
     * Static, so one listener is shared by every instance. skipNfc calls clearOwner on it after a
     * successful non-registration submission, so it must be set before that path runs.
     */
    static MrtdProgressListener sessionRunner;
    /**
     * Length in milliseconds of the next countdown. startTimer does nothing unless it is positive.
     * stopTimer and onFinish reset it to 0, while pauseTimer leaves it unchanged.
     */
    long timeRemaining;
    /**
     * The elapsedRealtime value recorded when the last countdown started.
     */
    long timerStartTime;


    /**
     * The levels chosen here match the cases in onOptionsItemSelected. From level 203,
     * up-navigation goes to NfcReadingFragment2 at 202. From level 201, it goes to
     * NfcReadingFragment at 200.
     */
    private void openNextScreen(boolean registration) {
        if (registration) {
            navigateBack(NfcRegTimeOutFragment.newInstance(session, callback), 203);
        } else {
            navigateBack(NfcTimeOutFragment.newInstance(session, callback), 201);
        }

    }

    private void showSpinner() {
        waitSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so the surrounding views
     * do not shift when it hides.
     */
    private void hideSpinner() {
        waitSpinner.setVisibility(View.INVISIBLE);
    }

    // Represent the user response to the "Settings NFC..." dialog.
    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        // Opening the settings comes first, so the dialog is dismissed even if that fails, because
        // openNfcSettings catches the exception itself.
        openNfcSettings();
        dialog.dismiss();
    }

    // Represent the user response to the "Settings NFC..." dialog.
    private void onSkipClick(DialogInterface dialog, int which) {
        // skipNfc only starts an asynchronous submission. The dialog is dismissed straight away
        // rather than waiting for the server response.
        skipNfc();
        dialog.dismiss();
    }

    // Represent the user response to the "No NFC" dialog.
    private void onNoNfcAcknowledged(DialogInterface dialog, int which) {
        // Finishes the activity with the NFC_NOT_AVAILABLE result. This ends the journey instead
        // of returning to the scan screen.
        ActivityResultUtil.finishWithResult(getReaderActivity(), WRResult.NFC_NOT_AVAILABLE, "NFC not supported by the device");
    }

    private void openNfcSettings() {

        // Any exception from startActivity, such as no activity handling the NFC settings action,
        // is logged and swallowed, so the caller continues normally.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);

        } catch (Exception e) {
            logger2.errorWithException("WRNFCFragmentBase", "Error opening NFC setting on this device", e);
        }
    }

    private void navigateTo(NfcFragment fragment, int level, boolean replace) {
        // After showing the fragment, the activity's up button, soft-input mode and session
        // timeout are synced with values the new fragment reports. The action bar check covers
        // activities without one.
        getReaderActivity().getFragmentHelper().showFragment(fragment, level, PageNames.pageName(level), replace);
        ActionBar ab = getReaderActivity().getSupportActionBar();
        if (null != ab) ab.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        getReaderActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());
        getReaderActivity().setSessionTimeout(fragment.getSessionTimeout(this.session));
    }

    private void showStepOne() {
        // nfcLocation must be non-null whenever frontFacing is true, because equals is called on
        // it.
        WRNFCLocation loc = getReaderActivity().getState().journeyState.nfcOptions.nfcLocation;
        // The step one title depends on frontFacing, the NFC location and reader-tool mode. For
        // example, frontFacing true, location FRONT and not in reader-tool mode gives
        // step1TitleFrontNfc. frontFacing false always gives a back-side title.
        if (frontFacing) {
            if (loc.equals(WRNFCLocation.FRONT)) {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step1TitleFrontNfcReg : StringIds.step1TitleFrontNfc));
            } else {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step1TitleReg : StringIds.step1Title));
            }
            frontPhonePanel.setVisibility(View.VISIBLE);
            backPhonePanel.setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.VISIBLE);
            cardAnimation.setVisibility(View.GONE);
        } else {
            titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step1TitleBackSideReg :StringIds.step1TitleBackSide));
            frontPhonePanel.setVisibility(View.GONE);
            backPhonePanel.setVisibility(View.VISIBLE);
            phoneAnimation.setVisibility(View.GONE);
            cardAnimation.setVisibility(View.VISIBLE);
        }
        // Step one is the only step that shows scanPanel with one of the phone panels, and it
        // hides the instruction text entirely.
        headerPanel.setVisibility(View.VISIBLE);
        instructionsPanel.setVisibility(View.GONE);
        scanPanel.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }


    /**
     * Step two switches to the instructions panel with a still image of the phone (front) or the
     * card (back). It hides the scan panels and starts the countdown that later moves the screen
     * to step three.
     */
    private void showStepTwo() {
        WRNFCLocation loc = getReaderActivity().getState().journeyState.nfcOptions.nfcLocation;
        if (frontFacing) {
            if (loc.equals(WRNFCLocation.FRONT)) {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool() ? StringIds.scanTitleFrontNfcReg : StringIds.scanTitleFrontNfc));
                messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step2MessageFrontNfcReg : StringIds.step2MessageFrontNfc));
            } else {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.scanTitleReg : StringIds.scanTitle));
                messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step2MessageReg : StringIds.step2Message));
            }
            phoneImage.setVisibility(View.VISIBLE);
            phoneAnimation.setVisibility(View.GONE);
            cardImage.setVisibility(View.GONE);
        } else {
            titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.scanTitleBackSideReg: StringIds.scanTitleBackSide));
            phoneImage.setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.GONE);
            cardImage.setVisibility(View.VISIBLE);
            messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step2MessageBackSideReg : StringIds.step2MessageBackSide));
        }
        cardAnimation.setVisibility(View.GONE);
        headerPanel.setVisibility(View.VISIBLE);
        instructionsPanel.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scanPanel.setVisibility(View.GONE);
        frontPhonePanel.setVisibility(View.GONE);
        backPhonePanel.setVisibility(View.GONE);
        // startTimer does nothing when timeRemaining is 0, so the screen then stays on step two
        // until something else calls activateStep.
        startTimer();
    }

    /**
     * Step three replaces the still images with the matching animation. It stops the countdown so
     * a late expiry cannot call activateStep(3) again.
     */
    private void showStepThree() {
        WRNFCLocation loc = getReaderActivity().getState().journeyState.nfcOptions.nfcLocation;
        if (frontFacing) {
            if (loc.equals(WRNFCLocation.FRONT)) {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.scanTitleFrontNfcReg : StringIds.scanTitleFrontNfc));
                messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step3MessageFrontNfcReg : StringIds.step3MessageFrontNfc));
            } else {
                titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.scanTitleReg: StringIds.scanTitle));
                messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step3MessageReg : StringIds.step3Message));
            }
            phoneImage.setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.GONE);
            cardAnimation.setVisibility(View.GONE);
        } else {
            titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.scanTitleBackSideReg : StringIds.scanTitleBackSide));
            messageView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step3MessageBackSideReg : StringIds.step3MessageBackSide));
            phoneImage.setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.GONE);
            cardImage.setVisibility(View.GONE);
            cardAnimation.setVisibility(View.VISIBLE);
        }
        headerPanel.setVisibility(View.VISIBLE);
        instructionsPanel.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scanPanel.setVisibility(View.GONE);
        frontPhonePanel.setVisibility(View.GONE);
        backPhonePanel.setVisibility(View.GONE);
        // stopTimer also sets timeRemaining to 0, so a later return to step two will not start a
        // countdown unless timeRemaining is set again.
        stopTimer();
    }

    /**
     * Step four is the reading-in-progress state: the progress bar and subtitle are visible and
     * the message is hidden. The timer is stopped before anything else.
     */
    private void showStepFour() {
        stopTimer();
        if (frontFacing) {
            // INVISIBLE keeps the image's space so the progress layout does not jump. The other
            // images are GONE.
            phoneImage.setVisibility(View.INVISIBLE);
            phoneAnimation.setVisibility(View.GONE);
            cardImage.setVisibility(View.GONE);
        } else {
            phoneImage.setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.GONE);
            cardImage.setVisibility(View.INVISIBLE);
            cardAnimation.setVisibility(View.GONE);
        }
        cardAnimation.setVisibility(View.GONE);
        titleView.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.step4TitleReg : StringIds.step4Title));
        headerPanel.setVisibility(View.VISIBLE);
        instructionsPanel.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        scanPanel.setVisibility(View.GONE);
        frontPhonePanel.setVisibility(View.GONE);
        backPhonePanel.setVisibility(View.GONE);

    }


    // Show a dialog box informing the user that NFC is disabled on the device as required by the application.
    // The first button takes the user to the device NFC setting page, the second one skips the NFC step.
    private void showNfcDisabledDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        NfcLogQueue nfcEventLog = NfcLogQueue.getInstance();
        nfcEventLog.addEvent("nfcDisabled", "").flush(getReaderActivity());

        FragmentActivity activity = getActivity();
        String title = getReaderActivity().getLocalizedString(StringIds.nfcDisabledTitle);
        // The skip subheading is passed only when the AllowSkipNFCNotEnabled setting is true.
        // Otherwise null is passed.
        String subHeading = (boolean) ConfigManager.getInstance().getBoolean("AllowSkipNFCNotEnabled") ? getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.nfcDisabledSkipReg : StringIds.nfcDisabledSkip) : null;
        String message = getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.nfcDisabledMessageReg : StringIds.nfcDisabledMessage);
        DialogHelper.showHtmlDialog(activity, getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.nfcSettingsButtonReg : StringIds.nfcSettingsButton), subHeading,
                title, message, this::onOpenSettingsClick, this::onSkipClick);


    }


    // Show a dialog box informing the user that the device has no NFC hardware built-in (required by this application).
    // Acknowledging the dialog finishes with an error result.
    private void showNfcNotFoundDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        NfcLogQueue nfcEventLog = NfcLogQueue.getInstance();
        nfcEventLog.addEvent("nfcNotFound", "").flush(getReaderActivity());

        FragmentActivity activity = getActivity();
        String title = getReaderActivity().getLocalizedString(StringIds.nfcNotFoundTitle);
        String message = getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.nfcNotFoundMessageReg : StringIds.nfcNotFoundMessage);
        String buttonLabel = getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.nfcNotFoundButtonReg : StringIds.nfcNotFoundButton);
        DialogHelper.showHtmlDialog(activity, buttonLabel, null,
                title,
                message, this::onNoNfcAcknowledged, null);
    }

    /**
     * Setting dialog to null lets the guards in the two dialog methods allow a new dialog
     * afterwards.
     */
    void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Must run before activateStep, the timer and error methods, which use these fields without
     * null checks. activateStep treats a null titleView as a sign that the page is gone.
     */
    void bindViews(View view) {

        progressBar = view.findViewById(ViewIds.progressBar);
        waitSpinner = view.findViewById(ViewIds.waitSpinner);
        phoneAnimation = view.findViewById(ViewIds.phoneAnimation);
        phoneImage = view.findViewById(ViewIds.phoneImage);
        cardAnimation = view.findViewById(ViewIds.cardAnimation);
        cardImage = view.findViewById(ViewIds.cardImage);
        titleView = view.findViewById(ViewIds.titleView);

        subtitleView = view.findViewById(ViewIds.subtitleView);
        messageView = view.findViewById(ViewIds.messageView);
        instructionsPanel = view.findViewById(ViewIds.instructionsPanel);
        scanPanel = view.findViewById(ViewIds.scanPanel);
        headerPanel = view.findViewById(ViewIds.headerPanel);
        frontPhonePanel = view.findViewById(ViewIds.frontPhonePanel);
        backPhonePanel = view.findViewById(ViewIds.backPhonePanel);
        retryButton = view.findViewById(ViewIds.retryButton);
        hintView = view.findViewById(ViewIds.hintView);
    }


    void bindOptionalViews(View v) {

        errorView = v.findViewById(ViewIds.errorView);
        // headingView uses the same id as titleView. When one layout is passed to both bind
        // methods, the two fields point to the same view.
        headingView = v.findViewById(ViewIds.titleView);
        skipIcon = v.findViewById(ViewIds.skipIcon);
        skipText = v.findViewById(ViewIds.skipText);
        skipButton = v.findViewById(ViewIds.skipButton);
        primaryButton = v.findViewById(ViewIds.primaryButton);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item other than actionMenuItem, such as the up arrow, triggers back handling
        // based on the current request code. Levels 200 and 202 are the reading screens: the step
        // score drops by one and the fragment is popped. Levels 201 and 203 are the timeout
        // screens: they are replaced with the matching reading screen at 200 or 202.
        if (item.getItemId() != ViewIds.actionMenuItem) {
            switch (getReaderActivity().getFragmentHelper().getRequestCode()) {
                case 200:
                case 202:
                    session.journeyState.stepScore--;
                    getReaderActivity().getFragmentHelper().popFragment();
                    break;
                case 201:
                    navigateTo(NfcReadingFragment.newInstance(session, callback), 200, true);
                    break;
                case 203:
                    navigateTo(NfcReadingFragment2.newInstance(session, callback), 202, true);
                    break;
                default:
                    break;
            }
        }
        // The superclass handler runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an "enter" event under this fragment's tag on every resume, including after
        // returning from the NFC settings screen.
        createRequest(getTag(), "enter").flush(getReaderActivity());
    }

    /**
     * Counts one more NFC attempt and reports whether the configured limit is reached. The
     * journey's accessLevel serves as the attempt counter.
     */
    boolean checkRetriesExhausted(BaseActivity activity) {
        // Get nfc retry count from config
        ApplicationConfigApi.ApplicationSettings appconfig = this.getReaderActivity().getState().deviceInfo;

        IdvJourneyState state = activity.getState().journeyState;
        int nfcNumRetries = appconfig.NFC.NfcRetries;
        // accessLevel -1 means no attempt has been counted yet, so it becomes 1. Otherwise it is
        // increased by one. For example, with NfcRetries 3, accessLevel 1 gives 2 attempts and
        // returns false, while accessLevel 2 gives 3 and returns true.
        int retryAttempts = state.accessLevel == -1 ? 1 : state.accessLevel + 1;

        // The new count is passed to the activity on every call, so this method should run once
        // per failed attempt.
        this.getReaderActivity().setAccessLevel(retryAttempts);

        if (retryAttempts < nfcNumRetries) {
            return false;
        }
        return true;
    }

    /**
     * Posts to the UI thread so it can be called from background callbacks. getActivity must still
     * be non-null at that point.
     */
    void setWaitSpinner(Boolean waiting) {
        logger2.debug("WRNFCFragmentBase", "setWaitSpinner: Wait state set to " + Boolean.toString(waiting));
        if (waiting) {
            getActivity().runOnUiThread(() -> showSpinner());
        } else {
            getActivity().runOnUiThread(() -> hideSpinner());
        }

    }

    /**
     * Disabling both buttons while a submission is in flight stops a second tap from starting
     * another one. skipNfc enables them again in every response callback.
     */
    void setWaitState(Boolean waiting) {
        logger2.info("WRNFCFragmentBase", "setWaitState: Wait state set to " + waiting);
        if (waiting) {
            if (skipButton != null) skipButton.setEnabled(false);
            if (primaryButton != null) primaryButton.setEnabled(false);
        } else {
            if (skipButton != null) skipButton.setEnabled(true);
            if (primaryButton != null) primaryButton.setEnabled(true);
        }

    }

    /**
     * skipIcon and skipText must be bound by bindOptionalViews before this is called with either
     * value.
     */
    void showSkipContent(boolean show) {
        logger2.info("WRNFCFragmentBase", "showSkipContent: state set to " + show);
        if (show) {
            skipIcon.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
            skipText.setText(getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.skipTextReg : StringIds.skipText));
        } else {
            skipIcon.setVisibility(View.GONE);
            skipText.setVisibility(View.GONE);
        }

    }

    /**
     * Flushes an nfcSkipped event, then submits an empty PassportScan with the session id and
     * captureLeft. In reader-tool mode it uses the registration client, otherwise the NFC client.
     * Only a successful response calls callback.onResult(true). Data and error responses just
     * re-enable the buttons, leaving the user on this screen.
     */
    void skipNfc() {

        BaseActivity activity = getReaderActivity();
        this.setWaitState(true);
        logger2.println(Log.DEBUG, "WRNFCFragmentBase", "skipNfc");
        IdvJourneyState state = activity.getState().journeyState;
        // Log skipped event
        NfcLogQueue nfcEventLog = NfcLogQueue.getInstance();
        nfcEventLog.addEvent("nfcSkipped", "").flush(getReaderActivity());

        if (isNfcReaderTool()) {
            NfcRegistrationService.NfcRegistrationClient regClient = new NfcRegistrationService.NfcRegistrationClient(activity, activity.getState());
            regClient.SubmitAsync(String.valueOf(state.sessionId), new NfcService.PassportScan(), true, state.captureLeft, new RestErrorHandler(this.getReaderActivity()) {

                @Override
                public void onSuccess(Call _callback, Response results) {
                    super.onSuccess(_callback, results);
                    setWaitState(false);
                    callback.onResult(true);
                }

                @Override
                public void onData(Call _callback, ErrorResponse data) {
                    super.onData(_callback, data);
                    setWaitState(false);
                }

                @Override
                public void reportError(Call _callback, int status, String title, Throwable error) {
                    // The buttons are re-enabled before the base handler reports the error, so
                    // they are usable once the error is shown.
                    setWaitState(false);
                    super.reportError(_callback, status, title, error);
                }
            });
        } else {
            NfcService.NfcClient nfcclient = new NfcService.NfcClient(activity, activity.getState());
            nfcclient.SubmitAsync(String.valueOf(state.sessionId), new NfcService.PassportScan(), true, state.captureLeft, new RestErrorHandler(this.getReaderActivity()) {

                @Override
                public void onSuccess(Call _callback, Response results) {
                    super.onSuccess(_callback, results);
                    setWaitState(false);
                    // Only the non-registration path releases sessionRunner's owner before passing
                    // the result on.
                    sessionRunner.clearOwner();
                    callback.onResult(true);
                }

                @Override
                public void onData(Call _callback, ErrorResponse data) {
                    super.onData(_callback, data);
                    setWaitState(false);
                }

                @Override
                public void reportError(Call _callback, int status, String title, Throwable error) {
                    setWaitState(false);
                    super.reportError(_callback, status, title, error);
                }
            });
        }
    }

    /**
     * The error code is stored on the activity because the next screen's showScanResult reads it
     * back with getCardConfig. The event is queued but not flushed here.
     */
    void handleError(ErrorCode errCode, boolean registration) {
        NfcLogQueue nfcEventLog = NfcLogQueue.getInstance();
        nfcEventLog.addEvent("nfcError", errCode.toString());
        getReaderActivity().setCardConfig(errCode);
        retryButton.setVisibility(View.VISIBLE);
        stopTimer();

        // The Handler uses the calling thread's looper, so this must be called on a thread that
        // has one. Posting delays the navigation until the current call has returned.
        Handler mainHandler = new Handler();
        mainHandler.post(() -> openNextScreen(registration));

    }

    /**
     * The activity settings are reset only while the activity is alive and not finishing. The
     * three local flags are always cleared.
     */
    void resetState() {
        BaseActivity activity = this.getReaderActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setPollInterval(0);
            activity.setRetryLimit(0);
        }
        nfcInterrupted = false;
        retriedOnce = false;
        pendingRetry = false;
    }

    void logNfcEvent(String eventType, String details) {
        BaseActivity activity = this.getReaderActivity();
        // Returns silently when the activity, its state or its journey is missing, so events from
        // a torn-down screen are dropped. The event is queued without a flush.
        if (activity == null || activity.getState() == null || activity.getState().journeyState == null) {
            return;
        }
        NfcLogQueue nfcEventLog = NfcLogQueue.getInstance();
        nfcEventLog.addEvent(eventType, details);
    }

    /**
     * Unlike pauseTimer, this also zeroes timeRemaining, so no later startTimer call will run a
     * countdown until the value is set again.
     */
    void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            timeRemaining = 0;
            logger2.debug("WRNFCFragmentBase", "stopTimer: Timer cancelled");
        }
    }

    void startTimer() {

        if (0 < timeRemaining) {
            logger2.debug("WRNFCFragmentBase", "startTimer: Starting timer, remaining time is " + timeRemaining);
            // Counts down timeRemaining in one-second ticks. Ticks are ignored, so only the expiry
            // matters.
            timer = new CountDownTimer(timeRemaining, 1000) {
                @Override
                public void onTick(long ms) {
                }

                @Override
                public void onFinish() {
                    // A null timer means stopTimer or pauseTimer has already run, so a late expiry
                    // is ignored.
                    if (null != timer) {
                        timeRemaining = 0;
                        // In reader-tool mode, the expiry advances to step three only while
                        // timeoutBlocked is false. In the normal flow, it always advances.
                        if (isNfcReaderTool()) {
                            // Do not accept timeout if blocked
                            if (!timeoutBlocked) {
                                activateStep(3);
                            }
                        } else {
                            activateStep(3);
                        }
                    } else {
                        logger2.debug("WRNFCFragmentBase", "startTimer: onFinish called even after mTimer was canceled and nulled, do nothing");
                    }
                }

            };
            // Records the start time on the elapsed-realtime clock, which keeps counting during
            // deep sleep and is not affected by wall-clock changes.
            timerStartTime = SystemClock.elapsedRealtime();
            timer.start();
            logger2.debug("WRNFCFragmentBase", "startTimer: Timer started");
        } else {
            logger2.debug("WRNFCFragmentBase", "startTimer: Timer not started, remaining time is less than 0");
        }

    }

    /**
     * Cancels the countdown but keeps timeRemaining. Because onTick does not update it, a later
     * startTimer restarts from the full value it last held, not from where the pause happened.
     */
    void pauseTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            logger2.debug("WRNFCFragmentBase", "pauseTimer: Timer paused");
        }

    }

    void activateStep(int step) {
        logger2.println(Log.DEBUG, "WRNFCFragmentBase", "activateStep: " + step);
        // A null titleView means the views were never bound, so the call is skipped rather than
        // risking a null dereference in the step methods.
        if (titleView == null) {
            logger2.debug("WRNFCFragmentBase", "Title view is null, page is not visible anymore, skip");
            return;
        }
        switch (step) {
            case 1:
                showStepOne();
                break;
            case 2:
                showStepTwo();
                break;
            case 3:
                showStepThree();
                break;
            case 4:
                showStepFour();
                // Step four alone announces its title so screen-reader users hear that reading has
                // started.
                if (getView() != null) {
                    getView().announceForAccessibility(titleView.getText());
                }
                break;
            default:
                logger2.error("WRNFCFragmentBase", "activateStep: invalid step:" + step);
                break;
        }
    }

    /**
     * Builds the error page from the code stored by handleError. It sets a default heading, clears
     * the text, then fills the text and skip or retry content according to the code. Codes not
     * listed keep only the heading and an empty message.
     */
    void showScanResult(boolean registration) {
        ErrorCode errorCode = getReaderActivity().getCardConfig();

        if (errorCode != ErrorCode.NO_ERROR) {
            logger2.error("WRNFCFragmentBase", "NFC Scan Error: " + errorCode);
        }

        // headingView and errorView must be bound, because neither is null-checked here.
        headingView.setText(getReaderActivity().getLocalizedString(registration ? StringIds.scanErrorHeadingReg : StringIds.scanErrorHeading));
        errorView.setText("");
        boolean showTryAgain = false;
        switch (errorCode) {
            case AA_CHECK_FAILED:
            case NFC_TIMED_OUT:
            case NFC_TIMED_OUT_MAX_ATTEMPTS:
            case API_SUBMIT_FAILED:
                // When skipping is allowed, the help text and skip content are shown and the case
                // ends here. Both the back-side and the generic branches are bypassed.
                if (optionalSkip) {
                    // Build your string
                    String errText = registration ? getReaderActivity().getLocalizedString(StringIds.scanErrorTextReg) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefixReg) + getReaderActivity().getLocalizedString(StringIds.helpLinkReg) :
                            getReaderActivity().getLocalizedString(StringIds.scanErrorText) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefix) + getReaderActivity().getLocalizedString(StringIds.helpLink);
                    // helpText receives the full message and the help-link string that the message
                    // ends with.
                    SpannableString span = helpText(errText, registration ? getReaderActivity().getLocalizedString(StringIds.helpLinkReg) : getReaderActivity().getLocalizedString(StringIds.helpLink));
                    errorView.setText(span);
                    errorView.setMovementMethod(LinkMovementMethod.getInstance());
                    showSkipContent(true);
                    break;
                } else if (!frontFacing) {
                    if (registration) {
                        String errText = getReaderActivity().getLocalizedString(StringIds.step2MessageBackSideReg) + "\n" +
                                         getReaderActivity().getLocalizedString(StringIds.scanErrorTextReg)  + "\n\n" +
                                         getReaderActivity().getLocalizedString(StringIds.helpPrefixReg) +
                                         getReaderActivity().getLocalizedString(StringIds.helpLinkReg);
                        SpannableString span = helpText(errText, getReaderActivity().getLocalizedString(StringIds.helpLinkReg));
                        errorView.setText(span);
                    } else {
                        String errText = getReaderActivity().getLocalizedString(StringIds.step2MessageBackSide) + "\n" +
                                         getReaderActivity().getLocalizedString(StringIds.scanErrorText)  + "\n\n" +
                                         getReaderActivity().getLocalizedString(StringIds.helpPrefix) +
                                         getReaderActivity().getLocalizedString(StringIds.helpLink);
                        SpannableString span = helpText(errText, getReaderActivity().getLocalizedString(StringIds.helpLink));
                        errorView.setText(span);
                    }
                } else {
                    // Build your string
                    String errText = registration ? getReaderActivity().getLocalizedString(StringIds.scanErrorTextReg) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefixReg) + getReaderActivity().getLocalizedString(StringIds.helpLinkReg) :
                            getReaderActivity().getLocalizedString(StringIds.scanErrorText) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefix) + getReaderActivity().getLocalizedString(StringIds.helpLink);
                    SpannableString span = helpText(errText, registration ? getReaderActivity().getLocalizedString(StringIds.helpLinkReg) : getReaderActivity().getLocalizedString(StringIds.helpLink));
                    errorView.setText(span);
                }
                errorView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            // Errors with the access inputs show the generic help text. They set showTryAgain,
            // which later changes the heading and the primary button.
            case BAC_INPUT_PARAM_NO_GOOD:
            case BAC_INPUT_PARAM_NULL:
            case ACCESS_CONTROL_FAILED:
            case BAC_INPUT_PARAM_EMPTY:
                // Build your string
                String errText = registration ? getReaderActivity().getLocalizedString(StringIds.scanErrorTextReg) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefixReg) + getReaderActivity().getLocalizedString(StringIds.helpLinkReg) :
                        getReaderActivity().getLocalizedString(StringIds.scanErrorText) + "\n\n" + getReaderActivity().getLocalizedString(StringIds.helpPrefix) + getReaderActivity().getLocalizedString(StringIds.helpLink);
                SpannableString span = helpText(errText, registration ? getReaderActivity().getLocalizedString(StringIds.helpLinkReg) : getReaderActivity().getLocalizedString(StringIds.helpLink));
                errorView.setText(span);
                errorView.setMovementMethod(LinkMovementMethod.getInstance());
                showTryAgain = true;
                break;
            case DEVICE_HAS_NO_NFC:
                // Without optionalSkip this case shows nothing beyond the default heading, so the
                // error text stays empty.
                if (optionalSkip) {
                    if (registration) {
                        // Build your string
                        String errText2 = getReaderActivity().getLocalizedString(StringIds.nfcSettingsButton) + "\n" +
                                         getReaderActivity().getLocalizedString(StringIds.nfcSettingsButtonReg)  + "\n" +
                                         getReaderActivity().getLocalizedString(StringIds.scanErrorTextReg) + "\n\n" +
                                         getReaderActivity().getLocalizedString(StringIds.helpPrefixReg) +
                                         getReaderActivity().getLocalizedString(StringIds.helpLinkReg);
                        SpannableString span2 = helpText(errText2, getReaderActivity().getLocalizedString(StringIds.helpLinkReg));
                        errorView.setText(span2);
                    } else {
                        // Build your string
                        String errText2 = getReaderActivity().getLocalizedString(StringIds.scanErrorText) + "\n\n" +
                                         getReaderActivity().getLocalizedString(StringIds.helpPrefix)  +
                                         getReaderActivity().getLocalizedString(StringIds.helpLink);
                        SpannableString span2 = helpText(errText2, getReaderActivity().getLocalizedString(StringIds.helpLink));
                        errorView.setText(span2);
                    }
                    errorView.setMovementMethod(LinkMovementMethod.getInstance());
                    showSkipContent(true);
                }
                break;
            case READ_INTERRUPTED:
                SpannableString span2;
                // Interrupted reads replace the default heading with the interrupted heading. Skip
                // content is added only when optionalSkip is set.
                if (registration) {
                    headingView.setText(getReaderActivity().getLocalizedString(StringIds.interruptedHeadingReg));
                    // Build your string
                    String errText2 = getReaderActivity().getLocalizedString(StringIds.interruptedTextReg) + "\n\n" +
                                     getReaderActivity().getLocalizedString(StringIds.helpPrefixReg)  +
                                     getReaderActivity().getLocalizedString(StringIds.helpLinkReg);
                    span2 = helpText(errText2, getReaderActivity().getLocalizedString(StringIds.helpLinkReg));
                } else {
                    headingView.setText(getReaderActivity().getLocalizedString(StringIds.interruptedHeading));
                    // Build your string
                    String errText2 = getReaderActivity().getLocalizedString(StringIds.interruptedText) + "\n\n" +
                                     getReaderActivity().getLocalizedString(StringIds.helpPrefix)  +
                                     getReaderActivity().getLocalizedString(StringIds.helpLink);
                    span2 = helpText(errText2, getReaderActivity().getLocalizedString(StringIds.helpLink));
                }
                if (optionalSkip) showSkipContent(true);
                errorView.setText(span2);
                errorView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            default:
                break;
        }
        readSucceeded = showTryAgain;
        // Only the access-input errors reach this. The registration heading stays
        // scanErrorHeadingReg while the normal flow switches to retryHeading, and primaryButton,
        // which must be bound, is relabelled.
        if (showTryAgain) {
            headingView.setText(registration ?
                    getReaderActivity().getLocalizedString(StringIds.scanErrorHeadingReg) : getReaderActivity().getLocalizedString(StringIds.retryHeading));
            primaryButton.setText(getReaderActivity().getLocalizedString(StringIds.tryAgain));
        }
    }

    /**
     * The event is logged only when the flag becomes true. A null or empty error is logged as an
     * empty string, so setInterrupted(true, null) logs "nfcInterrupted" with "".
     */
    void setInterrupted(boolean interrupted, String error) {
        nfcInterrupted = interrupted;
        if (interrupted) {
            if (error != null && !error.isEmpty()) {
                logNfcEvent("nfcInterrupted", error);
            } else {
                logNfcEvent("nfcInterrupted", "");
            }
        }
    }

    /**
     * Passes replace as false, unlike the up-navigation to the reading screens, which passes true.
     */
    void navigateBack(NfcFragment fragment, int level) {
        navigateTo(fragment, level, false);
    }

    /**
     * Reads the attempt count from journeyState.accessLevel without incrementing it, unlike
     * checkRetriesExhausted. For example, with NfcRetries 3 and NfcOptional true, accessLevel 3
     * makes optionalSkip true and shows the skip button. An accessLevel of 2 leaves it false.
     */
    void updateRetryState() {
        BaseActivity activity = this.getReaderActivity();
        ApplicationConfigApi.ApplicationSettings appconfig = activity.getState().deviceInfo;
        int nfcNumRetries = appconfig.NFC.NfcRetries;
        logger2.debug("WRNFCFragmentBase", "nfcNumRetries: " + nfcNumRetries);
        int retryAttempts = activity.getState().journeyState.accessLevel;
        logger2.debug("WRNFCFragmentBase", "retryAttempts: " + retryAttempts);
        optionalSkip = retryAttempts >= nfcNumRetries && appconfig.NFC.NfcOptional;
        if (appconfig.NFC.NfcOptional && optionalSkip) {
            showSkipContent(true);
            // skipButton is not null-checked here, so this path needs the optional views bound.
            skipButton.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Asks NfcUtil for the NFC state. Missing hardware shows the not-found dialog and a disabled
     * radio shows the disabled dialog. When NFC is enabled nothing happens and the scan flow
     * continues.
     */
    void startNfcCheck() {
        NfcUtil.NfcStateListener nfcStateListener = new NfcUtil.NfcStateListener() {
            @Override
            public void onNfcUnavailable() {
                logger2.println(Log.DEBUG, "WRNFCFragmentBase", "Device has no NFC capability");
                showNfcNotFoundDialog();
            }

            @Override
            public void onNfcDisabled() {
                logger2.println(Log.DEBUG, "WRNFCFragmentBase", "Device NFC not enabled");
                showNfcDisabledDialog();
            }

            @Override
            public void onNfcEnabled() {
            }
        };
        NfcUtil.checkNfcState(getReaderActivity(), nfcStateListener);
    }

    /**
     * Checks NFC again first, so a radio switched off since the last attempt brings back the
     * disabled dialog. Then it restarts the countdown, which only runs if timeRemaining is still
     * positive, and shows the try-again dialog with the restart message.
     */
    void restartScan() {
        startNfcCheck();

        startTimer();
        retryButton.setVisibility(View.VISIBLE);

        DialogHelper.showSimpleDialog(this.getReaderActivity(),
                this.getReaderActivity().getLocalizedString(StringIds.tryAgain),
                null,
                this.getReaderActivity().getLocalizedString(isNfcReaderTool()? StringIds.restartMessageReg: StringIds.restartMessage),
                null, null);
    }
}
