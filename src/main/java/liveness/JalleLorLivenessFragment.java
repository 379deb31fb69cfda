/*
 * Runs one liveness capture inside a fragment: a start click checks camera permission, asks the
 * backend for a token, starts a countdown timer and launches the jalleLor SDK scan with that
 * token. The SDK listener turns each outcome into a numeric result code and hands it to
 * submitLiveness, which either sends the result to the backend or routes to a dialog, the retry
 * page or a forced skip. The scanRunning flag, guarded by stateLock, is shared by the token
 * callback, the timer and submitLiveness, so a scan the timer has cancelled is later treated as
 * failed. Journey counters and timing live in the host activity's state.
 */
package liveness;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import app.logging.LivenessLogQueue;
import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

import retrofit2.Call;
import retrofit2.Response;

import androidx.activity.result.contract.ActivityResultContracts;

import com.jallelor.sdk.Canceler;
import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.JalleLorCallbackLauncher;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.LivenessApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Drives one jalleLor liveness capture: fetches a token, runs the SDK scan under a timeout timer,
 * submits the result, and routes to retry, skip or finish from the outcome.
 */
public class JalleLorLivenessFragment extends LivenessFragmentBase {

    /**
     * Registered as a field initializer because AndroidX requires activity-result launchers to be
     * registered before the fragment is created; the granted flag goes to onPermissionResult.
     */
    private final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            (Boolean granted) -> onPermissionResult(granted)
    );
    /**
     * These three views are looked up in onCreateView and toggled together by setWaitState, so
     * they must be set before any wait-state change.
     */
    private Button actionButton;
    private View clickableView;
    private ProgressBar progressBar;

    private final StringBuilder messageLog = new StringBuilder();        //The live log of what has occurred within this fragment lifecycle
    /**
     * Set on the first token success while still zero and reset to zero after a finish or forced
     * skip, so the measured time spans every attempt in between.
     */
    private long startTimeMillis = 0;      //For recording of the total time taken to complete the liveness flow
    /**
     * Built in onCreate from the configured timeout; it also holds the tokens used for
     * cancellation and forced skips.
     */
    private LivenessTimer timer;
    /**
     * The token the scan runs with and that submitLiveness reports: the verify token when one is
     * returned, else the enrol token.
     */
    private String sessionToken;
    /**
     * Copied from the token response and sent with the submission.
     */
    private String userName;
    /**
     * Guards scanRunning, which the token callback sets true and only the timer's onFinish sets
     * false; onTick and submitLiveness read it under the same lock.
     */
    private final Object stateLock = new Object();
    private boolean scanRunning = false;
    /**
     * Decides whether submitLiveness sends the token as enrolToken or as verifyToken.
     */
    private int tokenKind; //0=enrol, 1=verify

    /**
     * Its listener is attached in onCreate and detached in onDestroy.
     */
    private final JalleLorCallbackLauncher jalleLorLauncher = new JalleLorCallbackLauncher();

    /**
     * Maps each SDK outcome to a result code for submitLiveness: 1000 success, 1001 failure, 9000
     * error, 9001 cancel; connection and progress events are only logged.
     */
    private final JalleLorCallbackLauncher.Listener jalleLorListener = new JalleLorCallbackLauncher.Listener() {
        @Override
        public void onConnecting() {
            logger.info("LivenessJalleLorFragment", "onConnecting");
        }

        @Override
        public void onConnected() {
            logger.info("LivenessJalleLorFragment", "onConnected");
        }

        @Override
        public void onProcessing(double progress, String hint) {
            logger.info("LivenessJalleLorFragment", "onProcessing: " + progress);
        }

        @Override
        public void onSuccess(JalleLor.SuccessResult result) {
            logger.info("LivenessJalleLorFragment", "onSuccess");
            submitLiveness(1000, sessionToken,  "");
        }

        @Override
        public void onFailure(JalleLor.FailureResult result) {
            logger.info("LivenessJalleLorFragment", "onFailure");
            String reason = result.getReason().toString();
            // The text is "Message: " plus the feedback code, a comma and the reason; it is also
            // kept in messageLog for the next report.
            String error = "Message: " + result.getReason().getFeedbackCode() + ", " + reason;
            logger.info("LivenessJalleLorFragment", error);
            messageLog.append(error);
            submitLiveness(1001, sessionToken, error);
        }

        @Override
        public void onError(JalleLorException ex) {
            logger.errorWithException("LivenessJalleLorFragment", "onError",ex);
            String error = "Message: " + ex.getReason();
            logger.error("LivenessJalleLorFragment", error);
            messageLog.append(error);
            // Errors travel the same way as failures, but with code 9000 so the submission records
            // them separately.
            submitLiveness(9000, sessionToken, error);
        }

        @Override
        public void onCanceled(Canceler canceler) {
            logger.info("LivenessJalleLorFragment", "onCancelled");
            // Unlike failures and errors, the cancel text is not appended to messageLog.
            String error = "Message: Cancelled";
            submitLiveness(9001, sessionToken, error);
        }
    };

    /**
     * Needed by the framework to re-create the fragment; it sets no session, callback or retry
     * state.
     */
    public JalleLorLivenessFragment() {
    }

    /**
     * Used by newInstance; session and callback are base-class fields, and retryState starts at 1.
     */
    JalleLorLivenessFragment(IdvSession state, Liveness.Callback cb) {
        super();
        session = state;
        callback = cb;
        retryState = 1;
    }

    /**
     * Page number 300 in the arguments is the one PageTitles maps to the liveness explanation
     * title.
     */
    static JalleLorLivenessFragment newInstance(IdvSession state, Liveness.Callback cb) {
        Logger2.getInstance().debug("LivenessJalleLorFragment", "create called");
        final JalleLorLivenessFragment ret = new JalleLorLivenessFragment(state, cb);
        final Bundle args = new Bundle();
        args.putInt("page", 300);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("LivenessJalleLorFragment", "onCreate called");
        super.onCreate(savedInstanceState);
        // The timeout is read in seconds from device settings; for example 60 gives a 60000 ms
        // timer ticking every 1000 ms.
        int timeout = getHostActivity().getState().deviceInfo.Liveness.LivenessTimeOut;
        timer = new LivenessTimer(timeout * 1000L, 1000); //convert timeout to milliseconds
        // Attaching before any launch means callbacks from the first scan already reach this
        // fragment's listener.
        jalleLorLauncher.setListener(jalleLorListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        logger.debug("LivenessJalleLorFragment", "onCreateView called");
        // Inflate the layout for this fragment
        final View view = inflater.inflate(LayoutIds.livenessLayout, container, false);

        // The views must be found before setWaitState runs below, since it dereferences all three.
        actionButton = view.findViewById(ViewIds.cameraViewId);
        progressBar = view.findViewById(ViewIds.messageId);
        clickableView = view.findViewById(ViewIds.retryButtonId);
        // So progress bar doesn't show at start

        setWaitState(false);

        actionButton.setOnClickListener(this::onStartClick);


        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        clickableView.setOnClickListener(this::onSkipClick);

        final ApplicationConfigApi.ApplicationSettings config = getHostActivity().getState().deviceInfo;
        // Only the "LA" assurance type sets an image and a description on the animated view;
        // JalleLorAssuranceType must be non-null here because equals is called on it.
        if(config.Liveness.JalleLorAssuranceType.equals("LA"))
        {
            final GifImageView gifImageView = (GifImageView) view.findViewById(ViewIds.skipButtonId);
            getHostActivity().getResourceManager().setImageByKey(gifImageView,
                    getHostActivity().getString(StringIds.titleString));
            gifImageView.setContentDescription(getHostActivity().getLocalizedString(StringIds.retryString));
        }

        // Underlines the title through its paint flag without changing the text itself.
        TextView tv = (TextView) (view.findViewById(ViewIds.titleId));
        tv.getPaint().setUnderlineText(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the setListener call from onCreate, so the launcher no longer holds this
        // fragment's listener.
        jalleLorLauncher.setListener(null);
        super.onDestroy();
    }

    /**
     * Locks the buttons first so a second tap cannot start another token request while this one
     * runs.
     */
    private void onStartClick(final View view) {
        logger.info("LivenessJalleLorFragment", "onClick: Starting jalleLor liveness");
        setWaitState(true);
        doLiveness();
    }

    /**
     * Locks the buttons while the dialog is up; each dialog action is responsible for unlocking
     * them again.
     */
    private void onSkipClick(final View view) {
        setWaitState(true);

        final BaseActivity activity = getHostActivity();
        final String title = getHostActivity().getLocalizedString(StringIds.skipWarningTitle);
        // The session's LivenessOptional flag gives the warning text and the skip action. Without
        // the flag the message is null.
        final String message = (((IdvSession)session).deviceInfo.Liveness.LivenessOptional) ?
                getHostActivity().getLocalizedString(StringIds.skipWarningMessage) : null;
        final String doRetryString = getHostActivity().getLocalizedString(StringIds.tryAgainString);
        final String doSkipString = getHostActivity().getLocalizedString(StringIds.skipString);

        // The negative action depends on LivenessOptional: when set it shows the skip warning with
        // the timer's tokens, otherwise it only unlocks the buttons.
        DialogHelper.showHtmlDialog(
                activity,
                title,
                message,
                doRetryString,
                doSkipString,
                this::onDialogCancel,
                ((IdvSession)session).deviceInfo.Liveness.LivenessOptional ?
                        this::onOptionalSkip :
                        this::onNoSkipDismiss
        );
    }

    /**
     * After a grant, doLiveness runs from its start again, so both attempt counters step once more
     * for that tap; a denial just unlocks the buttons.
     */
    private void onPermissionResult(final Boolean result) {
        if (result) {
            doLiveness();
        } else {
            setWaitState(false);
        }
    }

    /**
     * Counts an attempt, makes sure camera permission is held, then requests a token; only the
     * token's success callback starts the timer and the SDK scan.
     */
    private void doLiveness() {
        logger.println(3, "LivenessJalleLorFragment", "Starting Liv1");
        final BaseActivity activity = getHostActivity();
        final IdvJourneyState journey = activity.getState().journeyState;
        // Two counters step here: the capture record's retryCount and, through
        // incrementRetryCount, the journey's attemptCount that the max-attempt and optional-skip
        // checks read.
        journey.captureExtraOne.retryCount+=1;
        incrementRetryCount();

        logger.debug("LivenessJalleLorFragment","doLiveness called");
        // Without permission the request is launched and this call ends; onPermissionResult
        // re-enters doLiveness once permission is granted.
        if (ContextCompat.checkSelfPermission(getHostActivity(),
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            logger.debug("LivenessJalleLorFragment", "doLiveness: permission not given, ask for it");
            LivenessLogQueue.getInstance().addEvent("livenessStart", "Asking for permission").flush(getHostActivity());
            permissionLauncher.launch(android.Manifest.permission.CAMERA);
            return;
        }
        // The capture's enter event is logged only once camera permission is held.
        createRequest("Liveness capture", "enter").flush(getHostActivity());

        final LivenessApi.LivenessService service =
                new LivenessApi.LivenessService(activity, activity.getState());
        final String sessionId = String.valueOf(journey.sessionId);

        service.GetToken(sessionId, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(final Call call,
                                  final Response response) {
                super.onSuccess(call, response);
                // Set only while zero, so totalTime measures from the first successful token
                // across attempts until something resets it.
                if (0 == startTimeMillis) {
                    startTimeMillis = System.currentTimeMillis();
                }

                // Marked running before the timer starts, so the timer's first tick does not
                // cancel it.
                synchronized (stateLock) {
                    scanRunning = true;
                }
                // Enrol token by default; a non-blank VerifyToken replaces it and switches
                // tokenKind to 1, e.g. Token A with VerifyToken B runs the scan with B.
                tokenKind = 0;  //enrol token
                userName = ((LivenessApi.TokenResponse) response.body()).UserName;
                sessionToken = ((LivenessApi.TokenResponse) response.body()).Token;

                if (!TextFormatUtil.isBlank(((LivenessApi.TokenResponse) response.body()).VerifyToken)) {
                    sessionToken = ((LivenessApi.TokenResponse) response.body()).VerifyToken;
                    tokenKind = 1;  //verify token
                }
                // The timer receives both raw response tokens and picks its own cancel token from
                // them.
                timer.start2(((LivenessApi.TokenResponse) response.body()).Token,
                        ((LivenessApi.TokenResponse) response.body()).VerifyToken);
                LivenessLogQueue.getInstance().addEvent("livenessStart","");
                logger.debug("LivenessJalleLorFragment", "doLiveness: Starting liveness");
                getHostActivity().reportLevel3("liveness", "Starting liveness with request code of " + tokenKind);

                // The SDK runs with the chosen token, a base URL from the helper key
                // "JalleLorSDKBaseUrlV3" and the options from buildOptions.
                jalleLorLauncher.launch(getHostActivity(),getHostActivity().getIdvHelper().getString("IProovSDKBaseUrlV3"), sessionToken, buildOptions());
            }

            // A failed token call unlocks the buttons and goes through the same max-attempts,
            // retry-page or message routing as a failed scan.
            @Override
            public void onServiceError(final Call call,
                                       final Response response) {
                setWaitState(false);
                routeAfterFailure(
                        getHostActivity().getLocalizedString(StringIds.livenessFooter),
                        getHostActivity().getLocalizedString(StringIds.confirmString),
                        getHostActivity().getLocalizedString(StringIds.cancelString));
            }

            @Override
            public void showError(final Call call,
                                  final Response response,
                                  final int messageKey,
                                  final String debugMessage,
                                  final Throwable th) {
                // The buttons are unlocked only after the base handler has shown its error.
                super.showError(call, response, messageKey, debugMessage, th);
                setWaitState(false);
            }

            // Only the first error is read, so the response must carry at least one; code -1 ends
            // the whole flow as non-recoverable, any other code offers a skip.
            @Override
            public void onData(Call call, ErrorResponse errors) {
                super.onData(call, errors);
                if (errors.Errors.get(0).Code == -1) {
                    LivenessLogQueue.getInstance().addEvent("livenessError", errors.Errors.get(0).Code + "-" + errors.Errors.get(0).Message).flush(getHostActivity());
                    ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.NON_RECOVERABLE, "Missing data required to complete liveness step");
                } else {
                    getHostActivity().reportLevel2("liveness", "Liveness GetToken returned validation error and max attempts hit, skipping liveness");
                    setWaitState(false);
                    LivenessLogQueue.getInstance().addEvent("livenessSkipped", "Max token attempts reached");
                    // Zero when no token ever succeeded, otherwise the milliseconds elapsed since
                    // the first success.
                    journey.captureExtraOne.totalTime = (0 == startTimeMillis) ? 0 : (int)(System.currentTimeMillis() - startTimeMillis);
                    DialogHelper.showHtmlDialog(
                            activity,
                            getHostActivity().getLocalizedString(StringIds.livenessHint),
                            "",
                            getHostActivity().getLocalizedString(StringIds.errorString),
                            getHostActivity().getLocalizedString(StringIds.warningString),
                            (DialogInterface dialog, int which) -> onForceSkip(dialog, which),
                            null
                    );
                }
            }
            // Resets the start time so a later attempt times afresh; unlike forceSkip, this path
            // does not clear the capture record before sending telemetry.
            private void onForceSkip(DialogInterface d, int i) {
                setWaitState(true);
                startTimeMillis = 0;
                LivenessLogQueue.getInstance().addEvent("livenessForceSkipped", "");
                submitTelemetry(timer.enrolToken, timer.verifyToken);
            }
        });
    }

    /**
     * Screenshots follow ShareScreenMode, the SDK's own timeout is fixed at 30 seconds, the pinned
     * certificate goes first, and a line-drawing filter with dark grey lines on an off-white fill
     * is applied.
     */
    private JalleLor.Options buildOptions() {

        JalleLor.Options options = new JalleLor.Options();
        options.setEnableScreenshots(getHostActivity().getState().deviceInfo.ShareScreenMode);
        options.setTimeoutSecs(30);

        ArrayList<JalleLor.Options.Certificate> certList = new ArrayList<>();
        final String certValue = "du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=";
        if(!TextFormatUtil.isBlank(certValue))
            certList.add(new JalleLor.Options.Certificate(certValue));

        // Appending the options' existing certificates after the pinned one keeps the pinned
        // certificate first in the list.
        certList.addAll(options.getCertificates());
        options.setCertificates(certList);
        JalleLor.LineDrawingStyle style = JalleLor.LineDrawingStyle.CLASSIC;
        int lineColor = Color.parseColor("#404040");
        int fillColor = Color.parseColor("#FAFAFA");
        JalleLor.Options.Filter filter = new JalleLor.Options.Filter.LineDrawingFilter(style, lineColor, fillColor);

        // Apply the filter to the options
        options.setFilter(filter);

        return options;
    }

    /**
     * Dialog callbacks; of these, all but onOptionalSkip only unlock the buttons.
     */
    private void onRetryDismiss(DialogInterface d, int i) {
        setWaitState(false);
    }
    /**
     * Shows the skip warning with the tokens the timer stored at its last start; dismissing that
     * warning unlocks the buttons.
     */
    private void onOptionalSkip(DialogInterface d, int i) {
        showSkipWarning(timer.enrolToken, timer.verifyToken, "", (DialogInterface dialog, int which) -> onRetryDismiss(dialog, which));
    }
    private void onNoSkipDismiss(DialogInterface d, int i) {
        setWaitState(false);
    }
    private void onDialogCancel(DialogInterface d, int i) {
        setWaitState(false);
    }
    /**
     * Steps the journey's attemptCount, the value both hasReachedMaxAttempts and canSkipOptional
     * compare against.
     */
    private void incrementRetryCount() {
        final IdvJourneyState journey = getHostActivity().getState().journeyState;
        journey.attemptCount++;
    }
    /**
     * A maximum of 0 means no limit; otherwise, e.g., a maximum of 3 is reached once attemptCount
     * is 3 or more.
     */
    private boolean hasReachedMaxAttempts(IdvSession session) {
        int maxAttempts = session.deviceInfo.Liveness.LivenessMaxAttempts;
        int currentAttemptCount = session.journeyState.attemptCount;
        return ((maxAttempts != 0) && (currentAttemptCount >= maxAttempts));
    }
    /**
     * The optional flag and retry count come from the helper, not the session settings; e.g.
     * optional with LivenessRetries 2 allows skipping once attemptCount reaches 2.
     */
    private boolean canSkipOptional(IdvSession session) {
        boolean isLivenessOptional = getHostActivity().getIdvHelper().getBoolean("LivenessOptional");
        int retries = getHostActivity().getIdvHelper().getInteger("LivenessRetries");
        final ApplicationConfigApi.ApplicationSettings config = session.deviceInfo;
        int currentAttemptCount = session.journeyState.attemptCount;
        return (isLivenessOptional && (currentAttemptCount >= retries));
    }
    /**
     * With clearRecord true the capture record is emptied and the log queue flushed before
     * telemetry; the start time is reset either way so a later attempt times afresh.
     */
    private void forceSkip(boolean clearRecord, BaseActivity activity, DialogInterface dialog, int which) {
        setWaitState(true);
        LivenessLogQueue.getInstance().addEvent("livenessForceSkipped", "");
        if (clearRecord) {
            activity.getState().journeyState.captureExtraOne.clear();
            LivenessLogQueue.getInstance().flush(getHostActivity());
        }
        startTimeMillis = 0;
        submitTelemetry(timer.enrolToken, timer.verifyToken);
    }
    /**
     * The warning's {maxAttempts} placeholder becomes the configured maximum, e.g. "3"; the
     * positive action force-skips with the given clearRecord.
     */
    private void showMaxAttemptsDialog(BaseActivity activity, String log, boolean clearRecord) {
        logger.println(5, "LivenessJalleLorFragment", "Max attempts reached");
        activity.reportLevel2("liveness", log);
        final String template = activity.getLocalizedString(StringIds.warningString);
        final ApplicationConfigApi.ApplicationSettings config = activity.getState().deviceInfo;
        final String warningStr = template.replace("{maxAttempts}", "" + config.Liveness.LivenessMaxAttempts);
        DialogHelper.showHtmlDialog(
                activity,
                activity.getLocalizedString(StringIds.livenessHint),
                "",
                activity.getLocalizedString(StringIds.errorString),
                warningStr,
                (DialogInterface dialog, int which) -> forceSkip(clearRecord, activity, dialog, which),
                null
        );
    }
    // Skips after max attempts, moves to the retry page when liveness is optional, else shows the message
    private void routeAfterFailure(String title, String confirmText, String cancelText) {
        // The max-attempts check comes first, so once the limit is hit the skip dialog wins even
        // when the optional retry page would also apply.
        if (hasReachedMaxAttempts(getHostActivity().getState())) {
            showMaxAttemptsDialog(getHostActivity(), "Liveness timed out and max attempts hit, skipping liveness", false);
        } else if (canSkipOptional(getHostActivity().getState())) {
            // 301 is the page number PageTitles maps to the liveness retry title.
            navigateTo(LivenessRetryFragment.newInstance(session, callback), 301);
        } else {
            // Neither button gets an action here; callers unlock the buttons before routing.
            DialogHelper.showHtmlDialog(
                    getHostActivity(),
                    title,
                    "",
                    confirmText,
                    cancelText,
                    null,
                    null
            );
        }
    }
    /**
     * Called only from the timer's onFinish with its cancel token; it unlocks the buttons and asks
     * the backend to invalidate that token, only logging the outcome.
     */
    private void cancelLiveness(String token) {
        logger.debug("LivenessJalleLorFragment", "cancelLiveness");
        setWaitState(false);
        final IdvJourneyState journeyState = getHostActivity().getState().journeyState;
        final LivenessApi.LivenessService service =
                new LivenessApi.LivenessService(getHostActivity(), getHostActivity().getState());

        service.InvalidateToken(String.valueOf(journeyState.sessionId),
                token,
                new RestErrorHandler(getHostActivity()) {
                    @Override
                    public void onSuccess(final Call call, final Response response) {
                        super.onSuccess(call, response);
                        logger.debug("LivenessJalleLorFragment", "cancelLiveness: invalidate token done");
                    }
                    @Override
                    public void showError(final Call call,
                                          final Response response,
                                          final int messageKey,
                                          final String debugMessage,
                                          final Throwable th) {
                        super.showError(call, response, messageKey, debugMessage, th);
                        logger.debug("LivenessJalleLorFragment", "onFailure: cancelLiveness failed");
                     }
                    @Override
                    public void onServiceError(final Call call,
                                               final Response response) {
                        logger.debug("LivenessJalleLorFragment",
                                                "cancelLiveness: invalidate token failed with unexpected response");
                     }
                });
    }

    // set the enabled/disabled state for the skip button
    private void setWaitState(final Boolean isSkipDisabled) {
        logger.info("LivenessJalleLorFragment", "setWaitState: Wait state set to " + isSkipDisabled);
        // True shows the progress bar and blocks both the start button and the skip view; false
        // reverses all three.
        if (isSkipDisabled) {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setEnabled(false);
            clickableView.setClickable(false);
        } else {
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            clickableView.setClickable(true);
        }
    }


    /**
     * Stops the timer and reports messageLog, then branches on the code: 9001 shows a cancel
     * dialog or the max-attempts skip, 0 routes as a failure, and other codes are submitted unless
     * the scan is no longer running.
     */
    private void submitLiveness(int result, String token, String errorMessage) {
        logger.debug("LivenessJalleLorFragment", "submitLiveness called");
        logger.info("LivenessJalleLorFragment", "Liveness result code: " + result);

        getHostActivity().reportLevel3("liveness", "jalleLor: " + messageLog);

        // Cancelling first keeps the timer's onFinish from invalidating a token whose result is
        // already being handled.
        timer.cancel();
        switch (result) {
            case 9001:  //cancelled
                LivenessLogQueue.getInstance().addEvent("livenessCancelled", "");
                setWaitState(false);
                // This max-attempts skip passes clearRecord true, so the capture record is emptied
                // before telemetry.
                if (hasReachedMaxAttempts(getHostActivity().getState())) {
                    showMaxAttemptsDialog(getHostActivity(), "Liveness returns cancelled and max attempts hit, skipping liveness", true);
                } else {
                    DialogHelper.showHtmlDialog(
                            getHostActivity(),
                            getHostActivity().getLocalizedString(StringIds.livenessFooter),
                            "",
                            getHostActivity().getLocalizedString(StringIds.confirmString),
                            getHostActivity().getLocalizedString(StringIds.cancelString),
                            null,
                            null
                    );
                    // The queue is flushed here because the cancelled event above was only queued.
                    LivenessLogQueue.getInstance().flush(getHostActivity());
                }
                return;
            case 0:
                setWaitState(false);
                routeAfterFailure(
                        getHostActivity().getLocalizedString(StringIds.livenessHint),
                        getHostActivity().getLocalizedString(StringIds.confirmString),
                        getHostActivity().getLocalizedString(StringIds.closeString));
                break;
            default:
                final LivenessApi.LivenessService service =
                        new LivenessApi.LivenessService(getHostActivity(), getHostActivity().getState());
                final String sessionId = String.valueOf(getHostActivity().getState().journeyState.sessionId);
                // scanRunning is cleared only by the timer's onFinish, so a result arriving after
                // a timeout is routed as a failure instead of submitted.
                boolean scanNotRunning;
                synchronized (stateLock) {
                    scanNotRunning = !scanRunning;
                }
                if ((errorMessage != null) && (errorMessage.equals("TIMEOUT")) || (scanNotRunning)) {
                    setWaitState(false);
                    routeAfterFailure(
                            getHostActivity().getLocalizedString(StringIds.livenessFooter),
                            getHostActivity().getLocalizedString(StringIds.confirmString),
                            getHostActivity().getLocalizedString(StringIds.cancelString));
                    return;
                }
                else
                    if (!(errorMessage == null || errorMessage.isEmpty()))
                        LivenessLogQueue.getInstance().addEvent("livenessError", result + "-" + errorMessage).flush(getHostActivity());
                    else
                        LivenessLogQueue.getInstance().addEvent("livenessFinish", Integer.toString(result)).flush(getHostActivity());
                // Milliseconds since the first successful token, narrowed to int for the capture
                // record.
                getHostActivity().getState().journeyState.captureExtraOne.totalTime = (int)(System.currentTimeMillis() - startTimeMillis);
                getHostActivity().reportLevel3("liveness", "Submitting liveness record");
                String enrolToken = "";
                String verifyToken = "";
                // tokenKind picks the field: e.g. kind 1 sends the token as verifyToken and leaves
                // enrolToken empty.
                if(tokenKind == 0)
                    enrolToken = token;
                else
                    verifyToken = token;
                LivenessApi.LivenessSubmission result2 = new LivenessApi.LivenessSubmission();
                // The code is sent as text, e.g. 1001 becomes "1001"; errorMessage is empty for a
                // success.
                result2.result = String.valueOf(result);
                result2.enrolToken = enrolToken;
                result2.verifyToken = verifyToken;
                result2.userName = userName;
                result2.errorMessage = errorMessage;

                service.SubmitLiveness(sessionId, result2, false,
                        getHostActivity().getState().journeyState.captureExtraOne,
                        new RestErrorHandler(getHostActivity()) {
                            // Continuing marks liveness completed, clears the capture record and
                            // resets timing before handing control back through
                            // callback.onFinished.
                            private void onContinue(DialogInterface dialog, int which) {
                                getHostActivity().getState().journeyState.captureExtraOne.clear();
                                getHostActivity().getState().journeyState.livenessRecord.completed = true;
                                startTimeMillis = 0;
                                callback.onFinished();
                                setWaitState(false);
                            }

                            private void onDismiss(DialogInterface dialog, int which) {
                                setWaitState(false);
                            }

                            @Override
                            public void onSuccess(final Call call,
                                                  final Response response) {
                                super.onSuccess(call, response);
                                // The token is stored under "LIV" as soon as the backend accepts
                                // the record, before the user answers the dialog.
                                storeValue(token, "LIV", getHostActivity());

                                logger.debug("LivenessJalleLorFragment", "SubmitLiveness on200Response");

                                DialogHelper.showHtmlDialog(
                                        getHostActivity(),
                                        getHostActivity().getLocalizedString(StringIds.livenessHint),
                                        null,
                                        getHostActivity().getLocalizedString(StringIds.retryTitle),
                                        getHostActivity().getLocalizedString(StringIds.retryMessage),
                                        (DialogInterface dialog, int which) -> onContinue(dialog, which),
                                        (DialogInterface dialog, int which) -> onDismiss(dialog, which)
                                );
                            }

                            // Validation errors and unexpected responses from the submission route
                            // like a failed scan.
                            @Override
                            public void onData(final Call call, final ErrorResponse errors) {
                                super.onData(call, errors);
                                setWaitState(false);
                                routeAfterFailure(
                                        getHostActivity().getLocalizedString(StringIds.livenessFooter),
                                        getHostActivity().getLocalizedString(StringIds.confirmString),
                                        getHostActivity().getLocalizedString(StringIds.cancelString));
                            }

                            @Override
                            public void onServiceError(final Call call,
                                                       final Response response) {
                                setWaitState(false);
                                routeAfterFailure(
                                        getHostActivity().getLocalizedString(StringIds.livenessFooter),
                                        getHostActivity().getLocalizedString(StringIds.confirmString),
                                        getHostActivity().getLocalizedString(StringIds.cancelString));
                            }

                            @Override
                            public void showError(final Call call,
                                                  final Response response,
                                                  final int messageKey,
                                                  final String debugMessage,
                                                  final Throwable th) {
                                // When optional skipping applies, the retry page is opened before
                                // the base handler shows its error.
                                setWaitState(false);
                                getHostActivity().reportLevel1("liveness", "Liveness service call failed");
                                if (canSkipOptional(getHostActivity().getState())) {
                                    LivenessFragmentBase ref = JalleLorLivenessFragment.this;
                                    ref.navigateTo(LivenessRetryFragment.newInstance(ref.session, ref.callback), 301);
                                }
                                super.showError(call, response, messageKey, debugMessage, th);
                            }
                        });

                break;
        }
    }

    /**
     * Bounds a scan in time: it keeps the tokens from its last start, stops itself on a tick once
     * the scan is no longer running, and on finish invalidates the cancel token if the scan still
     * runs.
     */
    class LivenessTimer extends CountDownTimer {
        String enrolToken = "";
        String verifyToken = "";
        String cancelToken = "";

        LivenessTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The cancel token is the verify token when it is non-null and non-empty, else the enrol
         * token.
         */
        void start2(String enrolToken2, String verifyToken2) {
            this.enrolToken = enrolToken2;
            this.verifyToken = verifyToken2;
            this.cancelToken = enrolToken2;
            if ((verifyToken2 != null) && (!verifyToken2.equals("")))
                this.cancelToken = verifyToken2;
            // start() comes after the fields are set, so the callbacks see this attempt's tokens.
            start();
        }

        @Override
        public void onFinish() {
            logger.debug("LivenessTimeoutTimer", "onFinish");
            // Clearing scanRunning under the lock makes a later submitLiveness treat the scan's
            // result as failed; when the flag is already clear nothing is cancelled.
            synchronized (stateLock) {
                if (scanRunning) {
                    logger.debug("LivenessJalleLorFragment", "Liveness scan is running, cancelling liveness");
                    scanRunning = false;
                    LivenessLogQueue.getInstance().addEvent("livenessTimeOut", "");
                    cancelLiveness(cancelToken);
                }
            }
        }
        @Override
        public void onTick(final long millisUntilFinished) {
            // Stops counting as soon as the scan is no longer marked running; the remaining
            // seconds are logged either way.
            synchronized (stateLock) {
                if (!scanRunning) {
                    this.cancel();
                }
            }
            logger.debug("LivenessTimeoutTimer", "onTick remaining:" + (millisUntilFinished / 1000));
        }
    }
}
