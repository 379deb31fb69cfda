/*
 * Shows the name and birth date taken from the scanned document, and lets the user confirm them,
 * correct the names and choose one of two year prefixes for the birth date. onCreateView binds the
 * views. populateFields then uses the device's NameCorrection setting and the journey's
 * isSubmitted and isComplete flags to decide which sections appear, and it fills both date
 * options. Submitting validates any open name fields and asks for confirmation in a dialog. Only
 * on Yes does it send the document number, the names and the chosen prefix through MrzApi. A
 * successful reply writes overrides into the shared journey state and returns control through
 * resultCallback; an error reply shows a dialog or, for one code, ends the activity.
 */
package app.idcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.PassportDetails;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;
import app.ui2.DialogHelper;

/*
ConfirmNameDobFragment - Lets the user confirm or correct the name and date of birth.
*/
public class ConfirmNameDobFragment extends MrzScanFragment {

    private TextView headerText;
    private TextView surnameText;
    private TextView editLink;
    private TextView cancelLink;
    private TextView givenNameText;
    private EditText lastNameEdit;
    private Button submitButton;
    private TextInputLayout lastNameLayout;
    private EditText firstNameEdit;
    private ProgressBar progressBar;
    private TextInputLayout firstNameLayout;
    private View editSection;
    private View dateOptionsSection;
    private View altSection;
    private RadioButton currentYearRadio;
    private RadioButton previousYearRadio;

    public ConfirmNameDobFragment() {  // Required by Android
    }


    /**
     * Only this constructor sets appState and resultCallback; submitUpdate and its reply handlers
     * rely on both.
     */
    ConfirmNameDobFragment(IdvSession appState, MrzScanner.MrzCallback resultCallback) {
        this.appState = appState;
        this.resultCallback = resultCallback;
    }


    /**
     * The "page" argument is read by the base fragment machinery, not by this class.
     */
    public static ConfirmNameDobFragment newInstance(IdvSession appState, MrzScanner.MrzCallback resultCallback) {
        ConfirmNameDobFragment fragment = new ConfirmNameDobFragment(appState, resultCallback);
        Bundle args = new Bundle();
        args.putInt("page", 111);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Must run before populateFields and the listener setup, because both use these fields without
     * null checks.
     */
    private void bindViews(View root) {
        headerText = root.findViewById(ViewIds.header_text);
        givenNameText = root.findViewById(ViewIds.given_name_text);
        surnameText = root.findViewById(ViewIds.surname_text);
        editLink = root.findViewById(ViewIds.edit_link);
        cancelLink = root.findViewById(ViewIds.cancel_link);
        firstNameLayout = root.findViewById(ViewIds.first_name_layout);
        lastNameLayout = root.findViewById(ViewIds.last_name_layout);
        firstNameEdit = root.findViewById(ViewIds.first_name_edit);
        lastNameEdit = root.findViewById(ViewIds.last_name_edit);
        submitButton = root.findViewById(ViewIds.submit_button);
        progressBar = root.findViewById(ViewIds.progress_bar);
        editSection = root.findViewById(ViewIds.edit_section);
        dateOptionsSection = root.findViewById(ViewIds.date_options_section);
        altSection = root.findViewById(ViewIds.alt_section);
        currentYearRadio = root.findViewById(ViewIds.current_year_radio);
        previousYearRadio = root.findViewById(ViewIds.previous_year_radio);
    }


    /**
     * Colors the whole message with the color resolved from AppConstants.defaultResId. An empty
     * message gives a zero-length span, and the text stays empty.
     */
    private SpannableStringBuilder buildErrorText(String errorText) {
        int errorColor = ContextCompat.getColor(getHostActivity(), AppConstants.defaultResId);

        ForegroundColorSpan textColor = new ForegroundColorSpan(errorColor);
        SpannableStringBuilder spannableMessage = new SpannableStringBuilder(errorText);
        spannableMessage.setSpan(textColor, 0, errorText.length(), 0);

        return spannableMessage;
    }


    /**
     * Each NameCorrection case changes only some sections and leaves the rest as the layout
     * inflated them, so the result depends on both the case and the layout defaults. Case 0
     * changes the screen only once submitted: date options only. Case 1 shows date options only
     * when submitted, and opens the editor directly when complete. Case 2 opens the editor without
     * a cancel link when complete, and adds date options when submitted. Any other value, and case
     * 2 when neither flag is set, leaves the layout untouched apart from the hints and texts
     * below.
     */
    private void populateFields() {
        IdvJourneyState state = getHostActivity().getState().journeyState;

        progressBar.setVisibility(View.GONE);
        int nameCorrection = getHostActivity().getState().deviceInfo.NameCorrection;
        firstNameLayout.setHint(getHostActivity().getLocalizedString(StringIds.first_name_hint));
        lastNameLayout.setHint(getHostActivity().getLocalizedString(StringIds.last_name_hint));

        switch (nameCorrection) {
            case 0: {
                if (state.isSubmitted) {
                    headerText.setText(getHostActivity().getLocalizedString(StringIds.confirm_dob_title));
                    dateOptionsSection.setVisibility(View.VISIBLE);
                    editLink.setVisibility(View.GONE);
                    editSection.setVisibility(View.GONE);
                    altSection.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                if (state.isSubmitted) {
                    headerText.setText(getHostActivity().getLocalizedString(StringIds.confirm_name_and_dob_title));
                    dateOptionsSection.setVisibility(View.VISIBLE);
                }
                else {
                    dateOptionsSection.setVisibility(View.GONE);
                }
                if (state.isComplete) {
                    editLink.setVisibility(View.GONE);
                    editSection.setVisibility(View.VISIBLE);
                    cancelLink.setVisibility(View.GONE);
                }
                else {
                    editLink.setVisibility(View.VISIBLE);
                    editSection.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                if (state.isSubmitted) {
                    if (state.isComplete) {
                        headerText.setText(getHostActivity().getLocalizedString(StringIds.confirm_name_and_dob_title));
                        editSection.setVisibility(View.VISIBLE);
                        cancelLink.setVisibility(View.GONE);
                    }
                    else {
                        headerText.setText(getHostActivity().getLocalizedString(StringIds.confirm_dob_title));
                        editSection.setVisibility(View.GONE);
                        altSection.setVisibility(View.GONE);
                    }
                    dateOptionsSection.setVisibility(View.VISIBLE);
                    editLink.setVisibility(View.GONE);
                }
                else {
                    if (state.isComplete) {
                        dateOptionsSection.setVisibility(View.GONE);
                        editLink.setVisibility(View.GONE);
                        editSection.setVisibility(View.VISIBLE);
                        cancelLink.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }

        // The read-only name labels always show the values from the document, even when the user
        // types corrections below them.
        givenNameText.setText(state.passportData.givenNames);
        surnameText.setText(state.passportData.surname);

        // The current option is filled first and is checked, so it is the default choice when the
        // screen opens.
        fillCurrentYearOption();
        fillPreviousYearOption();
    }


    /**
     * matches() needs the whole name to fit NameRegex, not just a part. The pattern is compiled
     * from device settings on each call, so each keystroke recompiles it. A malformed regex throws
     * PatternSyntaxException.
     */
    private boolean isValidName(String name) {
        Pattern regPattern = Pattern.compile(getHostActivity().getState().deviceInfo.NameRegex);
        Matcher matcher = regPattern.matcher(name);
        return matcher.matches();
    }


    // Reset Click
    private void onResetClicked(View view) {
        // Returns to the collapsed state with an edit link. Clearing the text also fires the text
        // watchers, which clear the errors for empty input; the explicit setError calls clear them
        // as well.
        editLink.setVisibility(View.VISIBLE);
        editSection.setVisibility(View.GONE);
        cancelLink.setVisibility(View.GONE);
        firstNameEdit.setText("");
        lastNameEdit.setText("");
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
    }


    private void onConfirmDialogYes(DialogInterface dialog, int which) {
        // Confirmed Name/Date
        submitUpdate();
    }


    private void onConfirmDialogNo(DialogInterface dialog, int which) {
        // Cancelled, so re-enable submit button
        submitButton.setEnabled(true);
    }


    // Submit click
    private void onSubmitClicked(View view) {
        // Disabling first blocks a second tap while the dialog is open. Every path that does not
        // send the request turns the button back on: a validation failure or the dialog's No.
        submitButton.setEnabled(false);
        if (!validateInputs()) {
            submitButton.setEnabled(true);
            return;
        }

        IdvJourneyState state = getHostActivity().getState().journeyState;
        // A name change is counted as offered when the editor is open or can be opened. For
        // example, with the edit link visible and the date options hidden, only the name message
        // is shown.
        boolean changeEntities = (editSection.getVisibility() == View.VISIBLE || editLink.getVisibility() == View.VISIBLE);
        boolean changeDob = dateOptionsSection.getVisibility() == View.VISIBLE;

        String nameMessage = getHostActivity().getLocalizedString(StringIds.confirm_name_message);
        String dobMessage = getHostActivity().getLocalizedString(StringIds.confirm_dob_message);
        String nameAndDobMessage = getHostActivity().getLocalizedString(StringIds.confirm_name_and_dob_message);
        String message = changeEntities && changeDob ? nameAndDobMessage :
                changeEntities ? nameMessage : dobMessage;

        DialogHelper.showSimpleDialog(getHostActivity(),
                getHostActivity().getLocalizedString(StringIds.confirm_dialog_title),
                getHostActivity().getLocalizedString(StringIds.confirm_dialog_heading),
                message,
                (dialog, which) -> onConfirmDialogYes(dialog, which),
                (dialog, which) -> onConfirmDialogNo(dialog, which));
    }


    // Edit Click
    private void onEditClicked(View view) {
        editLink.setVisibility(View.GONE);
        editSection.setVisibility(View.VISIBLE);
        cancelLink.setVisibility(View.VISIBLE);
    }


    /**
     * The names are read from the edit fields even when the editor is hidden; in that case they
     * hold whatever was typed, which is an empty string if nothing was.
     */
    private void submitUpdate() {
        MrzApi.MrzService service = new MrzApi.MrzService(getHostActivity(), appState);

        PassportDetails docInfo = appState.journeyState.passportData;

        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        final String docType;

        // The radio labels start with the year prefix (see fillCurrentYearOption), so their first
        // two characters are the chosen prefix. If stepName is "19", the labels are "1985-03-12"
        // and "1885-03-12", giving "19" or "18". A label shorter than two characters makes
        // substring throw StringIndexOutOfBoundsException.
        if (previousYearRadio.isChecked()) {
            docType = previousYearRadio.getText().toString().substring(0, 2);
        }
        else {
            docType = currentYearRadio.getText().toString().substring(0, 2);
        }

        // The busy state is set before the call and cleared in each handler below, except on error
        // code -7, which leaves the activity instead.
        updateScanUi(getView(), true);
        service.UpdateMrzAsync(
                docInfo.documentNumber,
                lastName, firstName,
                docType,
                appState.journeyState.captureFront,
                new RestErrorHandler(getHostActivity()) {
                    // Runs for a good reply. The names are stored as overrides of the document
                    // values, and resultCallback ends this step.
                    @Override
                    public void onSuccess(Call call, Response response) {
                        updateScanUi(getView(), false);
                        logger.debug("ConfirmNameDobFragment", "onResponse - UpdateMrzAsync");

                        // good response
                        final MrzApi.UpdateResponse updateResponse = (MrzApi.UpdateResponse)response.body();

                        // Copies three response flags into the shared journey state, which later
                        // steps read.
                        IdvJourneyState state = appState.journeyState;
                        state.mobileVerified = updateResponse.MobileVerified;
                        state.isRetry = updateResponse.CheckLivenessForThisAge;
                        state.hasMiddleName = updateResponse.IsNewUAN;
                        state.givenNamesOverride = firstName;
                        state.surnameOverride = lastName;
                        // An override is stored only when the user picked the prefix other than
                        // stepName. Keeping the default prefix stores an empty string.
                        if (!docType.equals(state.stepName)) {
                            appState.journeyState.birthCenturyOverride = docType;
                        }
                        else {
                            appState.journeyState.birthCenturyOverride = "";
                        }

                        // Marks the ID record as completed before control passes back, so the next
                        // step sees it as done.
                        state.idRecord.completed = true;

                        resultCallback.onScanComplete(false);
                    }

                    // Only the first entry in Errors decides the outcome; an empty list would make
                    // get(0) throw IndexOutOfBoundsException.
                    @Override
                    public void onData(Call call, ErrorResponse e) {
                        logger.debug("ConfirmNameDobFragment", "on422Response UpdateMrzAsync");
                        String message = "";
                        Spannable errorLink = new SpannableString("");

                        ErrorResponse errorResponse = e;
                        // bad response
                        if (errorResponse.Errors.get(0).Code == -1) {
                            message = getHostActivity().getLocalizedString(StringIds.first_name_required);
                        }
                        else if (errorResponse.Errors.get(0).Code == -2) {
                            message = getHostActivity().getLocalizedString(StringIds.last_name_required);
                        }
                        else if (errorResponse.Errors.get(0).Code == -3) {
                            message = getHostActivity().getLocalizedString(StringIds.mrz_update_rejected);
                        }
                        else if (errorResponse.Errors.get(0).Code == -7) {
                            // Under-age is final: the activity ends with UNDER_AGE, no dialog is
                            // shown and the busy state is not cleared.
                            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.UNDER_AGE, "Age does not meet criteria for IDV");
                            return;
                        }
                        else {
                            // Any unlisted code gets the generic message plus the support contact
                            // text, with its phone numbers made clickable.
                            message = getHostActivity().getLocalizedString(StringIds.generic_error_message);
                            errorLink = TextFormatUtil.linkifyPhoneNumbers(getHostActivity().getLocalizedString(StringIds.support_contact_text), activity);
                        }

                        DialogHelper.showDialog(activity, getHostActivity().getLocalizedString(StringIds.alert_title), "", message, errorLink, null, null);
                        updateScanUi(getView(), false);
                    }

                    // The busy state is cleared before the base handler reports the failure, so
                    // the user can retry once it has been shown.
                    @Override
                    public void reportError(Call call, int code, String message, Throwable error) {
                        updateScanUi(getView(), false);

                        super.reportError(call, code, message, error);
                        logger.debug("ConfirmNameDobFragment", "onFailure UpdateMrzAsync");
                    }
                });
    }


    /**
     * A six-character birth date is split as two-digit groups with dashes after the prefix:
     * "850312" with stepName "19" becomes "1985-03-12". An eight-character date that contains a
     * dash, such as "85-03-12", just gets the prefix. Any other length is shown as it is, without
     * a prefix.
     */
    private void fillCurrentYearOption() {
        IdvJourneyState state = getHostActivity().getState().journeyState;
        PassportDetails info = state.passportData;

        StringBuilder sb = new StringBuilder();

        if (6 == info.dateOfBirth.length()) {
            sb.append(state.stepName);
            sb.append(info.dateOfBirth.substring(0, 2)).append("-");
            sb.append(info.dateOfBirth.substring(2, 4)).append("-");
            sb.append(info.dateOfBirth.substring(4));
            currentYearRadio.setText(sb.toString());
        }
        else if (8 == info.dateOfBirth.length() && info.dateOfBirth.contains("-")) {
            sb.append(state.stepName);
            sb.append(info.dateOfBirth);
            currentYearRadio.setText(sb.toString());
        }
        else {
            currentYearRadio.setText(info.dateOfBirth);
        }
        // Checked after the text is set, even in the unprefixed case, so one option is always
        // selected.
        currentYearRadio.setChecked(true);
    }


    /**
     * Same formatting as fillCurrentYearOption but with stepName minus one as the prefix. For
     * example, "20" gives "19" and the label "1985-03-12".
     */
    private void fillPreviousYearOption() {
        IdvJourneyState state = getHostActivity().getState().journeyState;
        PassportDetails info = state.passportData;
        StringBuilder sb = new StringBuilder();

        // stepName must be a decimal integer here, or parseInt throws NumberFormatException and
        // view creation fails.
        int year = Integer.parseInt(state.stepName);

        if (6 == info.dateOfBirth.length()) {
            sb.append(year - 1);
            sb.append(info.dateOfBirth.substring(0, 2)).append("-");
            sb.append(info.dateOfBirth.substring(2, 4)).append("-");
            sb.append(info.dateOfBirth.substring(4));
            previousYearRadio.setText(sb.toString());
        }
        else if (8 == info.dateOfBirth.length() && info.dateOfBirth.contains("-")) {
            sb.append(year - 1);
            sb.append(info.dateOfBirth);
            previousYearRadio.setText(sb.toString());
        }
        else {
            previousYearRadio.setText(info.dateOfBirth);
        }
    }


    private void bindResetClick() {
        cancelLink.setOnClickListener(view -> onResetClicked(view));
    }

    /**
     * Wires the edit, cancel and submit clicks. This must run after bindViews, because each bind
     * call uses a view field.
     */
    private void setupListeners() {
        bindEditClick();
        bindResetClick();
        bindSubmitClick();
    }


    private void bindSubmitClick() {
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }


    private void bindEditClick() {
        editLink.setOnClickListener(view -> onEditClicked(view));
    }


    /**
     * Validates live as the user types, but an empty field clears its error, so "required" errors
     * appear only from validateInputs on submit.
     */
    private void addTextWatchers() {
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (firstNameEdit.getText() != null && !firstNameEdit.getText().toString().isEmpty() &&
                        !isValidName(firstNameEdit.getText().toString())) {
                    String errorMessage = getHostActivity().getLocalizedString(StringIds.first_name_invalid);
                    firstNameLayout.setError(buildErrorText(errorMessage));
                }
                else {
                    firstNameLayout.setError(null);
                }
            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (lastNameEdit.getText() != null && !lastNameEdit.getText().toString().isEmpty() &&
                        !isValidName(lastNameEdit.getText().toString())) {
                    String errorMessage = getHostActivity().getLocalizedString(StringIds.last_name_invalid);
                    lastNameLayout.setError(buildErrorText(errorMessage));
                }
                else {
                    lastNameLayout.setError(null);
                }
            }
        });
    }


    /**
     * Returns true without checks when the editor is hidden. Both fields are always checked, so
     * both errors can show at once rather than stopping at the first.
     */
    private boolean validateInputs() {
        boolean firstNameIsValid = true, lastNameIsValid = true;
        if (editSection.getVisibility() == View.VISIBLE) {
            // Only validate the fields if editing is enabled.
            String firstName = firstNameEdit.getText().toString();
            if (firstName.isEmpty()) {
                // Field is empty
                String errorMessage = getHostActivity().getLocalizedString(StringIds.first_name_required);
                firstNameLayout.setError(buildErrorText(errorMessage));
                firstNameIsValid = false;
            }
            else if (!isValidName(firstName)) {
                // Field is invalid
                String errorMessage = getHostActivity().getLocalizedString(StringIds.first_name_invalid);
                firstNameLayout.setError(buildErrorText(errorMessage));
                firstNameIsValid = false;
            }
            else {
                firstNameLayout.setError(null);
            }

            String lastName = lastNameEdit.getText().toString();
            if (lastName.isEmpty()) {
                // Field is empty
                String errorMessage = getHostActivity().getLocalizedString(StringIds.last_name_required);
                lastNameLayout.setError(buildErrorText(errorMessage));
                lastNameIsValid = false;
            }
            else if (!isValidName(lastName)) {
                // Field is invalid
                String errorMessage = getHostActivity().getLocalizedString(StringIds.last_name_invalid);
                lastNameLayout.setError(buildErrorText(errorMessage));
                lastNameIsValid = false;
            }
            else {
                lastNameLayout.setError(null);
            }
        }

        return firstNameIsValid && lastNameIsValid;
    }


    /**
     * Keeps the submit button disabled while the request runs, so the update cannot be sent twice.
     */
    @Override
    void updateScanUi(View view, Boolean isBusy) {

        if (isBusy) {
            submitButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            submitButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragment_confirm_name_dob, container, false);

        bindViews(view);
        populateFields();
        setupListeners();
        addTextWatchers();

        // Styling runs after populateFields, so it applies to the texts and visibility already
        // set.
        getHostActivity().getResourceManager().styleViewTree((ViewGroup)view);

        return(view);
    }

}
