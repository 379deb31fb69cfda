/*
 * Starts a verification journey from a scanned QR code. The scan button checks the camera
 * permission and launches QRCameraActivity. The returned URL is split into correlationId,
 * clientContext and language, which are kept in fields for later calls. initialize posts a
 * ConnectionSettings through InstanceHolder, and onCheckAppVersion receives it while the fragment
 * is registered between onStart and onStop. When the service check passes, fetchJourneyContext
 * loads the journey context and navigateNextStep picks the first screen.
 */
package com.solvenix.wrcontroller;

import retrofit2.Call;
import retrofit2.Response;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import app.session.ConnectionSettings;
import app.session.InstanceHolder;
import app.ui2.DialogHelper;

/**
 * This class defines the fragment which starts the verification journey
 * by scanning a QR code.
 *
 */

public class QRScanFragment extends AppFragmentBase {

    /**
     * Set together in onActivityResult from the scanned URL and read later by initialize and
     * fetchJourneyContext. Each is null when the URL fails the web-URL check or lacks that query
     * parameter.
     */
    private String clientContext;
    private String correlationId;
    private String language;

    /**
     * Assigned in onCreateView; setWaitState dereferences both, so it must not run before the view
     * exists.
     */
    private Button scanButton;
    private ProgressBar progressBar;

    /*
    Static/Private methods
     */
    private void setWaitState(Boolean state) {
        // The Boolean is unboxed by the if below, so passing null would throw
        // NullPointerException.
        logger.debug("QRScanFragment", "setWaitState: Wait state set to " + state);

        if(state) {
            progressBar.setVisibility(View.VISIBLE);
            scanButton.setEnabled(false);
        }
        else {
            progressBar.setVisibility(View.GONE);
            scanButton.setEnabled(true);
        }
    }


    /**
     * initKey is the app version passed from onActivityResult. On success the journey name comes
     * from the response Id and a ConnectionSettings built from the body with true is posted. A 422
     * ends the activity with a result code. Any other failure posts a ConnectionSettings with null
     * and false, so the subscriber still receives an event.
     */
    private void initialize(String initKey) {

        InitializeApi.InitializeService client = new InitializeApi.InitializeService(getMainActivity(), getMainActivity().getState());
        client.InitializeAsync(initKey, clientContext, correlationId,
                new RestErrorHandler(getMainActivity()) {
                    @Override
                    public void onSuccess(Call showErrorDialogCallback, Response response) {
                        logger.debug("QRScanFragment", "onResponse: Got Init result");

                        super.onSuccess(showErrorDialogCallback, response);

                        getMainActivity().setJourneyName(((InitializeApi.InitializeResponse) response.body()).Id);

                        getMainActivity().reportLevel3("AppLoading", "InitializeAsync: on200Response");

                        ConnectionSettings code = new ConnectionSettings((InitializeApi.InitializeResponse) response.body(), true);

                        InstanceHolder.getInstance().post(code);
                    }

                    @Override
                    public void onData(Call showErrorDialogCallback, ErrorResponse errorResponse) {
                        super.onData(showErrorDialogCallback, errorResponse);

                        logger.error("QRScanFragment", "on422Response: InitializeAsync returned 422");

                        int resultCode;
                        String resultMessage;

                        // Reads only the first error entry, so the error list must hold at least
                        // one item. Code -1 maps to CONTEXT_ERROR, and every other code maps to
                        // NON_RECOVERABLE.
                        if (errorResponse.Errors.get(0).Code == -1)
                        {
                            resultCode = WRResult.CONTEXT_ERROR;
                            resultMessage = "Client context doesn't exist";

                        }
                        else
                        {
                            resultCode = WRResult.NON_RECOVERABLE;
                            resultMessage = "Service unavailable";
                        }

                        // Stored ids are cleared before finishing, so a later journey does not
                        // reuse them.
                        getMainActivity().clearCorrelationId();
                        getMainActivity().clearTravellerId();

                        ActivityResultUtil.finishWithResult(getMainActivity(), resultCode , resultMessage);
                    }

                    @Override
                    public void showError(Call callback, Response response, int resourceId, String defaultMessage, Throwable throwable) {

                        logger.debug("QRScanFragment", "onFailure: Failed to get InitializeAsync result, API is unavailable");

                        // Posted before the base handler shows its error, so onCheckAppVersion
                        // gets a settings object with no response body.
                        ConnectionSettings code = new ConnectionSettings(null, false);

                        InstanceHolder.getInstance().post(code);

                        super.showError(callback, response, resourceId, defaultMessage, throwable);
                    }

                }

        );
    }

    /**
     * Callers pass the page index, which is stored under the "page" argument key.
     */
    static QRScanFragment newInstance(int page) {
        QRScanFragment fragment = new QRScanFragment();

        // QRScanFragment requires page number as construction argument
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Returns the value only for a non-blank string that matches Patterns.WEB_URL. For example, a
     * URL whose query is "clientContext=abc&correlationId=42" yields "abc". A missing parameter
     * yields null.
     */
    private String parseClientContext(String url) {

        if (!TextFormatUtil.isBlank(url) && Patterns.WEB_URL.matcher(url).matches()) {
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("clientContext");
        }
        return null;
    }

    private void showHelpDialog(View view){

        // The Java literal "\\n" is a backslash followed by n, not a newline. Those two-character
        // sequences in the localized text become HTML line breaks for the HTML dialog.
        String body = getMainActivity().getLocalizedString(R.string.qr_help_message).replace("\\n" , "<br />");
        DialogHelper.showHtmlDialog(getMainActivity(), getMainActivity().getLocalizedString(R.string.dialog_header) , null, getMainActivity().getLocalizedString(R.string.qr_help_title), body, null, null);
    }

    /**
     * Same URL check as parseClientContext, reading "correlationId". This is the value
     * onActivityResult requires to be non-blank.
     */
    private String parseCorrelationId(String url) {

        if (!TextFormatUtil.isBlank(url) && Patterns.WEB_URL.matcher(url).matches()) {

            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("correlationId");
        }

        return null;
    }

    /**
     * Always finishes with CONTEXT_ERROR and the fixed message, after moving the activity to
     * position 2.
     */
    private void showInvalidContextError(int resultCode)
    {
        // Return to the home screen so the scan button is visible again
        getMainActivity().navigateToPosition(2);

        ActivityResultUtil.finishWithResult(getMainActivity(),WRResult.CONTEXT_ERROR,"Client context invalid format");
    }

    private void setupHelpLink(View view){

        // The link movement method makes the TextView clickable, and the click listener opens the
        // localized help dialog.
        TextView linkTextView = (TextView) view.findViewById(R.id.qr_help_link);
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.getPaint().setUnderlineText(true);
        linkTextView.setOnClickListener(view1 -> showHelpDialog(view1));
    }

    /**
     * Same URL check, reading "language". A non-null result is applied as the app locale in
     * onActivityResult.
     */
    private String parseLanguage(String url) {

        if (!TextFormatUtil.isBlank(url) && Patterns.WEB_URL.matcher(url).matches()) {

            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("language");
        }

        return null;
    }

    /**
     * Sends the traveller id, the terms-of-service version and the three parsed fields. Success
     * applies the context, ends the wait state and navigates. A 422 passes the first error code to
     * handleContextError. A transport failure ends through showInvalidContextError.
     */
    private void fetchJourneyContext() {
        UserJourneyApi.UserJourneyClient userJourneyClient = new UserJourneyApi.UserJourneyClient(getMainActivity(), getMainActivity().getState());
        // deviceInfo.TermsOfService must be non-null here, because its Version is read directly.
        userJourneyClient.GetUserJourneyContextAsync(getMainActivity().getTravellerId(), getMainActivity().getState().deviceInfo.TermsOfService.Version, clientContext, correlationId, language,
                new RestErrorHandler(getMainActivity()) {
                    @Override
                    public void onSuccess(Call showErrorDialogCallback, Response response) {
                        logger.debug("QRScanFragment", "onResponse");

                        super.onSuccess(showErrorDialogCallback, response);

                        applyContextResult(activity, clientContext, response);

                        setWaitState(false);

                        navigateNextStep();
                    }

                    @Override
                    public void onData(Call showErrorDialogCallback, ErrorResponse errorResponse) {
                        super.onData(showErrorDialogCallback, errorResponse);

                        logger.debug("QRScanFragment", "on422 response");
                        // As in initialize, at least one error entry is needed.
                        int errorCode = errorResponse.Errors.get(0).Code;
                        handleContextError(errorCode);

                    }

                    @Override
                    public void reportError(Call callback, int resourceId, String defaultMessage, Throwable throwable) {
                        logger.debug("QRScanFragment", "onFailure");
                        showInvalidContextError(300);

                    }
                });
    }

    private void showScanCancelledDialog() {
        String body = (getMainActivity().getLocalizedString(R.string.qr_scan_cancelled_message)).replace("\\n" , "<br />");

        DialogHelper.showHtmlDialog(getActivity(), getMainActivity().getLocalizedString(R.string.dialog_header) , null, getMainActivity().getLocalizedString(R.string.qr_scan_cancelled_title), body, null, null);
    }

    /**
     * The counter lives in the activity's journeyState, not in the fragment.
     */
    private void incrementScanCount() {

        int count = getMainActivity().getState().journeyState.qrScanCount;
        count++;
        getMainActivity().getState().journeyState.qrScanCount = count;

    }


    /**
     * The first true flag wins, in this order: welcome page at position 1, terms of service at 6,
     * guidance at 5, otherwise startFlow. For example, if welcome is false while terms and
     * guidance are both true, the result is position 6.
     */
    private void navigateNextStep() {

        if (getMainActivity().getState().deviceInfo.DisplayWelcomePage)
            getMainActivity().navigateToPosition(1);

        else if (getMainActivity().getState().deviceInfo.DisplayTermsOfService)
            getMainActivity().navigateToPosition(6);

        else if (getMainActivity().getState().deviceInfo.DisplayGuidanceScreens)
            getMainActivity().navigateToPosition(5);

        else
            getMainActivity().startFlow();

    }

    /**
     * Without the camera permission it only requests it with code 105. No scan starts and the wait
     * state stays off in that branch.
     */
    private void onScanClicked(View v) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, so request it.
            ActivityCompat.requestPermissions(getMainActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    105);
        } else {
            setWaitState(true);
            startQrScan();
        }
    }

    /*
    Overrides
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registration in onStart and unregistration in onStop limit delivery of
        // ConnectionSettings events to the started fragment.
        InstanceHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.debug("QRScanFragment", "onStop: Fragment stopped");

        InstanceHolder.getInstance().unregister(this);
    }
    // Starts the QR scanner activity.

    void startQrScan() {
        // The count is raised only here, just before the camera activity is launched. Cancelled
        // permission prompts therefore do not count.
        createRequest("QR code scan", "enter");
        //Only increment the Scan count if we have started the scanning process.
        incrementScanCount();
        Intent intent = new Intent(getActivity(), QRCameraActivity.class);
        // The timeout and the localized prompt are handed to QRCameraActivity as extras. Request
        // code 1 is not checked in onActivityResult.
        intent.putExtra("QR_TIMEOUT", getMainActivity().getState().deviceInfo.QRCodeScanTimeOut);
        intent.putExtra("QR_SCAN_TEXT",getMainActivity().getLocalizedString(R.string.qr_scan_text));
        startActivityForResult(intent, 1);
    }
    @Override
    public boolean requiresSession() {
        return false;
    }

    /**
     * Handle the activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            setWaitState(false);
            // Return to the home screen so the scan button is visible again
            getMainActivity().navigateToPosition(2);
            showScanCancelledDialog();
        }
        // Parse the correlation ID, client context and language from the scanned URL.
        else if (data != null) {

            // A scan that fails the web-URL check leaves all three fields null. It then ends in
            // the correlationId error branch below.
            correlationId = parseCorrelationId(data.getStringExtra("QRScan"));
            clientContext = parseClientContext(data.getStringExtra("QRScan"));
            language = parseLanguage(data.getStringExtra("QRScan"));

            // Apply the language given by the QR code.
            if (language != null) {
                // The locale is saved and applied before initialize runs, so later localized
                // strings use the scanned language.
                getMainActivity().saveLocale(language);
                getMainActivity().getResourceManager().changeLocale(language);
            }

            // Only correlationId is required. A null clientContext is still passed on to the API
            // calls.
            if (!TextFormatUtil.isBlank(correlationId)) {
                // Initialize the journey with the parsed context.
                initialize(AppHelper.getAppVersion());
            } else {
                logger.error("QRScanFragment", "Failed to parse correlationId");
                showInvalidContextError(300);
            }
        }
        else {
            showInvalidContextError(resultCode);
        }

    }
    @org.greenrobot.eventbus.Subscribe
    public void onCheckAppVersion(ConnectionSettings settings) {
        logger.debug("QRScanFragment", "onCheckAppVersion: onCheckAppVersion received");

        // settings.getSettings() is stored as userInfo, and the journey context is fetched, only
        // when checkServiceStatus returns true.
        if (getMainActivity().checkServiceStatus(settings, getMainActivity().getState(), getMainActivity().getApplication().getPackageName())) {

            getMainActivity().getState().userInfo = settings.getSettings();

            fetchJourneyContext();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with menu.clear() in onCreateOptionsMenu, this removes every options menu item
        // while this screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
         menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_qr_scan,
                group, false);

        scanButton = v.findViewById(R.id.qr_scan_button);
        progressBar = v.findViewById(R.id.qr_scan_progress);
        scanButton.setOnClickListener(view -> onScanClicked(view));

        setupHelpLink(v);

        // Styling runs after the listeners and help link are set, over the whole inflated tree.
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) v);
        return v;
    }

}
