/*
 * Shared base for the selfie pages. It asks for camera permission, launches WRCameraXActivity with
 * size and camera settings from applicantState.deviceInfo, and submits the captured photo through
 * SelfieService. On success it routes to the review page (403); on a validation error it routes to
 * the retry page (404). All page changes go through switchFragment, which also sets the up arrow,
 * soft input mode and session timeout from the target page. Subclasses share applicantState,
 * doneCallback and the two photo strings, and must implement setLoading, which the permission and
 * camera callbacks call to end a loading state. checkPermissionAndStart leads to startSelfie,
 * whose camera result onCameraResult reads under request code 1.
 */
package com.solvenix.wrphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.SelfieService;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.StringPairParcel;

import retrofit2.Call;
import retrofit2.Response;
import java.util.Map;
import app.logging.SelfieLogQueue;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.DialogHelper;

import java.util.List;

public abstract class SelfieFragmentBase extends BaseFragment {
    private static final String LOG_TAG = "WRSelfieFragmentBase";

    /**
     * Assigned by the subclass constructors, not read from the arguments bundle, which carries
     * only the page number; it is passed on to every page this class navigates to.
     */
    IdvSession applicantState; // host context component
    PhotoFlow.DoneCallback doneCallback; // host context callback

    /**
     * Zero means no capture has started yet; startSelfie sets it only once, so the totalTime
     * computed in onCameraResult is measured from this instance's first capture.
     */
    long selfieStartTime = 0; //time reference for when selfie process first started
    /**
     * Base64 image that the subclasses display; on the review and retry pages it holds the photo
     * returned by the selfie service.
     */
    String selfieImage;
    /**
     * On the review and retry pages this holds the locally captured Base64 photo, and it is the
     * value stored under "SELFIE" when the flow completes.
     */
    String selfieTitle;

    private final ActivityResultLauncher<String> permissionLauncher;



    /**
     * registerForActivityResult has to be called before the fragment is created, so the launcher
     * is registered in the constructor; its boolean result goes to onPermissionResult.
     */
    public SelfieFragmentBase() {
        // register to get a contract for asking for permission
        permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), granted -> this.onPermissionResult(granted));
    }

    /**
     * This is a callback for the permission ask
     *
     * @param granted whether permission was given
     */
    private void onPermissionResult(Boolean granted) {
        // On grant the capture starts with the activity's current state; on refusal only the
        // loading state is cleared and the user stays on the same page.
        if (granted) {
            startSelfie(getHostActivity(), getHostActivity().getState());
        } else {
             setLoading(this.getView(), false);
        }
    }

    /**
     * Shows a dialog with the selfie guidelines
     */
    View.OnClickListener infoClickListener = this::onInfoClicked;

    private void onInfoClicked(View v) {
        //Giving option for user to see the selfie requirements

        String guideline1 = getHostActivity().getLocalizedString(R.string.lbl_guide1);
        String guideline2 = getHostActivity().getLocalizedString(R.string.lbl_guide2);
        String guideline3 = getHostActivity().getLocalizedString(R.string.lbl_guide3);
        // The four localized guidelines are joined with newlines, so the span offsets below can be
        // computed from the lengths of the first three.
        StringBuilder displayStringBuffer = new StringBuilder();
        displayStringBuffer.append(guideline1);
        displayStringBuffer.append("\n"); // guideline 1 bold
        displayStringBuffer.append(guideline2);
        displayStringBuffer.append("\n"); // guideline 2
        displayStringBuffer.append(guideline3);
        displayStringBuffer.append("\n");// guideline 3 bold
        displayStringBuffer.append(getHostActivity().getLocalizedString(R.string.lbl_guide4));
        SpannableString displayString = new SpannableString(displayStringBuffer.toString());
        // Only the guideline1 and guideline3 regions are bolded; guideline2 and guideline4 keep
        // the plain style.
        displayString.setSpan( new StyleSpan(Typeface.BOLD), 0, guideline1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This range starts at the newline just before guideline3 and ends after its last
        // character: with lengths 2, 3 and 4, g1 is at 0..1, a newline at 2, g2 at 3..5, a newline
        // at 6 and g3 at 7..10, giving the range [6, 11).
        displayString.setSpan( new StyleSpan(Typeface.BOLD), guideline1.length() + guideline2.length() + 1, guideline1.length() + guideline2.length()+ guideline3.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogHelper.showDialog(getHostActivity(),
                getHostActivity().getLocalizedString(R.string.diag_error),null,
                getHostActivity().getLocalizedString(R.string.btn_close),
                displayString,null,null);

    }

    /**
     * Helper method for switching fragments
     *
     * @param targetFragment
     * @param page
     */
    private void switchFragment(SelfieFragmentBase targetFragment, int page, boolean removePrevious) {
        // The title comes from SelfiePageTitles for the page code, and the up arrow, soft input
        // mode and session timeout are all taken from the target page, so each page applies its
        // own settings when shown.
        getHostActivity().getFragmentHelper().showFragment(targetFragment, page, SelfiePageTitles.getPageTitle(page), removePrevious);
        final ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(targetFragment.requiresSession());
        getHostActivity().getWindow().setSoftInputMode(targetFragment.getLayoutResId());
        // The timeout is computed from applicantState, so that field must be set before any
        // navigation.
        getHostActivity().setSessionTimeout(targetFragment.getSessionTimeout(applicantState));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // We need to remove stuff from the back stack.

        if (item.getItemId() == android.R.id.home) {
            // The helper's current request code identifies the visible page. 400 pops it and
            // undoes one adaptiveRetryCount, 401, 403 and 404 go back to the instruction page, and
            // 402 goes back to 401; any other code does nothing here.
            switch (getHostActivity().getFragmentHelper().getRequestCode()) {
                case 400:
                    // Backing out of the instruction page lowers adaptiveRetryCount by one before
                    // the page is popped from the helper's stack.
                    applicantState.journeyState.adaptiveRetryCount--;
                    getHostActivity().getFragmentHelper().popFragment();
                    break;
                case 401:
                case 403:
                case 404: //all pages that can transition to the instruction page
                    // Back navigation passes true for removePrevious, while forward navigation
                    // through showPage passes false.
                    switchFragment(SelfieInstructionFragment.newInstance(applicantState, doneCallback), 400, true);
                    break;
                case 402:
                    switchFragment(SelfieGuidelinesBackgroundFragment.newInstance(applicantState, doneCallback), 401, true);
                    break;
                default:
                    break;
            }

        }
        // The superclass result is returned whether or not the home item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the page starts, an "enter" event tagged with this fragment's tag is logged
        // and flushed to the host.
        createRequest(getTag(), "enter").flush(getHostActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The up arrow is shown only for pages whose requiresSession returns true.
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(requiresSession());

    }

    BaseActivity getHostActivity(){
        // The host context must be a BaseActivity; any other context fails this cast.
        return (BaseActivity)getHostContext();
    }

      void addErrorsToState(List<ErrorResponse.ErrorDetail> errors, IdvSession applicantState) {
          // The list is cleared first, so after the call it holds only this response's errors. An
          // empty errors list leaves it empty, and errors must not be null because size() is read.
          applicantState.journeyState.eventList.clear();

          logger.error(LOG_TAG, "addErrorsToApplicantState: Number errors:" + errors.size());
          for (ErrorResponse.ErrorDetail error : errors) {
              // An entry is skipped only when both Message and DetailedMessage are null or empty.
              // If either has text, it is stored as a pair with Message first and DetailedMessage
              // second, which SelfieRetryFragment renders as title and content.
              if ((error.Message == null || error.Message.isEmpty())
                      && (error.DetailedMessage == null || error.DetailedMessage.isEmpty())) {
                  logger.error(LOG_TAG, "addErrorsToApplicantState: " +
                          "Something wrong with this message, title is:"
                          + error.Message + "/ content is:"
                          + error.DetailedMessage );
                  continue;
              } else {
                  logger.error(LOG_TAG, "addErrorsToApplicantState: "  +
                              "Adding error msg:" + error.DetailedMessage
                              + " to error list");
                  StringPairParcel stringPairParcel = new StringPairParcel();
                  stringPairParcel.first = error.Message;
                  stringPairParcel.second = error.DetailedMessage;

                  applicantState.journeyState.eventList.add(stringPairParcel);
              }
          }
      }

      void startSelfie(BaseActivity baseActivity, IdvSession applicantState) {
          logger.println(Log.DEBUG, LOG_TAG, "Starting selfie");

          if (0 == selfieStartTime) {
              selfieStartTime = System.currentTimeMillis();
          }

          // Every call counts one capture attempt in captureBottom, which is later submitted
          // together with the photo.
          applicantState.journeyState.captureBottom.retryCount++;

          ApplicationConfigApi.ApplicationSettings selfieSettings = applicantState.deviceInfo;

          // start the camera
          logger.debug(LOG_TAG, "doSelfie called");
          createRequest("Selfie capture", "enter");

          SelfieLogQueue.getInstance().addEvent("selfieStart", "");
          // now start up the camera
          logger.debug(LOG_TAG, "doSelfie: Starting selfie");
          // Camera index 0 is requested when isPhotoValidationBack holds for these settings,
          // otherwise index 1.
          int defaultCamera = isPhotoValidationBack(selfieSettings) ? 0 : 1;
          Intent cameraIntent = new Intent(baseActivity, WRCameraXActivity.class);
          cameraIntent.putExtra("Quality", 100);
          // The Selfie section's MinWidth and MinHeight become the requested capture size.
          cameraIntent.putExtra("TargetWidth", selfieSettings.Selfie.MinWidth);
          cameraIntent.putExtra("TargetHeight", selfieSettings.Selfie.MinHeight);
          cameraIntent.putExtra("DefaultCamera", defaultCamera);
          // The camera screen's status bar takes the background color of the NavBar theme slot.
          cameraIntent.putExtra("StatusBarColor",getHostActivity().getResourceManager().getThemeData( ResourceManager.ThemeSlot.NavBar).background );
          // Request code 1 is the only code that onCameraResult accepts.
          startActivityForResult(cameraIntent, 1);

      }

      void checkPermissionAndStart() {
          getHostActivity().reportLevel3("selfie", "Starting selfie");

          // When the CAMERA permission is missing, the request is launched and startSelfie runs
          // later from onPermissionResult; otherwise it runs at once.
          if (PackageManager.PERMISSION_GRANTED != androidx.core.content.ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA)) {
              logger.debug(LOG_TAG, "doSelfie: permission not given, ask for it");
              SelfieLogQueue.getInstance().addEvent("selfieStart", "Asking for permission").flush(getHostActivity());
              permissionLauncher.launch(Manifest.permission.CAMERA);
          } else {
              startSelfie(getHostActivity(), getHostActivity().getState());
          }
      }

      /**
       * Called with false whenever a permission refusal, camera result or service reply ends a
       * capture attempt.
       */
      abstract void setLoading(View thisView, Boolean load);

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Needed so that this fragment receives onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }

    void onCameraResult(int requestCode, int resultCode, Intent data) {

        BaseActivity mainActivity = getHostActivity();
        // Only request code 1, from startSelfie, is handled; any other code is just logged as an
        // error.
        if (1 == requestCode) {
            getHostActivity().reportLevel3("selfie", "Camera: "+ data.getStringExtra("LogMessage"));
            if (resultCode == Activity.RESULT_OK) {
                getHostActivity().reportLevel3("selfie", "Selfie returned OK, submitting results");
                SelfieLogQueue.getInstance().addEvent("selfieFinish", "").flush(getHostActivity());

                SelfieService.SelfieClient selfieClient = new SelfieService.SelfieClient(mainActivity, mainActivity.getState());
                String sessionId = String.valueOf(mainActivity.getState().journeyState.sessionId);
                // The captured image is read from WRCameraXActivity's static holder and then reset
                // to empty, so a later result cannot pick up this photo again.
                String selfiePhotoIn = WRCameraXActivity.getCapturedImage();
                WRCameraXActivity.setCapturedImage("");

                int webcamDevice = data.getExtras().getInt("CameraId");
                // The elapsed time since the first capture is cast to int: a start at 1,000,000 ms
                // and a result at 1,095,000 ms store 95,000.
                getHostActivity().getState().journeyState.captureBottom.totalTime = (int) (System.currentTimeMillis()- selfieStartTime);

                // The reply arrives in one of three handler methods: onSuccess for an accepted
                // selfie, onData for a validation error with a payload, and reportError for a
                // failed call. Each of them clears the loading state.
                selfieClient.SubmitSelfie(sessionId, selfiePhotoIn, webcamDevice,
                            getHostActivity().getState().journeyState.captureBottom,
                            new RestErrorHandler(getHostActivity()) {

                        @Override
                        public void onSuccess(Call callback, Response response) {
                            super.onSuccess(callback, response);
                            logger.debug(LOG_TAG, "onActivityResult: selfie returned");
                            getHostActivity().reportLevel3("selfie", "Selfie submitted successfully");
                            setLoading(getView(), false);

                            // The review page receives the service's photo to display and the
                            // local capture to store on completion.
                            SelfieReviewFragment reviewFragment = SelfieReviewFragment.newInstance(
                                                applicantState,
                                                ((SelfieService.SelfieResponse) response.body()).SelfiePhoto,
                                                selfiePhotoIn,
                                                doneCallback);
                            showPage(reviewFragment, 403);
                        }

                        @Override
                        public void onData(Call cb, ErrorResponse data) {
                            super.onData(cb, data);
                            setLoading(getView(), false);
                            getHostActivity().reportLevel2("selfie", "Selfie service returned validation error");

                            // The error payload is read as a map holding the service's SelfiePhoto
                            // string, which the retry page displays.
                            Map selfieResult = (Map) data.Data;
                            String selfiePhotoOut = (String) selfieResult.get("SelfiePhoto");

                            addErrorsToState(data.Errors, getHostActivity().getState());

                            // isMaxRetryReached also advances the attempt counter, so it runs once
                            // per validation failure. Its answer is kept in isLocked, which the
                            // retry page reads to show or hide its collapsible section.
                            if (isMaxRetryReached(getHostActivity().getState())) {
                                logger.debug(LOG_TAG, "on422Response: selfie max retry reached");
                                getHostActivity().getState().journeyState.isLocked = true;
                            } else {
                                getHostActivity().getState().journeyState.isLocked = false;
                            }
                            showPage(SelfieRetryFragment.newInstance(applicantState, selfiePhotoOut,
                                            selfiePhotoIn,doneCallback),
                                    404);
                        }

                        @Override
                        public void reportError(Call cb, int statusCode, String message, Throwable throwable) {
                            getHostActivity().reportLevel1("selfie", "Selfie service call failed");
                            SelfieLogQueue.getInstance().addEvent("selfieError", message).flush(getHostActivity());
                            setLoading(getView(), false);

                            // The superclass handling runs last, after the error event is flushed
                            // and loading is cleared.
                            super.reportError(cb, statusCode, message, throwable);
                        }
                    }
                );
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled capture records selfieCancelled and shows the selfie error dialog
                // with a go-back button, without submitting anything.
                SelfieLogQueue.getInstance().addEvent("selfieCancelled", "").flush(getHostActivity());
                setLoading(getView(), false);
                DialogHelper.showHtmlDialog(mainActivity, getHostActivity().getLocalizedString(R.string.diag_error),
                        "",
                        getHostActivity().getLocalizedString(R.string.diag_error_body_selfie),
                        getHostActivity().getLocalizedString(R.string.btn_go_back),
                        null, null);
            } else {
                // This text is kept only when the result has no extras; if the extras lack
                // ErrorMessage, the value becomes null.
                String errorMessage = "cannot parse error message";
                if (data.getExtras() != null) {
                    errorMessage = data.getExtras().getString("ErrorMessage");
                }
                SelfieLogQueue.getInstance().addEvent("selfieError", errorMessage).flush(getHostActivity());
                setLoading(getView(), false);
                DialogHelper.showHtmlDialog(mainActivity, getHostActivity().getLocalizedString(R.string.diag_error),
                        "", getHostActivity().getLocalizedString(R.string.diag_error_body_selfie),
                        getHostActivity().getLocalizedString(R.string.btn_go_back),
                        null, null);
            }
        } else {
            logger.error(LOG_TAG, "onActivityResult called with a wrong request code:" + requestCode);
        }
    }


    /**
     * Advances journeyState.maxAttempts, where -1 means no attempt yet, and returns true only when
     * SelfieOverride is set and the new count reaches SelfieRetries. With SelfieRetries 3,
     * successive calls give counts 1, 2 and 3 and return false, false and true. With
     * SelfieOverride false it never returns true but still counts.
     */
    boolean isMaxRetryReached(IdvSession appState) {
        ApplicationConfigApi.ApplicationSettings settings =
                appState.deviceInfo;
        boolean max = false;
        boolean isRetryLimitSet =
                settings.Selfie.SelfieOverride;
        IdvJourneyState journeyState = appState.journeyState;
        int maxRetry = settings.Selfie.SelfieRetries;
        // -1 mean no retry has been run
        int attempts = (journeyState.maxAttempts == -1) ?
                1 : journeyState.maxAttempts + 1;
        appState.journeyState.maxAttempts = attempts;
        if (isRetryLimitSet && attempts >= maxRetry) {
            max = true;
        }

        return max;
    }

    /**
     * Forward navigation passes false for removePrevious, unlike the back handling in
     * onOptionsItemSelected.
     */
    void showPage(SelfieFragmentBase targetFragment, int page) {
        switchFragment(targetFragment, page, false);
    }
}
