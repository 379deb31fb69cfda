/*
 * Shared base for the journey's screens: each screen that starts logs an "enter" navigation event
 * for its page, flushes seven log queues and reapplies the action bar icon. When the user-journey
 * context arrives, applyContextResult stores it on the hosting MainActivity and loads the
 * configuration, text and image resources. It then sets the menu and screen-capture options,
 * starts document-capture initialization and applies the UI theme. Each initialization result
 * either finishes the activity with a result code or sends a local broadcast. The other helpers
 * read the journey state kept on MainActivity to fill the MRZ text, build the document JSON or end
 * the flow on a context error.
 */
package com.solvenix.wrcontroller;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import app.valvono.DocumentCaptureManager;
import app.idcard.DocumentCapture;
import app.logging.FingerprintLogQueue;
import app.logging.IddLogQueue;
import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.ui2.BaseFragment;

import retrofit2.Response;

import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.MrzInfo;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.Collections;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import res.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppFragmentBase extends BaseFragment {

    /**
     * Callback for the capture manager started when the context has a "Doc" step. A failure
     * finishes the activity with the given result code and message. A success sends the broadcast
     * only while the activity is not finishing, so an activity that is closing gets no notice.
     */
    private void handleDocReaderInit( Activity activity, boolean success, int activityResult, String message) {
        if (!success) {
            ActivityResultUtil.finishWithResult(getMainActivity(), activityResult, message);
        } else if (!activity.isFinishing()) {

            Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED");

            // The broadcast goes through LocalBroadcastManager, so only receivers registered
            // inside this app's process get it.
            LocalBroadcastManager.getInstance(getMainActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Callback for the capture start used when there is no "Doc" step; it handles failure and
     * success the same way as handleDocReaderInit and sends the same broadcast action.
     */
    private void handleRegulaInit( Activity activity, boolean success, int activityResult, String message) {
        if (!success) {
            ActivityResultUtil.finishWithResult(getMainActivity(), activityResult, message);
        } else if (!activity.isFinishing()) {

            Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED");

            LocalBroadcastManager.getInstance(getMainActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Flushes each of the seven log queues against the hosting activity, starting with the
     * navigation queue.
     */
    private void registerSdkListeners() {
        NavigationLogQueue.getInstance().flush(getMainActivity());

        MrzLogQueue.getInstance().flush(getMainActivity());

        NfcLogQueue.getInstance().flush(getMainActivity());

        IddLogQueue.getInstance().flush(getMainActivity());

        LivenessLogQueue.getInstance().flush(getMainActivity());

        SelfieLogQueue.getInstance().flush(getMainActivity());

        FingerprintLogQueue.getInstance().flush(getMainActivity());
    }

    @Override
    public void onStart() {

        super.onStart();

        Logger2.instance.debug("WRAppFragmentBase", "onStart: Fragment has started");

        // Runs before the flush, so this page's "enter" event is already queued when the
        // navigation queue is flushed.
        enterScreen();

        registerSdkListeners();

        getMainActivity().applyActionBarIcon();
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * fails unless the host is a MainActivity; every helper here goes through this method.
     */
    MainActivity getMainActivity() {
        return (MainActivity)requireActivity();
    }

    /**
     * Maps a context error code to a result: -1 and -2 give CONTEXT_ERROR with their own messages,
     * -3 gives CORRELATIONID_ERROR, and any other code gives CONTEXT_ERROR with an empty message.
     */
    void handleContextError(int errorCode) {

        int resultCode = WRResult.CONTEXT_ERROR;

        String message = "";

        if (errorCode == -1) {
            message = "Client context invalid format";
        } else if (errorCode == -2) {
            message = "Client context doesn't exist";
        } else if (errorCode == -3) {
            message = "Correlation Id invalid";
            resultCode = WRResult.CORRELATIONID_ERROR;
        }

        // Both ids are cleared before the activity finishes, so no stale correlation or traveller
        // id stays on MainActivity.
        getMainActivity().clearCorrelationId();
        getMainActivity().clearTravellerId();

        ActivityResultUtil.finishWithResult(getMainActivity(), resultCode, message);
    }

    /**
     * Needs a response with a non-null body, because the body is dereferenced for its Configs.
     */
    void applyContextResult(Activity activity, String travellerId, Response<UserJourneyApi.UserJourneyContext> catalogResponse) {

        IdvSession state = getMainActivity().getState();

        getMainActivity().setCatalog(catalogResponse.body());
        getMainActivity().setTravellerId(travellerId);

        getMainActivity().getIdvHelper().load(
                catalogResponse.body().Configs);

        // The configs are loaded into the helper before applyConfig runs on the session state, and
        // the steps below read state.config only after that.
        getMainActivity().getIdvHelper().applyConfig(state);

        // Sorts the catalog steps in place by the natural ordering of their element type.
        Collections.sort(state.config.ContextCatalogSteps);

        for (UserJourneyApi.ResourceItem resource : state.config.Resources) {
            getMainActivity().getResourceManager().addTextReplacement(resource.ResourceCode, resource.ResourceValue);
        }

        for (UserJourneyApi.ResourceImageItem resourceImage : state.config.ResourceImages) {
            getMainActivity().getResourceManager().addImageSource(resourceImage.ResourceImageCode, resourceImage.Image);
        }

        // Once copied into the ResourceManager, the text and image lists are emptied, so later
        // reads of state.config find them empty.
        getMainActivity().getState().config.Resources.clear();

        getMainActivity().getState().config.ResourceImages.clear();

        // Terms and privacy visibility come from ConfigManager flags, and accessibility and
        // language change come from device info; the third and fifth arguments are always true.
        getMainActivity().setMenuItemVisibility(ConfigManager.getInstance().getBoolean("DisplayTermsOfServiceMenuOption"), ConfigManager.getInstance().getBoolean("DisplayPrivacyPolicyMenuOption"),
                true, state.deviceInfo.AccessibilityMenuOption,
                true, state.deviceInfo.AllowChangeOfLanguage);

        // A null value leaves the window's secure flag as it already is.
        Boolean shareScreenMode = state.deviceInfo.ShareScreenMode;

        // Screen capture is blocked unless screen sharing is allowed
        if (shareScreenMode != null) {
            if (shareScreenMode) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        // The license comes from the image sources, so this must follow the loop that added them.
        String regula_license = getMainActivity().getResourceManager().getImageSource("regulaLicense");

        // With a "Doc" step DocumentCaptureManager is started, otherwise DocumentCapture; both get
        // the same license and report back through the callbacks above.
        if (getMainActivity().hasContextStep("Doc")) {
            DocumentCaptureManager.start(getContext(), (success, activityResult, message) ->
                            handleDocReaderInit(activity, success, activityResult, message),
                                regula_license);
        } else {

            DocumentCapture.start(getContext(), (success, activityResult, message) ->
                            handleRegulaInit(activity, success, activityResult, message),
                                regula_license);
        }

        Gson gson = new Gson();

        String uiTheme = getMainActivity().getIdvHelper().getString("UITheme");

        // UITheme is stored as a JSON string and parsed into ResourceManager.UITheme by Gson; the
        // theme is applied before the action bar and window are styled.
        ResourceManager.UITheme theme = gson.fromJson(uiTheme, ResourceManager.UITheme.class);

        getMainActivity().getResourceManager().applyTheme(theme);

        getMainActivity().getResourceManager().styleActionBar(getMainActivity().getSupportActionBar());

        getMainActivity().getResourceManager().styleWindow(getMainActivity().getWindow());
    }

    /**
     * Fills the view from the localized MRZ text and puts the scanned MRZ line in place of the
     * {mrzLine} placeholder when the text has one.
     */
    void fillMrzLine(TextView view) {

        MrzInfo mrzInfo = getMainActivity().getState().journeyState.mrzInfo;

        String text = getMainActivity().getLocalizedString(R.string.mrz_line_text);

        if (text.contains("{mrzLine}")) {
            text = text.replace("{mrzLine}", mrzInfo.mrzLine);
        }

        // The maximum line count follows the newlines: "a\nb" splits into 2 parts, and because
        // String.split drops trailing empty parts, "a\nb\n" also gives 2.
        String[] mrzLines = text.split("\n");

        view.setMaxLines(mrzLines.length);

        view.setText(text);
    }

    /**
     * Returns the document JSON as a string, or null after logging if a JSONException is thrown.
     * org.json's put removes the key when the value is null, so null MRZ fields are left out of
     * the output.
     */
    String buildDocumentJson() {

        try {
            JSONObject docJson = new JSONObject();

            docJson.put("documentCode", getMainActivity().getState().journeyState.mrzInfo.documentCode);

            docJson.put("documentNumber", getMainActivity().getState().journeyState.mrzInfo.documentNumber);

            docJson.put("issuingState", getMainActivity().getState().journeyState.mrzInfo.issuingState);

            // A non-blank surname override replaces the MRZ surname, and the given names below
            // follow the same rule.
            if (!TextFormatUtil.isBlank(getMainActivity().getState().journeyState.surnameOverride)) {
                docJson.put("surname", getMainActivity().getState().journeyState.surnameOverride);
            } else {
                docJson.put("surname", getMainActivity().getState().journeyState.mrzInfo.surname);
            }

            if (!TextFormatUtil.isBlank(getMainActivity().getState().journeyState.givenNamesOverride)) {
                docJson.put("givenNames", getMainActivity().getState().journeyState.givenNamesOverride);
            } else {
                docJson.put("givenNames", getMainActivity().getState().journeyState.mrzInfo.givenNames);
            }

            docJson.put("nationality", getMainActivity().getState().journeyState.mrzInfo.nationality);

            docJson.put("sex", getMainActivity().getState().journeyState.mrzInfo.sex);

            // The century prefix is joined to the MRZ date. For example, "19" + "850101" gives
            // "19850101". A non-blank override century takes precedence over the one the MRZ
            // submit calculated (stepName).
            if (!TextFormatUtil.isBlank(getMainActivity().getState().journeyState.birthCenturyOverride)) {
                docJson.put("dateOfBirth", getMainActivity().getState().journeyState.birthCenturyOverride + getMainActivity().getState().journeyState.mrzInfo.dateOfBirth);
            } else {
                docJson.put("dateOfBirth", getMainActivity().getState().journeyState.stepName + getMainActivity().getState().journeyState.mrzInfo.dateOfBirth);
            }

            // Unlike the birth date, the expiry date is sent as read from the MRZ, with no century
            // prefix.
            docJson.put("dateOfExpiry", getMainActivity().getState().journeyState.mrzInfo.dateOfExpiry);

            // Manually entered values (the MRZ edit page's, as confirmed) are only sent when they
            // differ from the MRZ values
            if (getMainActivity().getState().journeyState.editedMrz.documentNumber != null && !getMainActivity().getState().journeyState.editedMrz.documentNumber.equals(getMainActivity().getState().journeyState.mrzInfo.documentNumber))
                docJson.put("manualDocNumber", getMainActivity().getState().journeyState.editedMrz.documentNumber);

            // For example, an edited country equal to the MRZ issuing state adds no
            // manualIssuingState key, and a null edited country adds none either.
            if (getMainActivity().getState().journeyState.editedMrz.country != null && !getMainActivity().getState().journeyState.editedMrz.country.equals(getMainActivity().getState().journeyState.mrzInfo.issuingState))
                docJson.put("manualIssuingState", getMainActivity().getState().journeyState.editedMrz.country);

            if (getMainActivity().getState().journeyState.editedMrz.surname != null && !getMainActivity().getState().journeyState.editedMrz.surname.equals(getMainActivity().getState().journeyState.mrzInfo.surname))
                docJson.put("manualSurname", getMainActivity().getState().journeyState.editedMrz.surname);

            // The edited name field is compared with the MRZ given names and sent under the key
            // manualGivennames.
            if (getMainActivity().getState().journeyState.editedMrz.name != null && !getMainActivity().getState().journeyState.editedMrz.name.equals(getMainActivity().getState().journeyState.mrzInfo.givenNames))
                docJson.put("manualGivennames", getMainActivity().getState().journeyState.editedMrz.name);

            if (getMainActivity().getState().journeyState.editedMrz.nationality != null && !getMainActivity().getState().journeyState.editedMrz.nationality.equals(getMainActivity().getState().journeyState.mrzInfo.nationality))
                docJson.put("manualNationality", getMainActivity().getState().journeyState.editedMrz.nationality);

            if (getMainActivity().getState().journeyState.editedMrz.dateOfBirth != null && !getMainActivity().getState().journeyState.editedMrz.dateOfBirth.equals(getMainActivity().getState().journeyState.mrzInfo.dateOfBirth))
                docJson.put("manualDateOfBirth", getMainActivity().getState().journeyState.editedMrz.dateOfBirth);

            if (getMainActivity().getState().journeyState.editedMrz.dateOfExpiry != null && !getMainActivity().getState().journeyState.editedMrz.dateOfExpiry.equals(getMainActivity().getState().journeyState.mrzInfo.dateOfExpiry))
                docJson.put("manualDateOfExpiry", getMainActivity().getState().journeyState.editedMrz.dateOfExpiry);

            return docJson.toString();

        } catch (JSONException e) {
            Logger2.instance.error("WRAppFragmentBase", e.getMessage());
        }

        return null;
    }

    /**
     * Queues an "enter" navigation event titled from this fragment's pageNumber; onStart calls it
     * each time the screen starts.
     */
    void enterScreen() {
        NavigationLogQueue.getInstance().addNavigationEvent(PageTitles.getPageTitle(pageNumber), "enter");
    }
}
