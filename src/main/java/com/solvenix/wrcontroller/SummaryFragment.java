/*
 * Shows the end-of-journey summary and submits it. onCreateView picks a layout from the
 * SummaryTemplate setting: 1 shows a status icon per configured catalog step, 2 shows personal and
 * document fields, 0 submits at once, and any other value returns no view. submitJourney sends the
 * session id to SummaryService. On success it builds a result Intent and then opens the STO
 * fragment, shows the hand-back page, or finishes the activity with RESULT_OK. setWaitState
 * toggles the progress bar and submit button inside whichever root view it is given.
 */
package com.solvenix.wrcontroller;

import retrofit2.Call;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.SummaryService;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.SummaryData;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;
import com.solvenix.wrsto.WRSTO;

import app.ui2.BaseFragment;
import app.ui2.DialogHelper;

/**
 * This class shows the summary of the verification journey
 * and submits the journey.
 *
 */

public class SummaryFragment extends AppFragmentBase {


    /*
    Static/Private methods
     */
    static SummaryFragment newInstance(int page) {
        // The page index is stored under the "page" argument key, matching
        // QRScanFragment.newInstance.
        SummaryFragment fragment = new SummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The cancel button is wired only when DisplaySummaryCancel is true and is hidden otherwise.
     * The submit listener passes the root view, not the clicked button, because submitJourney and
     * setWaitState look up the progress bar and submit button from that root.
     */
    private void setupButtons(View view) {
        Button submitButton = (Button) view.findViewById(R.id.summary_submit_button);
        Button cancelButton = (Button) view.findViewById(R.id.summary_cancel_button);
        //hide summary cancel button if it is not enable
        if(getMainActivity().getState().deviceInfo.DisplaySummaryCancel)
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        else {
            cancelButton.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener(v -> onSubmitClicked(view, v));
    }

    /**
     * Each summary string is written only when non-null and not whitespace, so blank values keep
     * the layout's default text. The document section stays hidden unless at least one passport
     * value is non-blank.
     */
    private void bindSummaryFields(View v) {
        setupButtons(v);
        SummaryData summaryData = getMainActivity().getState().journeyState.summary;
        String fullName = summaryData.fullName;
        String firstName = summaryData.firstName;
        String middleName = summaryData.middleName;
        String surname = summaryData.surname;
        String country = summaryData.country;
        String nationality = summaryData.nationality;
        String submitTime = summaryData.submitTime;
        String dob = summaryData.dob;

        if(fullName != null && !fullName.trim().isEmpty())
        {
            TextView fullNameField = (TextView) v.findViewById(R.id.summary_full_name);
            fullNameField.setText(fullName);
        }
        if(firstName != null && !firstName.trim().isEmpty())
        {
            TextView firstNameField = (TextView) v.findViewById(R.id.summary_first_name);
            firstNameField.setText(firstName);
        }
        if(middleName != null && !middleName.trim().isEmpty())
        {
            TextView middleNameField = (TextView) v.findViewById(R.id.summary_middle_name);
            middleNameField.setText(middleName);
        }
        if(surname != null && !surname.trim().isEmpty())
        {
            TextView surnameField = (TextView) v.findViewById(R.id.summary_surname);
            surnameField.setText(surname);
        }
        if(country != null && !country.trim().isEmpty())
        {
            TextView countryField = (TextView) v.findViewById(R.id.summary_country);
            countryField.setText(country);
        }
        if(nationality != null && !nationality.trim().isEmpty())
        {
            TextView nationalityField = (TextView) v.findViewById(R.id.summary_nationality);
            nationalityField.setText(nationality);
        }
        if( submitTime!= null && !submitTime.trim().isEmpty())
        {
            TextView submittedTimeField = (TextView) v.findViewById(R.id.summary_submit_time);
            submittedTimeField.setText(submitTime);
        }
        if(dob != null && !dob.trim().isEmpty())
        {
            TextView dobAndCountryField = (TextView) v.findViewById(R.id.summary_dob);
            dobAndCountryField.setText(dob);
        }

        // These three passport values decide whether the document separator, heading and table are
        // shown. Each value also controls its own row.
        String dateOfBirth = getMainActivity().getState().journeyState.passportData.dateOfBirth;
        String natioanlity = getMainActivity().getState().journeyState.passportData.nationality;
        String documentNumber = getMainActivity().getState().journeyState.passportData.documentNumber;
        // Any one non-blank value reveals the section. A row is made visible only for its own
        // non-blank value, while all three text fields are still written.
        if (!TextFormatUtil.isBlank(dateOfBirth)|| !TextFormatUtil.isBlank(natioanlity)
                || !TextFormatUtil.isBlank(documentNumber)) {

            View dsSeparator = (View) v.findViewById(R.id.summary_document_separator);
            TextView dsHeadingField = (TextView) v.findViewById(R.id.summary_document_heading);
            TableLayout dsTable = (TableLayout) v.findViewById(R.id.summary_document_table);

            //set visible
            dsSeparator.setVisibility(View.VISIBLE);
            dsHeadingField.setVisibility(View.VISIBLE);
            dsTable.setVisibility(View.VISIBLE);

            TextView dsDobField = (TextView) v.findViewById(R.id.summary_document_dob);
            TextView dsNationalityField = (TextView) v.findViewById(R.id.summary_document_nationality);
            TextView dsDocumentNumberField = (TextView) v.findViewById(R.id.summary_document_number);

            if(!TextFormatUtil.isBlank(dateOfBirth)) {
                TableRow dsDobRow = (TableRow) v.findViewById(R.id.summary_document_dob_row);
                dsDobRow.setVisibility(View.VISIBLE);
            }
            if(!TextFormatUtil.isBlank(natioanlity)) {
                TableRow dsNationalityRow = (TableRow) v.findViewById(R.id.summary_document_nationality_row);
                dsNationalityRow.setVisibility(View.VISIBLE);
            }
            if(!TextFormatUtil.isBlank(documentNumber)) {
                TableRow dsDocumentNumberRow = (TableRow) v.findViewById(R.id.summary_document_number_row);
                dsDocumentNumberRow.setVisibility(View.VISIBLE);
            }

            if(dateOfBirth != null && !dateOfBirth.trim().isEmpty())
                dsDobField.setText(dateOfBirth);
            else
                dsDobField.setText(middleName);

            if(natioanlity != null && !natioanlity.trim().isEmpty())
                dsNationalityField.setText(natioanlity);
            else
                dsNationalityField.setText(surname);

            // The document number and the summary country are joined with no separator. For
            // example, "X123" and "GBR" show as "X123GBR". An empty number uses
            // defaultDocumentNumber in the same way.
            if(documentNumber != null && !documentNumber.isEmpty())
                dsDocumentNumberField.setText(documentNumber + (getMainActivity().getState().journeyState.summary.country));
            else
                dsDocumentNumberField.setText(getMainActivity().getState().journeyState.defaultDocumentNumber + getMainActivity().getState().journeyState.summary.country);

        }
    }


    /**
     * Walks the configured ContextCatalogSteps in order. It shows the row for each recognized
     * StepName and sets a completed or incomplete icon by resource key. Unrecognized names are
     * skipped, and a repeated name just redoes the same row. A null StepName would make the String
     * switch throw NullPointerException.
     */
    private void bindStepStatuses(View v) {
        setupButtons(v);
        //fill the personal details
        String fullName = getMainActivity().getState().journeyState.summary.fullName;
        TextView fullNameField = (TextView) v.findViewById(R.id.summary_full_name);
        // The summary full name is set first. The Idd case below can overwrite it later in the
        // loop.
        if (!TextFormatUtil.isBlank(fullName))
            fullNameField.setText(fullName);
        for (int index = 0; index < getMainActivity().getState().config.ContextCatalogSteps.size(); index++) {


            String stepName = getMainActivity().getState().config.ContextCatalogSteps.get(index).StepName;
            switch (stepName) {
                case "Info":
                    //setting row visible
                    TableRow infoRow = (TableRow) v.findViewById(R.id.summary_info_row);
                    ImageView infoText = (ImageView) v.findViewById(R.id.summary_info_status);
                    //setvisible
                    infoRow.setVisibility(View.VISIBLE);

                    // The Info row reflects proofRecord.completed.
                    boolean isInfoStepCompleted = getMainActivity().getState().journeyState.proofRecord.completed;
                    if (isInfoStepCompleted) {
                        getMainActivity().getResourceManager().setImageByKey(infoText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Info step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(infoText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                // When idRecord is not completed, the notice row is shown and the name field
                // switches to iddFullName. idRecord is the same record the Mrz case uses for its
                // icon.
                case "Idd":
                    if (!getMainActivity().getState().journeyState.idRecord.completed) {
                        TableRow noticeRow = (TableRow) v.findViewById(R.id.summary_notice_row);
                        noticeRow.setVisibility(View.VISIBLE);
                        fullNameField.setText(getMainActivity().getState().journeyState.iddFullName);
                    }
                    TableRow iddRow = (TableRow) v.findViewById(R.id.summary_idd_row);
                    ImageView iddText = (ImageView) v.findViewById(R.id.summary_idd_status);

                    iddRow.setVisibility(View.VISIBLE);

                    // The Idd icon shows completed only when the IDD data was both entered and
                    // confirmed.
                    boolean isIddCaptured = getMainActivity().getState().journeyState.iddDataEntered && getMainActivity().getState().journeyState.iddConfirmed;
                    if (isIddCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(iddText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "IDD step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(iddText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                case "Doc":
                    TableRow docRow = (TableRow) v.findViewById(R.id.summary_doc_row);
                    ImageView docText = (ImageView) v.findViewById(R.id.summary_doc_status);

                    docRow.setVisibility(View.VISIBLE);

                    boolean isDocCaptured = getMainActivity().getState().journeyState.documentRecord.completed;
                    if (isDocCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(docText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Doc step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(docText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                case "Fpt":
                    TableRow fptRow = (TableRow) v.findViewById(R.id.summary_fpt_row);
                    ImageView fptText = (ImageView) v.findViewById(R.id.summary_fpt_status);

                    fptRow.setVisibility(View.VISIBLE);

                    // The Fpt step is read from deviceRecord, not a record named after the step.
                    boolean isFptCaptured = getMainActivity().getState().journeyState.deviceRecord.completed;
                    if (isFptCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(fptText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Fpt step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(fptText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                case "Slf":
                    TableRow slfRow = (TableRow) v.findViewById(R.id.summary_slf_row);
                    ImageView slfText = (ImageView) v.findViewById(R.id.summary_slf_status);

                    slfRow.setVisibility(View.VISIBLE);


                    // The Slf step is read from auditRecord.
                    boolean isSlfCaptured = getMainActivity().getState().journeyState.auditRecord.completed;
                    if (isSlfCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(slfText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Slf step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(slfText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                // Both NFC step names share one row and nfcRecord.completed.
                case "Nfc":
                case "Nfc2":
                    TableRow nfcRow = (TableRow) v.findViewById(R.id.summary_nfc_row);
                    ImageView nfcText = (ImageView) v.findViewById(R.id.summary_nfc_status);

                    nfcRow.setVisibility(View.VISIBLE);

                    boolean isNfcCaptured = getMainActivity().getState().journeyState.nfcRecord.completed;
                    if (isNfcCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(nfcText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "NFC step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(nfcText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                case "Liv1":
                    TableRow livRow = (TableRow) v.findViewById(R.id.summary_liv_row);
                    ImageView livText = (ImageView) v.findViewById(R.id.summary_liv_status);

                    livRow.setVisibility(View.VISIBLE);

                    boolean isLivenessCaptured = getMainActivity().getState().journeyState.livenessRecord.completed;
                    if (isLivenessCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(livText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Liv step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(livText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;

                case "Mrz":
                    TableRow mrzRow = (TableRow) v.findViewById(R.id.summary_mrz_row);
                    ImageView mrzText = (ImageView) v.findViewById(R.id.summary_mrz_status);

                    mrzRow.setVisibility(View.VISIBLE);

                    boolean isMrzCaptured = getMainActivity().getState().journeyState.idRecord.completed;

                    if (isMrzCaptured) {
                        getMainActivity().getResourceManager().setImageByKey(mrzText, getMainActivity().getString(R.string.icon_step_completed));
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "MRZ step completed");
                    } else {
                        getMainActivity().getResourceManager().setImageByKey(mrzText, getMainActivity().getString(R.string.icon_step_incomplete));
                    }

                    break;
            }

        }
    }

    /**
     * The wait state is set before the request, so the submit button is disabled while it runs.
     * The session id is converted with String.valueOf; for example, 42 becomes "42". Every outcome
     * handler clears the wait state on the same root view.
     */
    private void submitJourney(View v) {
        setWaitState(v, true);

        String transactionId = String.valueOf(getMainActivity().getState().journeyState.sessionId);

        SummaryService.SummaryClient summaryClient = new SummaryService.SummaryClient(getMainActivity(), getMainActivity().getState());
        summaryClient.SubmitAsync(transactionId, new RestErrorHandler(getMainActivity()) {
            // Shows the hand back page or finishes with the STO alias added to the result.
            private void finishJourney(Intent data) {
                if (getMainActivity().getState().deviceInfo.DisplayHandBackPage) {
                    getMainActivity().navigateToPosition(10);
                } else {
                    data.putExtra("STO_ALIAS", getMainActivity().getTravellerId());
                    logger.println(android.util.Log.DEBUG, "SummaryFragment", "Finishing with result: -1");
                    getMainActivity().setResult(Activity.RESULT_OK, data);
                    getMainActivity().finishAndRemoveTask();
                }
            }

            @Override
            public void onSuccess(Call showErrorDialogCallback, Response response) {
                super.onSuccess(showErrorDialogCallback, response);

                logger.debug("SummaryFragment", "onClick: Replacing SummaryFragment with FinishFragment");

                setWaitState(v, false);

                // Built once before branching, so the STO callback and the direct-finish path
                // return the same extras. The lambda can capture it because it is never
                // reassigned.
                Intent data = new Intent();

                data.putExtra("idvid", getMainActivity().getTravellerId());

                // MRZ_DATA is added only when the SendDataEndOfJourney flag is set.
                if (getMainActivity().getIdvHelper().getBoolean("SendDataEndOfJourney"))
                    data.putExtra("MRZ_DATA", buildDocumentJson());


                // With CreateSTO, finishing is deferred: the STO fragment calls back into
                // finishJourney when it completes.
                if (getMainActivity().getIdvHelper().getBoolean("CreateSTO")) {
                    BaseFragment newFragment = WRSTO.createWRSTOFragment(getMainActivity(), getMainActivity().getState(), () -> {
                        finishJourney(data);
                    });
                    getMainActivity().navigateTo(newFragment);
                } else {
                    // Same outcome as finishJourney, except that no STO_ALIAS extra is added.
                    if (getMainActivity().getState().deviceInfo.DisplayHandBackPage) {
                        getMainActivity().navigateToPosition(10);
                    } else {
                        logger.println(android.util.Log.DEBUG, "SummaryFragment", "Finishing with result: -1");
                        getMainActivity().setResult(Activity.RESULT_OK, data);
                        getMainActivity().finishAndRemoveTask();

                    }
                }


            }

            @Override
            public void onData(Call showErrorDialogCallback, ErrorResponse errorResponse) {
                super.onData(showErrorDialogCallback, errorResponse);

                // Phone numbers in the localized error message are made into links before the
                // dialog shows. The wait state is then cleared so the user can retry.
                String title = getMainActivity().getLocalizedString(R.string.submit_error_title);
                Spannable message = TextFormatUtil.linkifyPhoneNumbers((getMainActivity().getLocalizedString(R.string.submit_error_message)), activity);

                DialogHelper.showDialog(getMainActivity(), getMainActivity().getLocalizedString(R.string.dialog_header),"",  title, message, null, null);

                setWaitState(v, false);
            }

            @Override
            public void reportError(Call callback, int resourceId, String defaultMessage, Throwable throwable) {
                // Cleared before the base handler runs its own error reporting.
                setWaitState(v, false);

                super.reportError(callback, resourceId, defaultMessage, throwable);
            }


        });
    }

    private void onCancelClicked(View v) {
        // Ends the activity with SUBMIT_CANCELED without contacting the service.
        ActivityResultUtil.finishWithResult(getMainActivity(),WRResult.SUBMIT_CANCELED,"Identity verification journey cancelled");
    }

    private void onSubmitClicked(View view, View v) {
        submitJourney(view);
    }

    private void setWaitState(View view, Boolean state) {
        // The views are looked up on each call within the given root. submit is null-checked but
        // the progress bar is not, so every layout passed here must contain summary_progress.
        Button submit = view.findViewById(R.id.summary_submit_button);
        ProgressBar progressBar = view.findViewById(R.id.summary_progress);

        logger.debug("SummaryFragment", "setWaitState: Wait state set to " + state);

        if (state) {
            progressBar.setVisibility(View.VISIBLE);
            if (submit != null)
                submit.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            if (submit != null)
                submit.setEnabled(true);
        }
    }

    /*
    Overrides
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        logger.debug("SummaryFragment", "onCreateView");


        // The integer selects the summary layout and binding. It is read through the IDV helper on
        // each view creation.
        int summaryTemplate = getMainActivity().getIdvHelper().getInteger("SummaryTemplate");

        View v;

        switch (summaryTemplate) {
            case 1:
                v = inflater.inflate(R.layout.fragment_summary_steps,
                        group, false);

                // Starts in the idle state, with progress hidden and submit enabled, before the
                // step statuses are bound.
                setWaitState(v, Boolean.FALSE);
                bindStepStatuses(v);
                getMainActivity().getResourceManager().styleViewTree((ViewGroup) v);
                return v;


            case 2:
                v = inflater.inflate(R.layout.fragment_summary_full,
                        group, false);

                // Template 2 binds the detailed fields instead of step statuses, and styles the
                // tree the same way.
                setWaitState(v, Boolean.FALSE);
                bindSummaryFields(v);
                getMainActivity().getResourceManager().styleViewTree((ViewGroup) v);
                return v;


            case 0:
                v = inflater.inflate(R.layout.fragment_summary_submit,
                        group, false);

                // Template 0 submits as soon as the view is created, with no button wiring or
                // styling. Its layout therefore needs summary_progress for setWaitState.
                submitJourney(v);

                return v;


            default:

                // Any other template value yields no view for this fragment.
                return null;
        }
    }

}
