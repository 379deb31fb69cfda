/*
 * Drives the server side of a document MRZ scan: it verifies the captured MRZ, may warn about
 * attempt limits, submits authenticity data, the MRZ and images, updates the MRZ record, and then
 * routes the user to portrait, summary or result. Each step is an asynchronous REST call whose
 * success handler starts the next. The chain runs verifyMrz, onVerifyMrzSuccess,
 * submitDocumentStep, submitMrzForVerification and handleSubmitMrzSuccess, then either
 * updateMrzData directly or submitMrzImage followed by updateMrzData, and ends in
 * proceedToNextStep. Steps share state through the activity's session object and the mrzKey,
 * mrzKeyAlt and screen fields, which later steps read after earlier ones set them. Error payloads
 * from the verify, MRZ submit and image submit calls go to handleServiceError, which shows a
 * dialog chosen by the server's error code.
 */
package app.valvono;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

import retrofit2.Call;
import retrofit2.Response;

import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.ui2.BaseActivity;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdRecord;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.ArrayList;

public class MrzScanPresenter {

    private Logger2 log = Logger2.getInstance();

    /**
     * Passed unchanged as the second argument of every screenCallback.onResult call.
     */
    private int sourceId;

    private BaseActivity activity;
    /**
     * Receives mrzKey once SubmitMRZAsync succeeds.
     */
    private DocumentFragmentBase.ResultCallback resultListener;

    /**
     * Screen currently driving the flow; error handling uses its wait state, retry rule and help
     * intent, and it is replaced by the summary fragment when that screen's continue is pressed.
     */
    private DocumentFragmentBase screen;
    private ValvoNoFactory.ValvoNoCallback screenCallback;

    /**
     * Set in onVerifyMrzSuccess: for an MRZ-only scan mrzKey holds the document image and
     * mrzKeyAlt keeps its old value; otherwise mrzKey is the back image and mrzKeyAlt the document
     * image. SubmitMRZAsync sends mrzKey, SubmitImageAsync sends mrzKeyAlt, and the portrait
     * screen receives both.
     */
    private String mrzKey;
    private String mrzKeyAlt;

    /**
     * Texts for the scan error dialog; unsupported makes any button cancel the callback and finish
     * the activity with DEVICE_BLOCKED instead of offering a retry.
     */
    private static class ErrorContent {
        public String title;
        public Spanned body;
        public String positive;
        public String negative;
        public boolean unsupported;

        public ErrorContent(String title, Spanned body, String positive, String negative, boolean unsupported) {
            this.title = title;
            this.body = body;
            this.positive = positive;
            this.negative = negative;
            this.unsupported = unsupported;
        }
    }

    /**
     * Only stores its arguments; no call is made until verifyMrz.
     */
    public MrzScanPresenter(BaseActivity activity, DocumentFragmentBase screen,  ValvoNoFactory.ValvoNoCallback screenCallback, int sourceId, DocumentFragmentBase.ResultCallback resultListener) {
        this.activity = activity;
        this.screen = screen;
        this.screenCallback = screenCallback;
        this.sourceId = sourceId;
        this.resultListener = resultListener;
    }

    private BaseActivity getActivity() {
        return activity;
    }

    /**
     * Shows the summary built from journey state. On continue the summary becomes the current
     * screen and the submission chain restarts with screenSkip true, so the chain's last
     * proceedToNextStep hands the result to the callback instead of showing screens again.
     */
    private void showDocumentDisplay(CaptureResult result, boolean skipScreen) {
        DocumentSummaryFragment summaryFragment = DocumentSummaryFragment.newInstance(getActivity().getState(), buildPersonDetails(result), screenCallback, new DocumentSummaryFragment.SummaryListener() {
            @Override
            public void onContinue(DocumentFragmentBase fragment) {
                // The wait state set here is cleared by proceedToNextStep or handleServiceError
                // when the chain ends.
                fragment.setWaitState(fragment.getView(), true);
                screen = fragment;
                submitDocumentStep(true, result, skipScreen);
            }
        });
        // The fragment type picks the page title and is passed to the fragment helper.
        showScreen(summaryFragment, 802);
    }

    /**
     * Runs after SubmitMRZAsync succeeds. The MRZ record and document id are stored first because
     * submitMrzImage reads the session id that setDocumentId writes.
     */
    private void handleSubmitMrzSuccess(boolean skipScreen, MrzApi.MrzSubmitResponse payload, CaptureResult result, boolean mrzOnly) {

        log.debug("WRMRZUtils", "handleSubmitMrzSuccess");

        applyMrzDetails(result, getActivity().getState());
        setDocumentId(payload.Id);

        this.populateApplicantFromResponse(payload, getActivity().getState());

        // An MRZ-only scan skips the image upload and goes straight to the update call with
        // mrzOnly true; otherwise the upload runs first and the update follows from its success.
        if (mrzOnly) {
            log.debug("WRMRZUtils", "handleSubmitMrzSuccess: MRZ Only scan");
            updateMrzData(skipScreen, true, result);
        } else {
            submitMrzImage(skipScreen, result);
        }
    }

    /**
     * True when the applicant has used at least the configured number of portrait attempts and the
     * portrait is configured optional; for example 3 attempts against a limit of 3 with optional
     * set gives true, while 2 against 3 gives false. Any exception while reading the state also
     * yields true.
     */
    private boolean isPortraitValidationIgnored() {

        boolean ignorePortraitCondition = true;

        try {
            ignorePortraitCondition = (getActivity().getState().journeyState.vizPortraitAttempts >= getActivity().getState().config.VIZPortraitAttempts && getActivity().getState().config.VIZPortraitOptional);
        } catch (Exception ex) {
            log.errorWithException("WRMRZUtils", "ignorePortraitValidation: Error dereferencing applicant state", ex);
            ignorePortraitCondition = true;
        }

        return ignorePortraitCondition;
    }

    /**
     * The action does not depend on which dialog button was pressed. A screen that allows retry
     * shows its confirm dialog; one that does not is replaced by a fresh scan screen, unless it is
     * already a scan screen.
     */
    private void onScanErrorAction(ErrorContent errorContent, ValvoNoFactory.ValvoNoCallback valvoNoCallback, DialogInterface dialog, int which) {

        if (errorContent.unsupported) {
            valvoNoCallback.onCancel();

            ActivityResultUtil.finishWithResult(getActivity(), WRResult.DEVICE_BLOCKED, "Device not supported");
        } else {
            if (screen.isRetryAllowed()) {
                screen.showConfirmDialog();
            } else {
                if (!(screen instanceof ValvoNoFragment)) {
                    DocumentFragmentBase scan = ValvoNoFragment.newInstance(getActivity().getState(), valvoNoCallback);
                    // The scan screen is shown with its toolbar.
                    showScreenWithToolbar(scan, 800, true);
                }
            }
        }
    }

    /**
     * Runs when the portrait screen continues: shows the summary if DocDisplayInformation is on,
     * else reports the result to the callback. The image fragment argument is not read.
     */
    private void proceedAfterPortrait(CaptureResult captureResult, boolean skipScreen, DocumentImageFragment imageFragment) {
        if (ConfigManager.getInstance().getBoolean("DocDisplayInformation")) {
            showDocumentDisplay(captureResult, skipScreen);
        } else {
            screenCallback.onResult(skipScreen, sourceId, false);
        }
    }

   /**
    * Whichever button is pressed, this continues the same way onVerifyMrzSuccess does when no
    * warning is needed, choosing by displayInformation.
    */
   private void onLockWarningAction(boolean displayInformation, CaptureResult result, boolean mrzOnly, DialogInterface dialog, int which) {
        if (displayInformation) {
            proceedToNextStep(false, result, mrzOnly);
        } else {
            submitDocumentStep(false, result, mrzOnly);
        }
   }

   /**
    * Copies the submit response's values into the journey state fields as paired here; the
    * nationalities list is cast to ArrayList, so the response must hold an ArrayList instance or
    * null there.
    */
   private void populateApplicantFromResponse(MrzApi.MrzSubmitResponse payload, IdvSession idvState) {
        IdvJourneyState state = idvState.journeyState;
        state.scannedMrz.countries = (ArrayList) payload.Nationalities;
        state.isComplete = payload.IsNameTruncated;
        state.isSubmitted = payload.IsUnderAge;
        state.stepName = payload.CalculatedCentury;
        state.errorMessage = payload.AccessControlSequence;
        state.isRetry = payload.CheckLivenessForThisAge;
   }

   /**
    * Only the portrait image comes from the capture result; every other summary field is read from
    * the passport data and primary document already stored in journey state.
    */
   private PersonalData buildPersonDetails(CaptureResult result) {

        PersonalData data = new PersonalData();
        IdvJourneyState state = getActivity().getState().journeyState;

        data.portraitImage = result.portraitImage;

        data.issuingState = state.passportData.issuingState;
        data.nationality = state.passportData.nationality;
        data.surname = state.passportData.surname;
        data.sex = state.passportData.gender;
        data.personalNumber = state.primaryDocument.personalNumber;
        data.birthDate = state.passportData.dateOfBirth;
        data.givenNames = state.passportData.givenNames;
        data.documentNumber = state.passportData.documentNumber;
        data.expiryDate = state.passportData.dateOfExpiry;

        return data;
   }

   /**
    * Passes both MRZ image keys to the image screen, so it must run after onVerifyMrzSuccess has
    * set them; continuing from that screen goes to proceedAfterPortrait.
    */
   private void startPortraitCapture(CaptureResult result, boolean skipScreen) {
       DocumentFragmentBase fragment = DocumentImageFragment.newInstance(getActivity().getState(), screenCallback, mrzKey, mrzKeyAlt, new DocumentImageFragment.ImageFragmentListener() {
           @Override
           public void onContinue(DocumentImageFragment frag) {
               proceedAfterPortrait(result, skipScreen, frag);
           }
       });
       showScreen(fragment, 801);
   }

   /**
    * Entry point of the chain. startTime is a System.currentTimeMillis reading; the milliseconds
    * elapsed until a successful response are stored in captureBack.totalTime, cast to int.
    */
   void verifyMrz(CaptureResult result, boolean mrzOnly, final long startTime) {

        BaseActivity activity = getActivity();

        MrzApi.MrzService mrzService = new MrzApi.MrzService(activity, activity.getState());
        mrzService.VerifyMRZAsync(result.mrz, activity.getState().journeyState.captureBack,
                new RestErrorHandler(activity) {

                    @Override
                    public void onSuccess(Call callback, Response response) {
                        super.onSuccess(callback, response);

                        log.debug("WRMRZUtils", "on200Response VerifyMRZAsync");

                        getActivity().getState().journeyState.captureBack.totalTime = (int)(System.currentTimeMillis() - startTime);
                        MrzApi.MrzVerifyResponse payload = (MrzApi.MrzVerifyResponse)response.body();
                        onVerifyMrzSuccess(result, payload, mrzOnly);
                    }

                    @Override
                    public void onData(Call callback, ErrorResponse data) {
                        super.onData(callback, data);

                        log.debug("WRMRZUtils", "on422Response VerifyMRZAsync");

                        handleServiceError((ErrorResponse) data, screenCallback);
                    }

                    @Override
                    public void reportError(Call callback, int code, String details, Throwable error) {
                        log.debug("WRMRZUtils", "onVerifyMrzFailed: EventServiceCallFailure received");
                        super.reportError(callback, code, details, error);
                    }
                });
    }

    /**
     * The id carried by the error is still stored as the document id, pending navigation events
     * are flushed, a dialog matching the error code is shown, and the wait state is cleared so the
     * screen can be used again.
     */
    private void handleServiceError(ErrorResponse data, ValvoNoFactory.ValvoNoCallback screenCallback) {

        setDocumentId(data.Id);

        NavigationLogQueue.getInstance().flush(getActivity());

        ErrorContent errorContent = buildScanErrorContent(getActivity().getState(), data, screen.createHelpIntent());

        DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) ->  {
            onScanErrorAction(errorContent, screenCallback, dialog, which);
        };

        DialogHelper.showDialog(getActivity(), errorContent.positive, errorContent.negative, errorContent.title, errorContent.body, listener, null);

        screen.setWaitState(screen.getView(), false);
    }

    private ErrorContent buildScanErrorContent(IdvSession idvState, ErrorResponse response, Intent helpIntent) {

        // Only the first error entry is read, so Errors must hold at least one item.
        int errorCode = response.Errors.get(0).Code;
        String errorMessage = response.Errors.get(0).Message;
        String title;
        Spanned body;
        String positive;
        String negative;
        String additionalDetails = getActivity().getLocalizedString(R.string.mrz_error_details);
        // Data is read through its text as a number and truncated, so a value printing as "2.0"
        // gives 2; without Data the count is -1.
        int remainingAttempts = response.Data == null ? -1 : Double.valueOf(response.Data.toString()).intValue();

        log.println(Log.ERROR, "WRMRZUtils", "MRZScanError, code: " + errorCode);

        // Error codes fall into four dialog variants, each taking its title, message and button
        // labels from string resources; only the first variant fills {Y} with the remaining count.
        // The error message and additional details are read but not put in the dialog.
        switch (errorCode) {
            case -7:

                title = getActivity().getLocalizedString(R.string.mrz_error_attempts_title);
                body = Html.fromHtml(getActivity().getLocalizedString(R.string.mrz_error_attempts_message).replace("{Y}", String.valueOf(remainingAttempts)));
                positive = getActivity().getLocalizedString(R.string.mrz_error_attempts_positive);
                negative = getActivity().getLocalizedString(R.string.mrz_error_attempts_negative);

                break;

            case -13:
            case -12:
            case -8:
            case -6:
            case -5:

                title = getActivity().getLocalizedString(R.string.mrz_error_primary_title);
                body = Html.fromHtml(getActivity().getLocalizedString(R.string.mrz_error_primary_message));
                positive = getActivity().getLocalizedString(R.string.mrz_error_primary_positive);
                negative = getActivity().getLocalizedString(R.string.mrz_error_primary_negative);

                break;

            case -11:
            case -10:
            case -3:
            case -2:

                title = getActivity().getLocalizedString(R.string.mrz_error_secondary_title);
                body = Html.fromHtml(getActivity().getLocalizedString(R.string.mrz_error_secondary_message));
                positive = getActivity().getLocalizedString(R.string.mrz_error_secondary_positive);
                negative = getActivity().getLocalizedString(R.string.mrz_error_secondary_negative);

                break;
                    
            default:

                title = getActivity().getLocalizedString(R.string.mrz_error_default_title);
                body = Html.fromHtml(getActivity().getLocalizedString(R.string.mrz_error_default_message));
                positive = getActivity().getLocalizedString(R.string.mrz_error_default_positive);
                negative = getActivity().getLocalizedString(R.string.mrz_error_default_negative);

                break;
        }

        return new ErrorContent(title, body, positive, negative, false);
    }

    /**
     * Stores a new IdRecord built from the capture, with trailing spaces trimmed from the MRZ
     * text, as the primary document's name record.
     */
    private void applyMrzDetails(CaptureResult result, IdvSession idvState) {

        IdRecord errorHandler = new IdRecord(
                TextUtil.trimTrailingSpaces(result.mrz), result.documentImage, result.backImage, result.portraitImage, result.imageQuality);
        idvState.journeyState.primaryDocument.nameRecord = errorHandler;
    }

    /**
     * One id becomes the session id, message id and traveller id; submitDocumentStep later reads
     * the traveller id and submitMrzImage the session id.
     */
    private void setDocumentId(String docId) {
        getActivity().getState().journeyState.sessionId = docId;
        getActivity().getState().journeyState.messageId = docId;
        getActivity().setTravellerId(docId);
    }

    /**
     * Runs after VerifyMRZAsync succeeds: the screen restores the returned MRZ data, the id is
     * stored, and the image keys are chosen before any later step uses them.
     */
    private void onVerifyMrzSuccess(CaptureResult result, MrzApi.MrzVerifyResponse payload, boolean mrzOnly) {

        log.debug("WRMRZUtils", "onVerifyMrzSuccess: EventVerifyPassportMrzSuccess received");

        screen.onRestoreState(payload.MrzData, getActivity().getState());
        setDocumentId(payload.Id);

        boolean displayInformation = ConfigManager.getInstance().getBoolean("DocDisplayInformation");

         if (mrzOnly) {
             mrzKey = result.documentImage;
         } else {
             mrzKey = result.backImage;
             mrzKeyAlt = result.documentImage;
         }

         // When the server flags a last or maximum attempt, the chain pauses on a warning dialog
         // and resumes from its click handler; otherwise it continues at once.
         if (payload.ShowLastAttemptWarning || payload.ShowMaxAttemptsWarning) {

             // {Y} takes the lock time in hours from configuration and {X} the attempts remaining
             // from the response.
             String body = getActivity().getLocalizedString(R.string.mrz_lock_warning_message).replace("{Y}", ConfigManager.getInstance().getInteger("MRZScanFrequencyLockTimeInHours").toString())
                     .replace("{X}", String.valueOf(payload.MrzAttemptsRemaining));

             DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
                 onLockWarningAction(displayInformation, result, mrzOnly, dialog, which);
             };

             DialogHelper.showHtmlDialog(getActivity(), getActivity().getLocalizedString(R.string.mrz_lock_warning_positive), getActivity().getLocalizedString(R.string.mrz_lock_warning_negative), getActivity().getLocalizedString(R.string.mrz_lock_warning_title), body, listener, null);
         } else {
             // With DocDisplayInformation on, the screens come first and submission starts from
             // the summary's continue; otherwise submission starts now with screenSkip false.
             if (displayInformation) {
                 proceedToNextStep(false, result, mrzOnly);
             } else {
                 submitDocumentStep(false, result, mrzOnly);
             }
         }
    }

    /**
     * Sends the accepted terms version, the MRZ text, mrzKey, the portrait token and the
     * portrait-ignore flag; the portrait outcome is logged before the call.
     */
    private void submitMrzForVerification(boolean screenSkip, CaptureResult result, boolean mrzOnly) {

        MrzApi.MrzService mrzService = new MrzApi.MrzService(getActivity(), getActivity().getState());
        String portraitToken = result.portraitImage;

        reportPortraitResult(result.portraitValidation);

        log.debug("WRMRZUtils", "HandleVerifyMRZ - before SubmitMRZAsync");

        mrzService.SubmitMRZAsync(getActivity().getState().deviceInfo.TermsOfService.Version, result.mrz,
                mrzKey, portraitToken, isPortraitValidationIgnored(),
                getActivity().getState().journeyState.captureBack, new RestErrorHandler(getActivity()) {

                    @Override
                    public void onSuccess(Call callback, Response response) {
                        super.onSuccess(callback, response);

                        // The listener gets mrzKey before the response is processed.
                        resultListener.onValue(mrzKey);

                        log.debug("WRMRZUtils", "onResponse - SubmitMRZAsync");

                        MrzApi.MrzSubmitResponse payload = (MrzApi.MrzSubmitResponse)response.body();

                        handleSubmitMrzSuccess(screenSkip, payload, result, mrzOnly);
                    }

                    @Override
                    public void onData(Call callback, ErrorResponse data) {
                        super.onData(callback, data);

                        log.debug("WRMRZUtils", "on422Response SubmitMRZAsync");

                        handleServiceError((ErrorResponse) data, screenCallback);
                    }

                    @Override
                    public void reportError(Call callback, int code, String details, Throwable error) {
                        super.reportError(callback, code, details, error);
                    }
                });


    }

    /**
     * Logs whether a portrait was found; when the portrait mode for page 0 is Validate it also
     * logs and flushes a pass or fail for the basic check. Any result other than ExtractionFailed
     * counts as found, and any other than ValidationSucceeeded counts as fail.
     */
    private void reportPortraitResult(CaptureResult.PortraitValidation result) {

        if (CaptureResult.PortraitValidation.ExtractionFailed.equals(result)) {
            MrzLogQueue.getInstance().addEvent("mrzPortraitNotFound", "");
        } else {
            MrzLogQueue.getInstance().addEvent("mrzPortraitFound", "");

            if (DocumentCaptureManager.PortraitMode.Validate.equals(getPortraitMode(0))) {

                if (CaptureResult.PortraitValidation.ValidationSucceeeded.equals(result)) {
                    MrzLogQueue.getInstance().addEvent("mrzPortraitBasicCheck", "pass").flush(getActivity());
                } else {
                    MrzLogQueue.getInstance().addEvent("mrzPortraitBasicCheck", "fail").flush(getActivity());
                }
            }
        }
    }

    /**
     * Uploads the image under mrzKeyAlt, through a local variable that shadows the mrzKey field,
     * for the session id stored by setDocumentId; on success the update step runs with mrzOnly
     * false.
     */
    private void submitMrzImage(boolean screenSkip, CaptureResult result) {

        IdvSession sessionState = getActivity().getState();

        BaseActivity activity = getActivity();

        IdvJourneyState state = sessionState.journeyState;

        String docId = state.sessionId;
        String mrzKey = mrzKeyAlt;
        String portraitToken = result.portraitImage;

        reportPortraitResult(result.portraitValidation);

        MrzApi.MrzService mrzService = new MrzApi.MrzService(activity, sessionState);
        mrzService.SubmitImageAsync(docId, mrzKey, portraitToken, isPortraitValidationIgnored(), state.captureBack,
                new RestErrorHandler(activity) {

                    @Override
                    public void onSuccess(Call callback, Response response) {
                        super.onSuccess(callback, response);

                        log.debug("WRMRZUtils", "onResponse: SubmitImageAsync");

                        updateMrzData(screenSkip, false, result);
                    }

                    @Override
                    public void onData(Call callback, ErrorResponse data) {
                        super.onData(callback, data);

                        log.debug("WRMRZUtils", "on422Response VerifyMRZAsync");

                        handleServiceError((ErrorResponse) data, screenCallback);
                    }

                    @Override
                    public void reportError(Call callback, int code, String details, Throwable error) {
                        super.reportError(callback, code, details, error);
                    }
                });
    }


    /**
     * Page ids other than 0 and 2 get NoPortrait. For those two pages BioPagePhotoMode 1 gives
     * ExtractOnly, 2 or 3 give Validate, and 0 or any other value NoPortrait; for example mode 3
     * on page 0 gives Validate.
     */
    private DocumentCaptureManager.PortraitMode getPortraitMode(int fragId) {

        DocumentCaptureManager.PortraitMode mode;

        // Only pages 0 and 2 can carry a portrait
        if (!(fragId == 0 || fragId == 2)) {
            mode = DocumentCaptureManager.PortraitMode.NoPortrait;
        } else {
            IdvSession idvSession = getActivity().getState();
            switch (idvSession.config.BioPagePhotoMode) {
                case 0:
                    mode = DocumentCaptureManager.PortraitMode.NoPortrait;
                    break;
                case 1:
                    mode = DocumentCaptureManager.PortraitMode.ExtractOnly;
                    break;
                case 2:
                case 3:
                    mode = DocumentCaptureManager.PortraitMode.Validate;
                    break;
                default:
                    mode = DocumentCaptureManager.PortraitMode.NoPortrait;
                    break;
            }
        }

        return mode;
    }

    /**
     * Submits the authenticity attempts, result and document types under the traveller id; only a
     * success continues to submitMrzForVerification, while failures go to the base handler.
     */
    private void submitDocumentStep(final boolean screenSkip, final CaptureResult result, boolean mrzOnly) {

        BaseActivity activity = getActivity();

        DocumentAuthenticityApi.DocumentAuthenticityClient authenticityClient = new DocumentAuthenticityApi.DocumentAuthenticityClient(activity, getActivity().getState());

        authenticityClient.Submit(getActivity().getTravellerId(), result.authAttempts, result.authenticity, result.documentTypes,
                new RestErrorHandler(activity) {

                    @Override
                    public void onSuccess(Call callback, Response response) {
                        submitMrzForVerification(screenSkip, result, mrzOnly);
                    }

                    @Override
                    public void reportError(Call callback, int code, String details, Throwable error) {
                        super.reportError(callback, code, details, error);
                    }
                });


    }

    /**
     * Final routing step, which first clears the wait state. With skip true, or with neither
     * DocDisplayImage nor DocDisplayInformation on, the callback gets the result; otherwise the
     * portrait screen is shown, or the summary if only DocDisplayInformation is on. The mrzOnly
     * argument is what gets passed on as the skip flag of those callbacks and screens.
     */
    void proceedToNextStep(boolean skip, CaptureResult result, boolean mrzOnly) {
        screen.setWaitState(screen.getView(), false);

        if (skip) {
            screenCallback.onResult(mrzOnly, sourceId, false);
        } else if (ConfigManager.getInstance().getBoolean("DocDisplayImage")) {
            startPortraitCapture(result, mrzOnly);
        } else if (ConfigManager.getInstance().getBoolean("DocDisplayInformation")) {
            showDocumentDisplay(result, mrzOnly);
        } else {
            screenCallback.onResult(mrzOnly, sourceId, false);
        }
    }

    /**
     * Shows a fragment without its toolbar.
     */
    void showScreen(DocumentFragmentBase fragment, int fragType) {
        showScreenWithToolbar(fragment, fragType, false);
    }

    /**
     * Besides showing the fragment under the title for its type, this enables the up button when
     * the fragment requires a session, passes the fragment's getLayoutResId value to
     * setSoftInputMode, and resets the session timeout for that fragment.
     */
    void showScreenWithToolbar(DocumentFragmentBase fragment, int fragType, boolean showToolbar) {
        String title = PageTitles.titleForPage(fragType);
        getActivity().getFragmentHelper().showFragment(fragment, fragType, title, showToolbar);
        ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }

        Window window = getActivity().getWindow();
        window.setSoftInputMode(fragment.getLayoutResId());

        getActivity().setSessionTimeout(fragment.getSessionTimeout(getActivity().getState()));
    }

    /**
     * Last server call in the chain: sends the MRZ text with the step name stored from the submit
     * response and the front capture data, keeps the response's IsNewUAN in hasMiddleName, then
     * calls proceedToNextStep.
     */
    void updateMrzData(boolean skipScreen, boolean mrzOnly, CaptureResult result) {

        BaseActivity activity = getActivity();
        IdvSession sessionState = getActivity().getState();
        MrzApi.MrzService mrzService = new MrzApi.MrzService(activity, sessionState);
        mrzService.UpdateMrzAsync(result.mrz, "", "", sessionState.journeyState.stepName, sessionState.journeyState.captureFront,
                new RestErrorHandler(getActivity()) {

                    @Override
                    public void onSuccess(Call callback, Response response) {

                        log.debug("WRMRZUtils", "onResponse - UpdateMrzAsync");

                        MrzApi.UpdateResponse payload = (MrzApi.UpdateResponse) response.body();
                        sessionState.journeyState.hasMiddleName = payload.IsNewUAN;
                        proceedToNextStep(skipScreen, result, mrzOnly);
                    }

                    @Override
                    public void onData(Call callback, ErrorResponse data) {

                        // The label only appears in the reported failure message.
                        String method = mrzOnly ? "passport" : "idcard";

                        log.debug("WRMRZUtils", "onFailure UpdateMrzAsync");

                        // Error code -7 from this call finishes the activity with UNDER_AGE; any
                        // other code is reported and finishes it with NON_RECOVERABLE, so this
                        // step offers no retry dialog.
                        boolean underLimit = data.Errors.get(0).Code == -7;

                        if (underLimit) {
                            ActivityResultUtil.finishWithResult(getActivity(), WRResult.UNDER_AGE, "Age does not meet criteria for IDV");
                        } else {
                            getActivity().reportLevel1("mrzUpdate", String.format("%s - update with current data failed", method));
                            ActivityResultUtil.finishWithResult(getActivity(), WRResult.NON_RECOVERABLE, "Server error");
                        }
                    }

                    // Transport failures are reported as a failed update before the base handler
                    // runs.
                    @Override
                    public void reportError(Call callback, int code, String details, Throwable error) {

                        String method = mrzOnly ? "passport" : "idcard";

                        log.debug("WRMRZUtils", "onFailure UpdateMrzAsync");
                        getActivity().reportLevel1("mrzUpdate", String.format("%s - update with current data failed", method));

                        super.reportError(callback, code, details, error);
                    }
                });


    }

}
