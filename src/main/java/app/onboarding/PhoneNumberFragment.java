/*
 * Last onboarding step (page 702): the user picks a country code and types a phone number, which
 * is checked locally and submitted through PhoneApi. setupViews links the text field to the
 * CountryCodePicker and wires the button to onNextClick, which validates and calls
 * submitPhoneNumber. On success, the stored email and the phone number are saved together, the
 * session's proof record is marked completed, and finishListener.onFinished ends the flow.
 * requiresSession returns false, which hides the action bar's up button both here and in
 * navigateTo.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.PhoneApi;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.WRResult;

import app.logging.TelemetryInfoQueue;
import retrofit2.Call;
import retrofit2.Response;

public class PhoneNumberFragment extends WRInfoFragment {

    /**
     * Framework re-creation constructor; newInstance is the path that sets session and
     * finishListener.
     */
    public PhoneNumberFragment() {

    }

    private PhoneNumberFragment(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        this.session = session;
        this.finishListener = finishListener;
    }

    /**
     * Stores page 702 in the arguments, matching the Contact Information Phone Number title in
     * PageTitles.
     */
    static PhoneNumberFragment newInstance(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        Logger2.getInstance().debug("PhoneNumberFragment", "create called");
        PhoneNumberFragment fragment = new PhoneNumberFragment(session, finishListener);
        Bundle args = new Bundle();
        args.putInt("page", 702);
        fragment.setArguments(args);
        return (PhoneNumberFragment) fragment;
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    // Digits of the number plus the country code length must be between 11 and 50
    private boolean isValidPhoneNumber(String phoneNumber, String ccCode) {
        // Counts only digits, so spaces and dashes are ignored, and adds the length of the
        // country-code string. For example, "555-123-4567" (10 digits) with "1" gives 11 and
        // passes, while "555 1234" (7 digits) with "44" gives 9 and fails.
        String target = phoneNumber;
        int countDigits = 0;
        for (int i = 0; i < target.length(); i++) {
            if (Character.isDigit(target.charAt(i))) {
                countDigits++;
            }
        }
        if (countDigits + ccCode.length() < 11 || countDigits + ccCode.length() > 50)
            return false;
        else return true;
    }

    private void onNextClick(View view, EditText phoneField, CountryCodePicker ccp, TextInputLayout phoneFieldLayout, View clickedView) {
        // Disables the button before validating so a second tap can't submit twice; an invalid
        // number shows the error and re-enables the button.
        setWaitState(view, true);

        phoneField.clearFocus();
        String cCode = ccp.getSelectedCountryCode();
        boolean hasError = !isValidPhoneNumber(phoneField.getText().toString(), cCode);
        setLayoutError(hasError, phoneFieldLayout);

        if (!hasError) {
            submitPhoneNumber(view);
        } else {
            setWaitState(view, false);
        }
    }

    private void setLayoutError(boolean showError, TextInputLayout phoneFieldLayout) {
        // The phoneHint string serves as the error message under the field.
        setFieldError(showError, phoneFieldLayout, getHostActivity().getLocalizedString(StringIds.phoneHint), getHostActivity().getResourceManager());
    }

    private void setWaitState(View view, boolean inWaitState) {
        // A null view is treated as a session time-out and finishes the host activity with
        // WRResult.TIMEOUT.
        if (view == null) {
            logger.info("PhoneNumberFragment", "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }

        Button submitPhoneButton = view.findViewById(ViewIds.submitPhoneButton);
        ProgressBar phone_progress = view.findViewById(ViewIds.phoneProgress);

        logger.info("PhoneNumberFragment", "setWaitState: Wait state set to " + inWaitState);
        if (inWaitState) {
            phone_progress.setVisibility(View.VISIBLE);
            submitPhoneButton.setEnabled(false);
        } else {
            phone_progress.setVisibility(View.GONE);
            submitPhoneButton.setEnabled(true);
        }
    }

    private void setupViews(View view) {
        TextInputLayout phoneFieldLayout = view.findViewById(ViewIds.phoneLayout);
        EditText phoneField = view.findViewById(ViewIds.phoneInput);
        phoneFieldLayout.setHint(getHostActivity().getLocalizedString(StringIds.phoneSubmitLabel));

        CountryCodePicker ccp = view.findViewById(ViewIds.countryCodePicker);
        ccp.setCurrentTextGravity(CountryCodePicker.TextGravity.LEFT);
        // The country is auto-detected from the device locale only, and opening the picker dialog
        // doesn't pop up the keyboard.
        ccp.setCountryAutoDetectionPref(CountryCodePicker.AutoDetectionPref.LOCALE_ONLY);
        ccp.setAutoDetectedCountry(true);
        ccp.setDialogKeyboardAutoPopup(false);

        // Registers phoneField as the picker's carrier-number field, which is where getFullNumber
        // in submitPhoneNumber reads the number from.
        ccp.registerCarrierNumberEditText(phoneField);

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other steps, the error is cleared only once the field is empty or
                // already valid, so it stays visible while an invalid number is being edited.
                if (phoneField.getText().toString().isEmpty() || isValidPhoneNumber(phoneField.getText().toString(), ccp.getSelectedCountryCode())) {
                    setLayoutError(false, phoneFieldLayout);
                }
            }
        });

        Button submitPhoneButton = view.findViewById(ViewIds.submitPhoneButton);
        submitPhoneButton.setOnClickListener((clickedView) -> onNextClick(view, phoneField, ccp, phoneFieldLayout, clickedView));
    }

    private void submitPhoneNumber(View view) {
        CountryCodePicker ccp = view.findViewById(ViewIds.countryCodePicker);
        EditText phoneField = view.findViewById(ViewIds.phoneInput);

        PhoneApi.PhoneClient phoneClient = new PhoneApi.PhoneClient(getHostActivity(), getHostActivity().getState());
        String customerEventId = String.valueOf(getHostActivity().getState().journeyState.sessionId);

        // getFullNumber combines the selected country code with the number typed in the registered
        // field.
        String contact = ccp.getFullNumber();

        // Fall back to joining the country code and the typed text when the picker could not parse the number
        if (contact.equals(ccp.getSelectedCountryCode())) {
            logger.info("PhoneNumberFragment", "Full number is equal to country code, failed to parse number");
            // For example, with code "44" and typed text "7700 900123", contact becomes "447700
            // 900123"; the raw text is appended, spaces included.
            contact = ccp.getSelectedCountryCode() + phoneField.getText().toString();
        }
        // Effectively-final copy so the anonymous handler below can capture it.
        String finalContact = contact;
        phoneClient.SubmitPhoneNumber(customerEventId, contact, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(Call apiCallback, Response apiResponse) {
                super.onSuccess(apiCallback, apiResponse);
                setWaitState(view, false);
                storeValue(getHostActivity().getState().journeyState.contact + finalContact, "INFO", getHostActivity());
                // The proof record is marked completed before onFinished runs, so the listener
                // sees the finished state.
                session.journeyState.proofRecord.completed = true;
                finishListener.onFinished();
                TelemetryInfoQueue.getInstance().addEvent("infoFinished", "").flush(getHostActivity());
            }

            @Override
            public void onData(Call callback, ErrorResponse data) {
                super.onData(callback, data);
                setWaitState(view, false);
                TelemetryInfoQueue.getInstance().addEvent("infoError", "Message: " + data.ErrorHeader).flush(getHostActivity());
            }

            @Override
            public void showError(Call apiCallback, Response apiResponse, int statusCode, String message, Throwable error) {
                // Clears the wait state and records telemetry before the base error handling.
                setWaitState(view, false);
                TelemetryInfoQueue.getInstance().addEvent("infoError", "Message: " + message).flush(getHostActivity());
                super.showError(apiCallback, apiResponse, statusCode, message, error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("PhoneNumberFragment", "onCreateView called");
        View view = inflater.inflate(LayoutIds.phoneNumberLayout, container,
                false);

        createRequest("Submit Phone Number", "enter").flush(getHostActivity());
        setupViews(view);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

        ActionBar actionBar = getHostActivity().getSupportActionBar();
        // The action bar may be absent; when present, the up button follows requiresSession, which
        // is false here.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(requiresSession());
        }

        return view;
    }
}
