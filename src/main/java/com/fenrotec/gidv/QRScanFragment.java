/*
 * Runs the QR-code step of the flow. A tap on the scan button checks the camera permission and
 * then launches QRCameraActivity through an activity-result launcher. Each launch counts as an
 * attempt in the activity's shared appSettings. The scanned text must be a web URL with a
 * correlationId query parameter, and that id is sent with the session id to the user-journey API;
 * a successful reply is stored on the main activity before navigation moves on. Cancellation,
 * missing data, unparsable text and API errors each end in a dialog, and once the attempt count
 * reaches the configured maximum the failure dialog uses a different set of messages.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.fragments.LayoutIds;
import app.fragments.ViewIds;
import app.ui.Dialogs;

import androidx.activity.result.contract.ActivityResultContracts;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.models.ScanQrCodeText;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.UserJourneyApi;

import util.ErrorHandler;
import util.Navigator;

import logging.HandOffLogQueue;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class QRScanFragment extends WRFragmentBase {



    /**
     * Both views are looked up in onCreateView, so setWaitState can only run after the view
     * exists.
     */
    private ProgressBar progressBar;
    private Button primaryButton;
    /**
     * Created once in the constructor and reused for every scan; results come back through
     * onScanResult.
     */
    ActivityResultLauncher<Intent> scannerLauncher;

    public QRScanFragment() {
        // Registering at construction meets the AndroidX rule that result launchers must be
        // registered before the fragment is created. Every result from the scanner activity is
        // routed through onScanResult to handleScanResult.
        scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScanResult);
    }

    private void onMaxAttemptsPrimaryClick(DialogInterface dialog, int which) {
        // Primary button of the max-attempts dialog; it returns to page 2, the same target used by
        // the error-dialog and help-dialog primary handlers.
        getMainActivity().navigateTo(2);
    }

    private void onMaxAttemptsSecondaryClick(DialogInterface dialog, int which) {
        // Opens the sign-in URL held in appSettings with ACTION_VIEW, so whichever app on the
        // device handles that URL shows it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMainActivity().appSettings.getUKVIAccountSignInUrl())));
    }

    private void onScanResult(ActivityResult activityResult) {
        handleScanResult(activityResult.getResultCode(), activityResult.getData());
    }

    /**
     * Without camera permission, this method only asks for it with request code 100 and logs the
     * request; it does not start a scan on that path.
     */
    private void onScanButtonClick(View view) {

        if (
                ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getMainActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    100);
            HandOffLogQueue.getInstance()
                    .addEvent("qrCodeStart", "Asking for permission")
                    .flush(getMainActivity());
        } else {
            // startQrScan only launches the scanner and returns, so the wait state is cleared
            // again right away; the scan outcome arrives later through onScanResult.
            setWaitState(true);
            startQrScan();
            setWaitState(false);
        }
    }
    /**
     * setupHelpLink passes this listener and onErrorSecondaryClick to the help dialog; this one
     * goes back to page 2.
     */
    private void onErrorPrimaryClick(DialogInterface dialog, int which) {
        getMainActivity().navigateTo(2);
    }
    private void onErrorSecondaryClick(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMainActivity().appSettings.getUKVIAccountSignInUrl())));
    }


    /**
     * Shows the help text as a full dialog with three button labels. Only the primary and
     * secondary buttons receive listeners here.
     */
    private void showHelpDialog(DialogInterface.OnClickListener primaryListener, DialogInterface.OnClickListener secondaryListener, View view) {
        Dialogs.showFullDialog(getActivity(),
                getStringsProvider().getStringByKey(ScanQrCodeText.HelpPrimaryButton.toString()),
                getStringsProvider().getStringByKey(ScanQrCodeText.HelpSecondaryButton.toString()),
                getStringsProvider().getStringByKey(ScanQrCodeText.HelpTetriaryButton.toString()),
                null,
                Html.fromHtml(
                        getStringsProvider().getStringByKey(ScanQrCodeText.HelpBody.toString()).replaceAll("\\\\n", "<br/>")
                ), null,
                primaryListener,
                secondaryListener
        );
    }

    /**
     * Shows the progress bar and disables the scan button while waiting, and does the reverse
     * otherwise. The Boolean is unboxed in the if, so it must not be null.
     */
    private void setWaitState(Boolean isWaiting) {
        logger.d("QRScanFragment", "setWaitState: Wait state set to " + isWaiting);
        if (isWaiting) {
            progressBar.setVisibility(View.VISIBLE);
            primaryButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            primaryButton.setEnabled(true);
        }
    }

    private void setupHelpLink(View view) {
        // The help link is the TextView stored under ViewIds.logoImage in this layout. It is
        // underlined and opens the help dialog when tapped.
        TextView helpLink = view.findViewById(ViewIds.logoImage);

        DialogInterface.OnClickListener primaryListener = this::onErrorPrimaryClick;
        DialogInterface.OnClickListener secondaryListener = this::onErrorSecondaryClick;

        // LinkMovementMethod lets any link spans in the text respond to touches, while the click
        // listener opens the help dialog for taps anywhere on the view.
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        helpLink.getPaint().setUnderlineText(true);
        helpLink.setOnClickListener(v -> showHelpDialog(primaryListener, secondaryListener, v));
    }

    /**
     * The RestCallback handlers in handleScanResult call this with QRScanFragment.this; it
     * forwards to showScanFailure.
     */
    static void onCorrelationFailure(QRScanFragment fragment) {
        fragment.showScanFailure();
    }

    /**
     * A maximum of 0 disables the limit. For example, with a maximum of 3, attempts of 2 give
     * false and attempts of 3 give true; with a maximum of 0, any count gives false.
     */
    private boolean hasReachedMaxAttempts(ApplicationState appSettings) {
        int maxAttempts = appSettings.getQRCodeMaxAttempts();
        int currentAttempts = appSettings.qrScanAttempts;

        return maxAttempts != 0 && currentAttempts >= maxAttempts;
    }
    /**
     * Stores the page index under "page"; WRFragmentBase.onCreate reads it into currentIndex.
     */
    public static QRScanFragment newInstance(int index) {
        QRScanFragment fragment = new QRScanFragment();
        Bundle args = new Bundle();
        args.putInt("page", index);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Shows the ordinary scan-failure dialog. Only the cancel listener is passed, and it returns
     * to page 2.
     */
    private void showQrCodeError() {
        Dialogs.showSpannedDialog(
                getActivity(),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeErrorPrimaryButton.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeErrorSecondaryButton.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeErrorTitle.toString()),
                Html.fromHtml(getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeErrorContent.toString())),
                null,
                this::onErrorCancelClick
        );
    }
    /**
     * Navigates to page 4 first and then chooses a dialog. Because startQrScan increments the
     * counter before launching, the count already includes the scan that just failed. For example,
     * with a maximum of 3, the third failure shows the max-attempts dialog.
     */
    private void showScanFailure() {
        getMainActivity().navigateTo(4);

        if (!hasReachedMaxAttempts(getMainActivity().appSettings)) {
            showQrCodeError();
        } else {
            showMaxAttemptsError();
        }
    }
    private void showMaxAttemptsError() {
        Dialogs.showFullDialog(
                getActivity(),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeMaxAttemptsErrorPrimaryButton.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeMaxAttemptsErrorSecondaryButton.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeMaxAttemptsErrorTertiaryButton.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeMaxAttemptsErrorTitle.toString()),
                Html.fromHtml(
                        getStringsProvider().getStringByKey(ErrorMessageKey.qrCodeMaxAttemptsErrorBody.toString()).replaceAll("\\\\n", "<br/>")
                ),
                null,
                this::onMaxAttemptsPrimaryClick,
                this::onMaxAttemptsSecondaryClick
        );

    }
    /**
     * Passes no click listeners, so the only navigation after a cancel is the navigateTo(4) that
     * handleScanResult makes before calling this.
     */
    private void showScanCancelled() {
        Dialogs.showHtmlDialog(getActivity(),
                getStringsProvider().getStringByKey(ErrorMessageKey.scanQRcodeCancelPrimaryButton.toString()),
                null,
                getStringsProvider().getStringByKey(ErrorMessageKey.scanQRcodeCancelTitle.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.scanQRcodeCancelBody.toString()),
                null, null);
    }
    /**
     * Returns the correlationId query value from the scanned text, or null when the text is null,
     * empty or not a whole web URL by Patterns.WEB_URL. Each rejection is logged with the scanned
     * text.
     */
    private String getCorrelationIdFromScan(String scanText) {
        logger.debug("QRScanFragment", "getCorrelationIdFromScan receives " + scanText);

        if (ErrorHandler.isNullOrEmpty(scanText) || !Patterns.WEB_URL.matcher(scanText).matches()) {

            HandOffLogQueue.getInstance()
                    .addEvent("qrCodeError", String.format("%s - Invalid content : %s", "999", scanText))
                    .flush(getMainActivity());
            return null;
        }
        // For example, a scanned URL ending in ?correlationId=abc123 yields "abc123".
        Uri scanUri = Uri.parse(scanText);
        String uriCorrelationId = scanUri.getQueryParameter("correlationId");

        // A URL without the parameter is only logged here. The null or empty value is still
        // returned, and handleScanResult treats it as a failed scan.
        if (ErrorHandler.isNullOrEmpty(uriCorrelationId)) {
            HandOffLogQueue.getInstance()
                    .addEvent("qrCodeError", String.format("%s - Missing correlationId : %s", "999", scanText))
                    .flush(getMainActivity());
        }
        return uriCorrelationId;
    }
    private void handleScanResult(int resultCode, Intent data) {
        // Page 5 is selected before the result code is checked, so every outcome starts there; the
        // cancel branch and showScanFailure then move to page 4.
        getMainActivity().navigateTo(5);

        if (resultCode == Activity.RESULT_CANCELED) {
            logger.d("QRScanFragment", "QR code cancelled by user");
            HandOffLogQueue.getInstance()
                    .addEvent("qrCodeCancelled", "user cancelled")
                    .flush(getMainActivity());
            getMainActivity().navigateTo(4);
            showScanCancelled();

        } else if (data != null) {
            // The scanner returns its text in the "QRScan" extra. getCorrelationIdFromScan handles
            // a missing extra as null.
            String scanResult = data.getStringExtra("QRScan");
            String correlationId = getCorrelationIdFromScan(scanResult);

            logger.d("QRScanFragment", "CorrelationID captured from QR code " + correlationId);

            // The API is only called when a non-empty correlationId was found; otherwise the
            // attempt goes straight to the failure dialogs.
            if (ErrorHandler.isNullOrEmpty(correlationId)) {
                logger.debug("QRScanFragment", "Failed to parse correlationId");
                showScanFailure();
                return;
            }

            // This call returns at once. One of the handlers below later decides where navigation
            // goes, and each of them reads the captured data intent to log the raw scan.
            new UserJourneyApi.UserJourneyClient(getMainActivity()).getUserJourneyContextAsync(

                    getMainActivity().appSettings.sessionId,
                    correlationId,
                    new RestCallback(getMainActivity()) {
                        // Restarts the app with MainActivity. This listener is used only for the
                        // already-applied dialog below.
                        private void onCorrelationAppliedClicked(DialogInterface dialog, int which) {
                            Navigator.restartApp(getMainActivity(), QRScanFragment.this.getActivity(), MainActivity.class);
                        }
                        @Override
                        public void onSuccess(Call call, Response result) {
                            logger.d("QRScanFragment", "on200Response");
                            super.onSuccess(call, result);

                            HandOffLogQueue.getInstance()
                                    .addEvent("qrCodeFinish", correlationId)
                                    .flush(getMainActivity());

                            // The response body is cast to CorrelationContext and stored on the
                            // main activity before moving to page 6, so the next page can read it.
                            getMainActivity().setUserJourneyContext((CorrelationContext) result.body());
                            getMainActivity().navigateTo(6);
                        }
                        @Override
                        public void onValidationError(Call call, Response result, ErrorResponse error) {
                            super.onValidationError(call, result, error);
                            logger.d("QRScanFragment", "on422response");

                            HandOffLogQueue.getInstance()
                                    .addEvent("qrCodeError", String.format("%s (error code %s) : %s : %s", "400", error.code, error.message, data.getStringExtra("QRScan")))
                                    .flush(getMainActivity());

                            // The correlation id has already been applied
                            if (error.code == 12615) {
                                // The body text is linkified by buildLinkedErrorText, so its link
                                // opens the help activity. The primary button restarts the app.
                                String title = getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedTitle.toString());
                                SpannableString body = buildLinkedErrorText(getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedBody.toString()));
                                Dialogs.showSpannedDialog(
                                        QRScanFragment.this.getActivity(),
                                        getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedPrimaryButton.toString()),
                                        "",
                                        title,
                                        body,
                                        this::onCorrelationAppliedClicked,
                                        null
                                );
                            } else {
                                // Any other validation code goes through the normal failure path,
                                // which picks the error or max-attempts dialog.
                                onCorrelationFailure(QRScanFragment.this);
                            }

                        }
                        @Override
                        public void onServerError(Call call, Response response, ErrorResponse error) {
                            // error may be null here, so the log line uses placeholder text
                            // instead of reading its fields.
                            logger.d("QRScanFragment", "on500response, context not found");

                            HandOffLogQueue.getInstance().addEvent("qrCodeError", String.format("%s (error code %s) : %s : %s",
                                    "500",
                                    error != null ? error.code : "No error code",
                                    error != null ? error.message : "No error message",
                                    data.getStringExtra("QRScan")
                            )).flush(getMainActivity());

                            onCorrelationFailure(QRScanFragment.this);
                        }
                        @Override
                        public void onFailure(Call call, Response response, String message, Throwable error) {
                            logger.d("QRScanFragment", "onFailure");
                            super.onFailure(call, response, message, error);

                            // response is null when no HTTP reply arrived, so the log line falls
                            // back to -1 and "Unknown".
                            int statusCode = (response != null) ? response.code() : -1;
                            String statusMessage = (response != null) ? response.message() : "Unknown";

                            HandOffLogQueue.getInstance()
                                    .addEvent("qrCodeError", String.format("%s : %s : %s", statusCode, statusMessage, data.getStringExtra("QRScan")))
                                    .flush(getMainActivity());

                            onCorrelationFailure(QRScanFragment.this);
                        }
                    }
            );
        } else {
            // A non-cancel result that has no data intent is logged as a timeout and counted as a
            // failed scan.
            logger.debug("QRScanFragment", "No data returned from QR code scan");
            HandOffLogQueue.getInstance()
                    .addEvent("qrCodeTimeout", "timeout")
                    .flush(getMainActivity());

            showScanFailure();
        }
    }
    /**
     * The counter lives in the main activity's appSettings, not in this fragment, so it keeps its
     * value if the fragment is recreated. hasReachedMaxAttempts compares it with the configured
     * maximum.
     */
    private void incrementScanAttempts() {
        getMainActivity().appSettings.qrScanAttempts++;
    }
    private void onErrorCancelClick(DialogInterface dialog, int which) {
        this.getMainActivity().navigateTo(2);
    }
    /**
     * The attempt is counted before the scanner starts, so a scan that later fails or is cancelled
     * still counts toward the limit.
     */
    void startQrScan() {
        HandOffLogQueue.getInstance()
                .addEvent("qrCodeStart", "")
                .flush(getMainActivity());

        final String screenName = "QR code scan";
        createMessageDialog(screenName, "enter");
        incrementScanAttempts();

        Intent intent = new Intent(getActivity(), QRCameraActivity.class);
        // Passes the configured scan timeout to the camera activity under the "QR_TIMEOUT" key.
        intent.putExtra("QR_TIMEOUT", getMainActivity().appSettings.getQRCodeScanTimeout());

        scannerLauncher.launch(intent);
    }

    @Override
    protected boolean isBackEnabled() {
        // Unlike the security-code step, this step allows back navigation.
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the scan button, progress bar, animation and help link. setWaitState and the click
        // handlers rely on the fields set here.
        View rootView = inflater.inflate(LayoutIds.fragmentLayout, container, false);

        primaryButton = rootView.findViewById(ViewIds.closeButton);
        primaryButton.setText(getStringsProvider().getStringByKey(ScanQrCodeText.PrimaryButton.toString()));

        progressBar = rootView.findViewById(ViewIds.footerView);
        primaryButton.setOnClickListener(this::onScanButtonClick);

        GifImageView animation = rootView.findViewById(ViewIds.toolbarLayout);
        try {
            // The animation is decoded from image bytes supplied by the string provider. On an
            // IOException, the failure is logged and the view stays without a drawable, while the
            // rest of the screen is still set up.
            GifDrawable gifDrawable = new GifDrawable(getStringsProvider().imageBytesByKey(ScanQrCodeText.Animation.toString()));
            animation.setImageDrawable(gifDrawable);
            animation.setContentDescription(getStringsProvider().getStringByKey(ScanQrCodeText.AnimationAltText.toString()));
        } catch (IOException e) {
            logger.debug("QRScanFragment", "Unable to load GIF name(" + ScanQrCodeText.Animation.toString() + ") " + e.getMessage());
        }
        setupHelpLink(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }
}
