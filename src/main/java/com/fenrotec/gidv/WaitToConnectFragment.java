/*
 * Drives the connection step of identity verification. When its view is created it shows a
 * connecting panel and starts a WRController identity session. When the controller reports ready,
 * it switches to the connected panel and, 1.5 seconds later, hands control back through the
 * WRClientCallBack it received. During the session the controller calls the inner
 * EligibilityCallback with MRZ values, which are checked with DocumentApi and answered through a
 * WRMRZCompleted. That completion is kept in a field so onNfcResult, reachable through the static
 * DialogMessageActivity.callback set in newInstance, can answer it after a dialog.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import binding.WaitToConnectBinding;
import app.fragments.FullscreenFragment;

import com.fenrotec.appbase.models.ConnectedAppText;
import com.fenrotec.appbase.models.ConnectingAppText;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.restapi.DocumentApi;
import com.fenrotec.appbase.restapi.RestCallback;
import com.solvenix.wrcontroller.WRClientCallBack;
import com.solvenix.wrcontroller.WRController;
import com.solvenix.wrcontroller.WRLoadControllerCallBack;
import com.solvenix.wrcontroller.WRMRZCallback;
import com.solvenix.wrcontroller.WRPreferences;
import com.solvenix.wrcore.util.WRNFCLocation;
import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRReturnCode;

import java.util.HashMap;

import logging.NavigationLogQueue;
import util.ErrorHandler;

public class WaitToConnectFragment extends FullscreenFragment {
    private WaitToConnectBinding binding;
    /**
     * Holds the completion handle from the latest performEligibilityVerification call; onNfcResult
     * answers through it, so an eligibility check must have run before a dialog result arrives.
     */
    private WRMRZCallback.WRMRZCompleted mrzCompleted;
    /**
     * Set in readyToProceedWithIDV and read by proceedWithIDV; it stays null until the controller
     * signals that it is ready.
     */
    private WRClientCallBack controllerCallBack;

    /**
     * Stores the page number under the "page" argument and puts the instance in the static
     * DialogMessageActivity.callback, so each new instance replaces the previous one there.
     */
    public static WaitToConnectFragment newInstance(int pageNumber) {
        WaitToConnectFragment myFragment = new WaitToConnectFragment();
        DialogMessageActivity.callback = myFragment;
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("WaitToConnect", "onCreateView");
        binding = WaitToConnectBinding.inflate(inflater, container, false);
        // The provider's icon replaces the layout's image only when an image exists for the key;
        // otherwise the layout default stays.
        var resource = getStringsProvider();
        if(resource.getImageByKey(ConnectedAppText.IconConnectedApp.toString()) != null)
            binding.connectedIcon.setImageBitmap(getStringsProvider().getImageByKey(ConnectedAppText.IconConnectedApp.toString()));
        // The connecting panel is shown first, and a new identity session is started each time the
        // view is created.
        showConnecting();
        startIdentity();
        return binding.getRoot();
    }



    /**
     * Dropping the binding releases the destroyed view hierarchy; the panel-switching methods use
     * binding and so expect a live view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void proceedWithIDV() {
        this.controllerCallBack.proceedWithIDV();
    }

    /**
     * Runs from readyToProceedWithIDV after controllerCallBack has been stored, so the delayed
     * proceedWithIDV finds it set.
     */
    private void proceedAfterConnect() {
        binding.connectingView.setVisibility(View.GONE);
        binding.connectedView.setVisibility(View.VISIBLE);
        createMessageDialog("Connected", "enter").flush(getMainActivity());
        if (getView() != null) {
            getView().announceForAccessibility(getStringsProvider().getStringByKey(ConnectedAppText.Body.toString()));
        }
        // A Handler built without a Looper posts to the calling thread's looper; the 1500 ms delay
        // keeps the connected panel and its announcement up before the controller continues.
        new Handler().postDelayed(this::proceedWithIDV, 1500);
    }

    private void showConnecting() {
        binding.connectingView.setVisibility(View.VISIBLE);
        binding.connectedView.setVisibility(View.GONE);
    }

    /**
     * Logs the client context and session IDs to both loggers, runs WRController.deleteAll, and
     * only then starts the session, so each start follows a deleteAll.
     */
    private void startIdentity() {
        var activity = getMainActivity();
        var msg = "Starting identity with context ID " + activity.appSettings.userJourneyContext.clientContextId + " session ID " + activity.appSettings.sessionId;
        logger.info("WaitToConnect", msg);
        getMainActivity().logInfo("WaitToConnect", msg);
        WRController.deleteAll(activity);
        // System.getProperty falls back to its second argument when "idv.url" is unset; results
        // come back asynchronously through the load callback and the EligibilityCallback.
        WRController.startIdentity(activity,
                activity.appSettings.userJourneyContext.clientContextId,
                activity.appSettings.sessionId,
                "en-GB",
                System.getProperty("idv.url", "https://idv.example/public-api/"),
                100001,
                4,
                new WRPreferences(false, Color.parseColor("#FFFFFF"), Color.parseColor("#000000")),
                new WRLoadControllerCallBack() {
                    // Start-up errors are logged twice and passed to onControllerError; the
                    // fragment itself stays on the connecting panel.
                    @Override
                    public void errorOccurred(int errorCode, String errorMessage) {
                        logger.error("WaitToConnect", "error occurred when initializing IDVaaS lib code: " + errorCode + " message: " + errorMessage);
                        getMainActivity().logInfo("WaitToConnect", "error occurred when initializing IDVaaS lib code: " + errorCode + " message: " + errorMessage);
                        getMainActivity().onControllerError(errorCode, errorMessage);
                    }

                    // Stores the client callback before switching panels, because
                    // proceedAfterConnect schedules the call that uses it.
                    @Override
                    public void readyToProceedWithIDV(WRClientCallBack callBack) {
                        controllerCallBack = callBack;
                        WaitToConnectFragment.this.proceedAfterConnect();
                    }
                },
                new EligibilityCallback());
    }

    /**
     * Hides the action bar on every resume and announces the connecting text to accessibility
     * services when the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getMainActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (getView() != null) {
            getView().announceForAccessibility(getStringsProvider().getStringByKey(ConnectingAppText.Body.toString()));
        }
    }


    // 101 and 102 end the verification as failed or abandoned; 103 and 104 confirm or decline the HKSAR prompt.
    public void onNfcResult(int resultCode) {
        // Any other code is ignored and leaves the pending completion unanswered; only the success
        // case sets nfcLocation to WRNFCLocation.BACK, the others pass default options.
        if (resultCode == 101) {
            mrzCompleted.didVerifyEligibility(WRReturnCode.failure, new WRNFCOptions());
        } else if (resultCode == 102) {
            mrzCompleted.didVerifyEligibility(WRReturnCode.abandoned, new WRNFCOptions());
        } else if (resultCode == 103) {
            NavigationLogQueue.getInstance().addNavigation("ConfirmationHKSAR", "confirm");
            WRNFCOptions nfcOptions = new WRNFCOptions();
            nfcOptions.nfcLocation = WRNFCLocation.BACK;
            mrzCompleted.didVerifyEligibility(WRReturnCode.success, nfcOptions);
        } else if (resultCode == 104) {
            NavigationLogQueue.getInstance().addNavigation("ConfirmationHKSAR", "decline");
            mrzCompleted.didVerifyEligibility(WRReturnCode.abandoned, new WRNFCOptions());
        }
    }

    /**
     * An inner class, so it can reach the fragment's mrzCompleted, getMainActivity and
     * startActivity; startIdentity hands an instance to the controller.
     */
    class EligibilityCallback implements WRMRZCallback {

        /***
         * Validates the document read from the MRZ with the backend.
         */
        @Override
        public void performEligibilityVerification(HashMap<String, String> mrzValues, WRMRZCompleted completed) {
            // Saved before the request so a result deferred to a dialog can still be answered from
            // onNfcResult.
            mrzCompleted = completed;
            // HashMap.get returns null for a missing key, so absent MRZ fields are sent as null.
            String documentCode = mrzValues.get("documentCode");
            String issuingState = mrzValues.get("issuingState");
            String nationality = mrzValues.get("nationality");
            String documentNumber = mrzValues.get("documentNumber");
            String sessionId = getMainActivity().appSettings.sessionId;
            Integer callTimeout = 1;
            DocumentApi.DocumentClient client = new DocumentApi.DocumentClient(getMainActivity());
            RestCallback callback = new RestCallback(getMainActivity()) {
                // If the result passed and isHKSAR is set, the popup is shown and completed is
                // left pending. If it passed otherwise, success is answered with default options.
                // Anything else, including a null response or body, opens the eligible-documents
                // dialog and also leaves completed pending for onNfcResult.
                @Override
                public void onSuccess(Call apiCallback, Response response) {
                    logger.info("WaitToConnect", "onResponse: performEligibilityVerification result");
                    super.onSuccess(apiCallback, response);
                    if (response != null &&
                            response.body() != null &&
                            ((DocumentApi.DocumentValidationResult) response.body()).passed) {
                        if (((DocumentApi.DocumentValidationResult) response.body()).isHKSAR) {
                            logger.info("WaitToConnect", "onResponse: isHKSAR, showing popup");
                            EligibilityCallback.this.showHkSarPopup();
                        } else {
                            logger.info("WaitToConnect", "onResponse: passed and not isHKSAR, proceed");
                            completed.didVerifyEligibility(WRReturnCode.success, new WRNFCOptions());
                        }
                    } else {
                        logger.info("WaitToConnect", "onResponse: response unexpected");
                        String title = getStringsProvider().getStringByKey(ErrorMessageKey.eligibleDocumentsErrorTitle.toString());
                        // With a null response or body the dialog message stays an empty string.
                        String message = "";
                        if (response != null && response.body() != null) {
                            message = ((DocumentApi.DocumentValidationResult) response.body()).eligibleDocuments;
                        }
                        Intent intent = new Intent(getMainActivity(), DialogMessageActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("message", message);
                        intent.putExtra("positiveButtonText", getStringsProvider().getStringByKey(ErrorMessageKey.eligibleDocumentsErrorPrimaryButton.toString()));
                        intent.putExtra("negativeButtonText", getStringsProvider().getStringByKey(ErrorMessageKey.eligibleDocumentsErrorSecondaryButton.toString()));
                        // contentType 1 marks the eligible-documents dialog; showHkSarPopup uses
                        // 2.
                        intent.putExtra("contentType", 1);
                        startActivity(intent);
                    }
                }

                // Transport failures answer failure at once, with no dialog.
                @Override
                public void onFailure(Call apiCallback, Response response, String errorMessage, Throwable error) {
                    super.onFailure(apiCallback, response, errorMessage, error);
                    logger.info("WaitToConnect", "onFailure: Failed to get performEligibilityVerification result, API is unavailable");
                    getMainActivity().logInfo("WaitToConnect", "validateDocumentAsync returns unexpected error " + errorMessage);
                    completed.didVerifyEligibility(WRReturnCode.failure, new WRNFCOptions());
                }

                // A validation error response also answers failure directly, after logging its
                // code and message.
                @Override
                public void onValidationError(Call apiCallback, Response response, ErrorResponse errorResponse) {
                    super.onValidationError(apiCallback, response, errorResponse);
                    logger.debug("WaitToConnect", "on400Response: performEligibilityVerification returned 400");
                    getMainActivity().logInfo("WaitToConnect", "validateDocumentAsync returns 400 " + errorResponse.code + ":" + errorResponse.message);
                    completed.didVerifyEligibility(WRReturnCode.failure, new WRNFCOptions());
                }
            };

            client.validateDocumentAsync(
                    sessionId,
                    documentCode,
                    issuingState,
                    nationality,
                    documentNumber,
                    callTimeout,
                    callback
            );
        }

        /**
         * Records entry to the confirmation screen and opens DialogMessageActivity with the
         * localized bno strings; the body is parsed from HTML into a Spanned so its markup is
         * rendered rather than shown as text.
         */
        protected void showHkSarPopup() {
            NavigationLogQueue.getInstance().addNavigation("ConfirmationHKSAR", "enter");
            String title = getStringsProvider().getStringByKey(ErrorMessageKey.bnoTitle.toString());
            String message = getStringsProvider().getStringByKey(ErrorMessageKey.bnoBody.toString());
            Spanned fmt = ErrorHandler.fromHtml(message);
            String primaryButton = getStringsProvider().getStringByKey(ErrorMessageKey.bnoPrimaryButton.toString());
            String secondaryButton = getStringsProvider().getStringByKey(ErrorMessageKey.bnoSecondaryButton.toString());
            Intent intent = new Intent(getMainActivity(), DialogMessageActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", fmt);
            intent.putExtra("positiveButtonText", primaryButton);
            intent.putExtra("negativeButtonText", secondaryButton);
            intent.putExtra("contentType", 2);
            startActivity(intent);
        }

    }
}
