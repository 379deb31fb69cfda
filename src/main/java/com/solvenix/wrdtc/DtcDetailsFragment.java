/*
 * Shows the decoded MRZ text and photo of a DTC and, on confirm, validates and then submits the
 * raw DTC content to the server. A confirm tap runs validateDtc; a valid result copies the
 * passport data into the activity state and either asks the journey callback to check eligibility
 * or goes straight to submitDtc. A valid submit shows a dialog whose button records the DG2 data
 * and ends the step with onSuccess(false). Each invalid result or server error logs an event and
 * shows the shared error dialog.
 */
package com.solvenix.wrdtc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import retrofit2.Call;
import retrofit2.Response;

import com.solvenix.wrcore.restapi.DtcApi;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRResult;
import com.solvenix.wrcore.util.WRReturnCode;
import com.solvenix.wrdtc.WRDTC.WRDTCStepComplete;

import databinding.DtcDetailsBinding;
import app.logging.DtcLogQueue;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui2.CaptureResult;
import app.ui2.DialogHelper;

public class DtcDetailsFragment extends BaseDtcFragment {

    private ProgressBar progressBar;
    private Button confirmButton;
    /**
     * Raw DTC text from the picked file, sent unchanged to both the validate and submit calls; mrz
     * and photo are the values decoded on the selection page, and all three are set only by the
     * argument constructor.
     */
    private String dtcContent;
    private String mrz;
    private String photo;

    /**
     * called during fragment creation
     */
    public DtcDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * called internally following creation
     *
     * @param session             session data
     * @param userJourneyCallback host activity callback if this is a user journey step
     */
    DtcDetailsFragment(final IdvSession session, final String dtcContent, String mrz, String encodedPhoto,
                       WRDTCStepComplete userJourneyCallback) {
        //for user journey
        this.session = session;
        this.stepCallback = userJourneyCallback;
        this.dtcContent = dtcContent;
        this.mrz = mrz;
        this.photo = encodedPhoto;
    }

    /**
     * creates an instance with its page arguments
     *
     * @param session session data
     */
    static DtcDetailsFragment newInstance(final IdvSession session,
                                          final String dtcContent, String mrz, String encodedPhoto,
                                             final WRDTCStepComplete dtcCallback) {

        DtcDetailsFragment fragment = new DtcDetailsFragment(session, dtcContent, mrz, encodedPhoto, dtcCallback);

        Bundle bundle = new Bundle();
        // Stores page id 500 under "page"; the id used for navigation and the title is passed
        // separately by the caller to showFragment.
        bundle.putInt("page", 500);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Called only after isValid is true, and reads MrzData without a null check; the copied fields
     * feed buildFieldMap for the eligibility callback.
     */
    private CaptureResult toMrzData(final DtcApi.DtcValidateResult validateResult) {
        CaptureResult captureResult = new CaptureResult();

        MrzApi.MrzData mrzData = validateResult.MrzData;
        captureResult.mrz = mrzData.MRZ;
        captureResult.documentNumber = mrzData.DocumentNumber;
        captureResult.issuingState = mrzData.IssuingState;
        captureResult.documentType = mrzData.DocumentType;
        captureResult.surname = mrzData.Surname;
        captureResult.givenNames = mrzData.GivenNames;
        captureResult.gender = mrzData.Gender;
        captureResult.nationality = mrzData.Nationality;
        captureResult.dateOfBirth = mrzData.DateOfBirth;
        captureResult.dateOfExpiry = mrzData.DateOfExpiry;

        return captureResult;
    }

    private void bindDetails(View rootView) {
        ConstraintLayout dtcConstraintLayout = rootView.findViewById(ViewIds.dtcDetailsContainer);
        DtcDetailsBinding dtcDetailsBinding = DataBindingUtil.inflate(
                getLayoutInflater(), LayoutIds.dtcDetailsContent , dtcConstraintLayout, true);
        dtcDetailsBinding.setMrz(mrz);
        // Caps the text view at the number of newline-separated MRZ lines, e.g. "P<AAA...\nL89..."
        // splits into 2 and gives setMaxLines(2); split drops trailing empty strings, so a final
        // "\n" adds no extra line.
        int numberOfLines = mrz.split("\n").length;
        dtcDetailsBinding.mrzText.setMaxLines(numberOfLines);
        // photo holds the Base64-encoded image from the decode response.
        showBase64Image(this.photo, dtcDetailsBinding.photoImage);
        dtcDetailsBinding.photoImage.setContentDescription(getHostActivity().getLocalizedString(StringIds.photoContentDescription));
    }

    private void onConfirmClicked(View view) {
        // The button stays disabled from here until a validation or submit result, or an error,
        // re-enables it.
        createRequest("DTC Details", "confirm");

        validateDtc();
    }

    private void bindConfirmButton(View rootView) {
        this.confirmButton = rootView.findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Runs only after a successful validation, so the controls disabled in validateDtc stay
     * disabled until this response or its error arrives; the dialog button passes the DG2 data to
     * storeValue with the "NFC" label.
     */
    private void submitDtc(String dtcBinary, final String dg2) {
        DtcLogQueue.getInstance().addEvent("dtcSubmit", "start").flush(getHostActivity());
        final DtcApi.DtcClient dtcClient = new DtcApi.DtcClient(getHostActivity(), getHostActivity().getState());
        dtcClient.SubmitData(dtcBinary, new RestErrorHandler(getHostActivity()) {

            private void storeNfcChoice(String data, DialogInterface dialog, int which) {
                storeValue(data, "NFC", getHostActivity());
                stepCallback.onSuccess(false);
            }

            @Override
            public void onSuccess(Call apiCallback, Response apiResponse) {
                super.onSuccess(apiCallback, apiResponse);
                DtcApi.DtcSubmitResult validateResult = (DtcApi.DtcSubmitResult) apiResponse.body();
                if (validateResult.isValid) {
                    setLoading(false);
                    DtcDetailsFragment.this.createRequest("DTC Submit complete", "").flush(getHostActivity());
                    DialogHelper.showHtmlDialog(getActivity(),
                            getHostActivity().getLocalizedString(StringIds.submitDialogTitle),
                            null,
                            getHostActivity().getLocalizedString(StringIds.submitDialogMessage),
                            getHostActivity().getLocalizedString(StringIds.submitDialogButton),
                            (DialogInterface dialog, int which) -> {
                                storeNfcChoice(dg2, dialog, which);
                            },null);
                } else {
                    DtcDetailsFragment.this.createRequest("DTC Submit Error", "");
                    // Qualified with DtcDetailsFragment.this because inside this anonymous handler
                    // its own five-argument showError hides the fragment's no-argument one.
                    DtcDetailsFragment.this.showError();
                }
            }

            @Override
            public void showError(Call apiCallback, Response apiResponse, int errorCode, String reason, Throwable exception) {
                super.showError(apiCallback, apiResponse, errorCode, reason, exception);
                DtcDetailsFragment.this.createRequest("DTC Submit Error", "");
                DtcDetailsFragment.this.showError();
            }
        });

    }

    private void validateDtc() {
        // The catch covers only failures raised while building and starting the request, including
        // running out of memory; server failures arrive through the handler's showError override.
        try {
            setLoading(true);
            DtcLogQueue.getInstance().addEvent("dtcValidate", "start").flush(getHostActivity());
            final DtcApi.DtcClient dtcClient = new DtcApi.DtcClient(getHostActivity(), getHostActivity().getState());
            dtcClient.ValidateDTC(dtcContent, new RestErrorHandler(getHostActivity()) {

                private void handleMrzCallback(Response apiResponse, WRReturnCode returnCode, WRNFCOptions options) {
                    DtcLogQueue.getInstance().addEvent("mrzCallBackReturn", returnCode.toString()).flush(getHostActivity());
                    // The options are stored on the session before branching, so every return
                    // code, failure codes included, leaves them recorded.
                    session.journeyState.nfcOptions = options;
                    switch (returnCode) {
                        case success: {
                            submitDtc(dtcContent, ((DtcApi.DtcValidateResult) apiResponse.body()).DTCNfcData.DTCDG2);
                            break;
                        }
                        case abandoned: {
                            // Finishes the host activity with the ABANDONED result; the controls
                            // are not re-enabled.
                            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.ABANDONED, "Call back to wrapper responded with abandon journey");
                            break;
                        }
                        default: {
                            // Any other return code re-enables the controls so the user can
                            // confirm again, and nothing is submitted.
                            setLoading(false);
                            break;
                        }
                    }
                }

                @Override
                public void onSuccess(Call apiCallback, Response apiResponse) {
                    super.onSuccess(apiCallback, apiResponse);
                    DtcApi.DtcValidateResult validateResult = (DtcApi.DtcValidateResult) apiResponse.body();
                    if (validateResult.isValid) {
                        CaptureResult captureResult = toMrzData((DtcApi.DtcValidateResult) apiResponse.body());
                        // Passport data is copied and lastError cleared before either path below,
                        // so the state is updated even if the eligibility check later rejects.
                        copyPassportData(validateResult.MrzData, getHostActivity().getState());
                        getHostActivity().getState().journeyState.lastError = "";
                        // Device info decides whether the host app first checks eligibility on the
                        // MRZ fields; otherwise the DTC is submitted at once.
                        if (getHostActivity().getState().deviceInfo.MRZ.VerifyEligibilityCallback) {
                            DtcLogQueue.getInstance().addEvent("mrzCallBack", "start").flush(getHostActivity());
                            // The journey callback answers through this lambda, which routes its
                            // return code to handleMrzCallback.
                            stepCallback.performEligibilityVerification(buildFieldMap(captureResult), (WRReturnCode returnCode, WRNFCOptions options) -> {
                                handleMrzCallback(apiResponse, returnCode, options);
                            });
                        } else {
                            submitDtc(dtcContent, ((DtcApi.DtcValidateResult) apiResponse.body()).DTCNfcData.DTCDG2);
                        }
                    } else {
                        DtcDetailsFragment.this.createRequest("DTC Validation Error", "");
                        DtcDetailsFragment.this.showError();
                    }
                }

                @Override
                public void showError(Call apiCallback, Response apiResponse, int errorCode, String reason, Throwable exception) {
                    super.showError(apiCallback, apiResponse, errorCode, reason, exception);
                    DtcDetailsFragment.this.createRequest("DTC Validation Error", "");
                    DtcDetailsFragment.this.showError();
                }
            });
        } catch (OutOfMemoryError | Exception e) {
            showError();
        }
    }

    @Override
    public boolean requiresSession() {
        // true makes the base class show the up arrow on this page.
        return true;
    }

    @Override
    void setLoading(boolean loading) {
        // Disables confirm while a request is in flight so a second validation cannot start;
        // progressBar must already be bound by onCreateView.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            confirmButton.setClickable(false);
            confirmButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            confirmButton.setClickable(true);
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View dtcDetailsView = inflater.inflate(LayoutIds.fragmentDtcDetails, container, false);
        bindConfirmButton(dtcDetailsView);
        // The button and progress bar are both bound before onCreateView returns, and a request
        // can only start from the button, so setLoading always finds its views.
        bindDetails(dtcDetailsView);
        progressBar = dtcDetailsView.findViewById(ViewIds.dtcDetailsProgress);

        // Styles the whole inflated tree, including the content bindDetails inflated into its
        // container.
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) dtcDetailsView);
        createRequest("DTC Details", "enter");
        return dtcDetailsView;
    }
}
