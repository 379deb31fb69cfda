/*
 * First DTC page: the user picks a file with the system document picker, the file is read as text
 * and sent to the server for decoding. A valid decode pushes DtcDetailsFragment as page 501,
 * handing over the raw text, the decoded MRZ and photo, the session and the step callback. The
 * continue button instead ends the step with onSuccess(true). Each read failure, invalid result or
 * server error logs an upload error and shows the shared error dialog.
 */
package com.solvenix.wrdtc;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import retrofit2.Call;
import retrofit2.Response;

import com.solvenix.wrcore.restapi.DtcApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrdtc.WRDTC.WRDTCStepComplete;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.logging.DtcLogQueue;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class DtcSelectionFragment extends BaseDtcFragment {

    private Button selectFileButton;
    private Button continueButton;
    private ProgressBar progressBar;

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; picker results come back to uploadDtcFile.
     */
    private final ActivityResultLauncher<Intent> filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::uploadDtcFile);
    /**
     * called during fragment creation
     */
    public DtcSelectionFragment() {
        // Required empty public constructor
    }


    /**
     * called internally following creation
     *
     * @param session             session data
     * @param userJourneyCallback host activity callback if this is a user journey step
     */
    DtcSelectionFragment(final IdvSession session, WRDTCStepComplete userJourneyCallback) {
        //for user journey
        this.session = session;
        this.stepCallback = userJourneyCallback;
    }

    /**
     * creates an instance with its page arguments
     *
     * @param session session data
     */
    static DtcSelectionFragment create(final IdvSession session,
                                       final WRDTCStepComplete dtcCallback) {

        DtcSelectionFragment fragment = new DtcSelectionFragment(session, dtcCallback);

        Bundle bundle = new Bundle();
        // DTC selection page
        bundle.putInt("page", 500);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void uploadDtcFile(ActivityResult result) {
        try {
            createRequest("DTC Load", "start");
            DtcLogQueue.getInstance().addEvent("dtcLoad", "file");
            setLoading(true);
            // A null result intent or Uri makes the read below throw, which the outer catch turns
            // into the upload error path.
            Intent data = result.getData();
            ContentResolver contentResolver = getHostActivity().getContentResolver();
            StringBuilder dtcTextBuilder = new StringBuilder();
            // try-with-resources closes the reader and stream even when reading fails. readLine
            // strips line endings and one '\n' is appended per line, so "A\r\nB" becomes "A\nB\n".
            try (InputStream inputStream = contentResolver.openInputStream(data.getData());
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    dtcTextBuilder.append(line);
                    dtcTextBuilder.append('\n');
                }
            }
            DtcLogQueue.getInstance().addEvent("dtcDecode", "start").flush(getHostActivity());
            createRequest("DTC Upload", "finish");
            // The same text is passed on to the details page, so validation and submit later use
            // exactly the content that was decoded.
            String content = dtcTextBuilder.toString();
            final DtcApi.DtcClient dtcClient = new DtcApi.DtcClient(getHostActivity(), getHostActivity().getState());
            dtcClient.DecodeDTC(dtcTextBuilder.toString(), new RestErrorHandler(getHostActivity()) {

                @Override
                public void onSuccess(Call apiCallback, Response apiResponse) {
                    super.onSuccess(apiCallback, apiResponse);
                    DtcApi.DtcDecodeResult decodeResult = (DtcApi.DtcDecodeResult) apiResponse.body();
                    if (decodeResult.isValid) {
                        // Controls are re-enabled before navigating, so they work if the user
                        // comes back to this page; an invalid result re-enables them through
                        // showError instead.
                        setLoading(false);
                        DtcDetailsFragment dtcDetailsFragment = DtcDetailsFragment.newInstance(session,content,decodeResult.DTCMrz, decodeResult.DTCPhoto, stepCallback);
                        // DTC details page
                        navigateToPage(dtcDetailsFragment, 501);
                    } else {
                        DtcSelectionFragment.this.createRequest("DTC Upload", "error");
                        DtcSelectionFragment.this.showError();
                    }
                }

                @Override
                public void showError(Call apiCallback, Response apiResponse, int errorCode, String reason, Throwable exception) {
                    super.showError(apiCallback, apiResponse, errorCode, reason, exception);
                    DtcSelectionFragment.this.createRequest("DTC Upload", "error");
                    DtcSelectionFragment.this.showError();
                }
            });


        } catch (OutOfMemoryError | Exception e) {
            DtcSelectionFragment.this.createRequest("DTC Upload", "error");
            DtcSelectionFragment.this.showError();
        }
    }

    //Continue button clicked
    private void onContinueClicked(View view) {
        // Reports the step complete with continueUserJourney true, without any file having been
        // loaded.
        stepCallback.onSuccess(true);
    }

    //Click the upload button
    private void onSelectFileClicked(View view) {
        openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        filePickerLauncher.launch(intent);
    }

    private void bindButtons(View rootView) {
        continueButton = rootView.findViewById(ViewIds.continueButton);
        selectFileButton = rootView.findViewById(ViewIds.selectFileButton);

        continueButton.setOnClickListener(this::onContinueClicked);
        selectFileButton.setOnClickListener(this::onSelectFileClicked);
    }

    @Override
    public boolean requiresSession() {
        // false hides the up arrow on this first page.
        return false;
    }

    @Override
    void setLoading(boolean loading) {
        // Disables both buttons while decoding, so neither a second pick nor continue can start
        // mid-request.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            continueButton.setClickable(false);
            continueButton.setEnabled(false);
            selectFileButton.setClickable(false);
            selectFileButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            continueButton.setClickable(true);
            continueButton.setEnabled(true);
            selectFileButton.setClickable(true);
            selectFileButton.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View dtcSelectionView = inflater.inflate(LayoutIds.fragmentDtcSelection, container, false);
        bindButtons(dtcSelectionView);
        progressBar = dtcSelectionView.findViewById(ViewIds.dtcSelectionProgress);

        getHostActivity().getResourceManager().styleViewTree((ViewGroup) dtcSelectionView);
        createRequest("DTC/MRTD Selection", "enter");
        return dtcSelectionView;
    }
}
