/*
 * Base for the liveness pages. It shares the session, the finish callback and retryState with its
 * subclasses, and it routes all navigation through the host BaseActivity. Menu handling, page
 * changes and resume logging all read the host activity, so they work only while the fragment is
 * attached to one. The skip path runs from showSkipWarning to onSkipWarningConfirmed to
 * submitTelemetry. submitTelemetry ends each of the four handled server outcomes by calling
 * callback.onFinished.
 */
package liveness;

import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.logging.LivenessLogQueue;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.LivenessApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;

import retrofit2.Call;
import retrofit2.Response;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.DialogHelper;

public class LivenessFragmentBase extends BaseFragment {

    IdvSession session;
    Liveness.Callback callback;

    /**
     * On the retry page (code 301), the menu path opens a new liveness page only when this value
     * is 1.
     */
    int retryState;

    public @Override boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The retry menu item is left to the superclass. Any other item acts on the current
        // request code, which is 300 for liveness pages and 301 for the retry page in this
        // package.
        if(id == ViewIds.menuRetryId) {
        } else {
            int pageId = getHostActivity().getFragmentHelper().getRequestCode();
            switch(pageId) {
                case 300: {
                    // Leaving the liveness page takes one step off the journey score before
                    // popping back.
                    session.journeyState.stepScore--;
                    getHostActivity().getFragmentHelper().popFragment();
                    break;
                }
                case 301: {
                    if (retryState == 1) {
                        // Opens a fresh liveness page as page 300, as the retry button does.
                        navigateToFragment(JalleLorLivenessFragment.newInstance(session, callback), 300, true);
                    }
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public @Override void onResume() {
        super.onResume();
        // Each resume logs an enter event tagged with this fragment's tag and flushes it through
        // the host activity.
        String e = "enter";
        createRequest(getTag(), e).flush(getHostActivity());
    }

    BaseActivity getHostActivity() {
        // The cast throws ClassCastException if the host is not a BaseActivity.
        return ((BaseActivity)getHostContext());
    }

    /// Sends the liveness result and telemetry data to the server,
    /// then notifies the callback whatever the outcome
    void submitTelemetry(String enrolToken, String verifyToken) {

        // State comes from the host activity, not from the session field. journeyState is final so
        // the anonymous handler can clear its capture data.
        final BaseActivity baseActivity = getHostActivity();
        final IdvJourneyState journeyState = baseActivity.getState().journeyState;
        LivenessApi.LivenessService wrLivenessService = new LivenessApi.LivenessService(baseActivity, baseActivity.getState());
        String sessionId = String.valueOf(baseActivity.getState().journeyState.sessionId);
        LivenessLogQueue.getInstance().flush(getHostActivity());
        LivenessApi.LivenessSubmission livenesssubmission = new LivenessApi.LivenessSubmission();
        // Result, user name and error message are sent as empty strings, so only the two tokens
        // carry values. The retry page's skip passes empty tokens too.
        livenesssubmission.result = "";
        livenesssubmission.enrolToken = enrolToken;
        livenesssubmission.verifyToken = verifyToken;
        livenesssubmission.userName = "";
        livenesssubmission.errorMessage = "";

        wrLivenessService.SubmitLiveness(sessionId, livenesssubmission, true, journeyState.captureExtraOne, new RestErrorHandler(getHostActivity()) {

            public @Override void onSuccess(Call callback, Response response) {
                super.onSuccess(callback, response);
                logger.debug("WRLivenessFragmentBase", "on200Response: SendTelemetryDataOnly returned");
                // Only a successful response clears the captured data. The other outcomes keep it
                // but still finish the flow.
                journeyState.captureExtraOne.clear();
                LivenessFragmentBase.this.callback.onFinished();
            }

            public @Override void onData(Call callback, ErrorResponse error) {
                super.onData(callback, error);
                logger.debug("WRLivenessFragmentBase", "on422Response: SendTelemetryDataOnly returned 422, this should not happen, server side won't validate telemetry data");
                LivenessFragmentBase.this.callback.onFinished();
            }

            public @Override void showError(Call callback, Response response, int code, String msg, Throwable cause) {
                super.showError(callback, response, code, msg, cause);
                logger.debug("WRLivenessFragmentBase", "onFailure: SendTelemetryDataOnly failed");
                LivenessFragmentBase.this.callback.onFinished();
            }
            public @Override void onServiceError(Call callback, Response response) {
                // Unlike the other handlers, this one does not call the superclass method before
                // finishing.
                logger.debug("WRLivenessFragmentBase", "onUnexpectedResponse: SendTelemetryDataOnly returned unexpected error " + response.code());
                LivenessFragmentBase.this.callback.onFinished();
            }
        });
    }

    void navigateTo(LivenessFragmentBase fragment, int pageId) {
        navigateToFragment(fragment, pageId, false);
    }

    void navigateToFragment(LivenessFragmentBase fragment, int pageId, boolean startSession) {
        // The page title is looked up from the page code. The Up button is shown only for pages
        // that require a session, and the new page computes the timeout from this page's session.
        getHostActivity().getFragmentHelper().showFragment(fragment, pageId, PageTitles.pageTitle(Integer.valueOf(pageId)), startSession);
        ActionBar ab = getHostActivity().getSupportActionBar();
        if (ab != null)
        {
            boolean sessionRequired = fragment.requiresSession();
            ab.setDisplayHomeAsUpEnabled(sessionRequired);
        }
        getHostActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());
        getHostActivity().setSessionTimeout(fragment.getSessionTimeout(session));
    }

    void showSkipWarning(String enrolToken, String verifyToken, String source, DialogInterface.OnClickListener callback) {
        logger.info("WRLivenessFragmentBase", "Skip liveness warning popup");
        LivenessFragmentBase instance = this;
        // The dialog gets four localized strings, then callback, then a lambda that leads to
        // onSkipWarningConfirmed. The retry page passes a null callback.
        DialogHelper.showHtmlDialog(
                getHostActivity(),
                getHostActivity().getLocalizedString(StringIds.skipWarningTitle),
                getHostActivity().getLocalizedString(StringIds.skipWarningMessage),
                getHostActivity().getLocalizedString(StringIds.skipWarningPositive),
                getHostActivity().getLocalizedString(StringIds.skipWarningNegative),
                callback,
                (dialog, which) -> instance.onSkipWarningConfirmed(source, enrolToken, verifyToken, dialog, which));
    }
    private void onSkipWarningConfirmed(String source, String enrolToken, String verifyToken, DialogInterface dialog, int which) {
        logger.info("WRLivenessFragmentBase", "onClick: Skipping liveness warning popup");
        IdvJourneyState journeyState = getHostActivity().getState().journeyState;

        LivenessLogQueue.getInstance().addEvent("livenessSkipped", source);

        // Zeroing totalTime before submitTelemetry makes the submitted capture data report zero
        // total time for a skipped run.
        journeyState.captureExtraOne.totalTime = 0;

        submitTelemetry(enrolToken, verifyToken);
    }
}
