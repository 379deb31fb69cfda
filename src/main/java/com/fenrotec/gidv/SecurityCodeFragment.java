/*
 * Collects the verification code sent to the contact chosen earlier, shows that contact in the
 * heading, and submits the code with the session id to the security-code API. A text watcher keeps
 * the submit button enabled and shows the hint error whenever the field becomes empty. That also
 * happens each time the code clears the field after a wrong or short entry. A pass result moves
 * navigation on; a fail result clears the field and shows an invalid-code dialog, while validation
 * and transport errors only clear the field. The view binding exists only between onCreateView and
 * onDestroyView, so any method that touches it must run within that span.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.binding.PinEntryBinding;
import app.fragments.ColorIds;
import app.ui.Dialogs;
import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.models.VerificationCodeText;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.SecurityCodeApi;

import util.ErrorHandler;

public class SecurityCodeFragment extends WRFragmentBase {
    private PinEntryBinding binding;

    /**
     * Clearing the input fires the text watcher, which sets the empty-field error. The next two
     * lines then remove that error again before the keyboard is hidden and navigation moves to
     * page 6.
     */
    private void onNotReceivedPrimaryClick(DialogInterface dialog, int whichButton) {
        clearCodeInput();
        binding.pinLayout.setError(null);
        binding.pinLayout.setErrorEnabled(false);
        hideKeyboard();

        getMainActivity().navigateTo(6);
    }
    /**
     * Stays on this page and resets the field. The error has to be cleared after clearCodeInput
     * because the watcher sets it as soon as the field empties.
     */
    private void onNotReceivedSecondaryClick(DialogInterface dialog, int whichButton) {
        clearCodeInput();
        binding.pinLayout.setError(null);
        binding.pinLayout.setErrorEnabled(false);
    }
    private void onPinInvalidClick(DialogInterface dialog, int which) {
        getMainActivity().navigateTo(6);
    }

    private void enableContinueButton() {
        binding.submitButton.setEnabled(true);
    }

    /**
     * The error is replaced only when the current text differs from the configured error text, so
     * repeated calls while the field stays empty do not rebuild the span. The colour from
     * ColorIds.pageBackground covers the whole message, from 0 to its length.
     */
    private void setErrorState(boolean isError) {
        if (isError) {
            final String hintErrorText = getStringsProvider().getStringByKey(VerificationCodeText.Error.toString());
            CharSequence existingError = binding.pinLayout.getError();

            if (existingError == null || !existingError.toString().equals(hintErrorText)) {
                int colorHintStateError = ContextCompat.getColor(getMainActivity(), ColorIds.pageBackground);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHintStateError);
                SpannableStringBuilder errorText = new SpannableStringBuilder(hintErrorText);
                errorText.setSpan(foregroundColorSpan, 0, hintErrorText.length(), 0);
                binding.pinLayout.setError(errorText);
            }
        } else {
            binding.pinLayout.setError(null);
        }
    }
    /**
     * Besides the button and progress bar, this also locks the input and the not-received link, so
     * nothing can be changed while a validation call is pending. The Boolean is unboxed, so it
     * must not be null.
     */
    private void setWaitState(Boolean isWaiting) {
        logger.d("SecurityCode", "setWaitState: Wait state set to " + isWaiting);
        if (isWaiting) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.submitButton.setEnabled(false);
            binding.pinInput.setEnabled(false);
            binding.hintText.setClickable(false);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.submitButton.setEnabled(true);
            binding.pinInput.setEnabled(true);
            binding.hintText.setClickable(true);
        }
    }
    private void setupTextWatcher() {
        // The button starts enabled, and the watcher only ever enables it again, so emptiness is
        // signalled through the error text rather than by disabling the button.
        enableContinueButton();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(SecurityCodeFragment.this);
                // An empty field shows the error and any content removes it. For example, deleting
                // the last digit shows the error, and typing one digit clears it.
                applyErrorState(SecurityCodeFragment.this, isInputEmpty(SecurityCodeFragment.this));
            }
        };

        binding.pinInput.addTextChangedListener(watcher);
    }
    private void setupNotReceivedLink() {

        int accentColor = getMainActivity().getColor(ColorIds.accentColor);
        binding.hintText.setTextColor(accentColor);
        // ORs in the underline flag so the existing paint flags are kept.
        binding.hintText.setPaintFlags(binding.hintText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.hintText.setOnClickListener(this::onNotReceivedClick);

        // Runs on every onResume, so any error left from before the pause is removed and the
        // keyboard is raised for the input again.
        setErrorState(false);
        showKeyboard(binding.pinInput);
    }
    private void showNotReceivedDialog() {
        MainActivity activity = getMainActivity();
        String dialogContentBody;

        // The wording depends on whether the primary contact has a non-empty mobile number, not on
        // which contact type the user selected.
        if (!ErrorHandler.isNullOrEmpty(getMainActivity().appSettings.userJourneyContext.primaryContact.mobile)) {
            dialogContentBody = getStringsProvider().getStringByKey(VerificationCodeText.NotReceivedTextMessageTitle.toString());
        } else {
            dialogContentBody = getStringsProvider().getStringByKey(VerificationCodeText.NotReceivedEmailTitle.toString());
        }
        Dialogs.showDialog(activity,
                getStringsProvider().getStringByKey(VerificationCodeText.NotReceivedPrimaryButton.toString()),
                getStringsProvider().getStringByKey(VerificationCodeText.NotReceivedSecondaryButton.toString()),
                dialogContentBody,
                this::onNotReceivedPrimaryClick,
                this::onNotReceivedSecondaryClick);
    }
    private void showInvalidPinDialog() {
        Dialogs.showHtmlDialog(
                getActivity(),
                getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidPrimaryButton.toString()),
                null,
                getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidErrorTitle.toString()),
                getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidErrorBody.toString()),
                this::onPinInvalidClick,
                null);}
    /**
     * Sends the selected contact type, the session id and the entered code, using an empty string
     * when the input has no text. The wait state set by onContinueClick stays on until one of the
     * handlers below clears it.
     */
    private void validateSecurityCode() {
        NfcBaseActivity activity = getMainActivity();
        SecurityCodeApi.SecurityCodeClient client = new SecurityCodeApi.SecurityCodeClient(activity);

        // When done validate the PIN entered

        client.validateSecurityCodeAsync(
                activity.appSettings.userSelectedContactType,
               activity.appSettings.sessionId,
                binding.pinInput.getText() != null ? binding.pinInput.getText().toString() : "",
                new RestCallback(getMainActivity()) {
                    @Override
                    public void onSuccess(Call call, Response result) {
                        super.onSuccess(call, result);
                        logger.d("SecurityCode", "on200Response: SecurityCodeFragment 200 response");
                        hideKeyboard();
                        applyWaitState(SecurityCodeFragment.this, false);
                        // If the PIN entered is correct - move to next step
                        if (result != null && result.body() != null && ((SecurityCodeApi.SecurityCodeResult) result.body()).pass) {
                            // A correct code moves to page 8.
                            getMainActivity().navigateTo(8);
                        } else {
                            logger.d("SecurityCode", "on200Response: SecurityCodeFragment wrong PIN");
                            // Clearing the input fires the watcher, which shows the empty-field
                            // error under the field as well as the invalid-code dialog.
                            handleWrongCode(SecurityCodeFragment.this);
                            showInvalidPin(SecurityCodeFragment.this);
                        }
                    }

                    @Override
                    public void onValidationError(Call call, Response result, ErrorResponse error) {
                        super.onValidationError(call, result, error);
                        logger.d("SecurityCode", "on400Response: SecurityCodeFragment wrong PIN");
                        // A validation error or a failed call only clears the field and restores
                        // input; no dialog is shown on these paths.
                        handleWrongCode(SecurityCodeFragment.this);
                        applyWaitState(SecurityCodeFragment.this, false);
                    }

                    @Override
                    public void onFailure(Call call, Response response, String message, Throwable error) {
                        super.onFailure(call, response, message, error);
                        handleWrongCode(SecurityCodeFragment.this);
                        logger.d("SecurityCode", "onFailure: SecurityCodeFragment code failure");
                        applyWaitState(SecurityCodeFragment.this, false);
                    }
                }
        );
    }

    /**
     * These static helpers take the fragment explicitly and forward to its private methods; the
     * anonymous callbacks above call them with SecurityCodeFragment.this.
     */
    static void handleWrongCode(SecurityCodeFragment fragment) {
        fragment.clearCodeInput();
    }
    static boolean isInputEmpty(SecurityCodeFragment fragment) {
        return fragment.isCodeEmpty();
    }
    static void onCodeChanged(SecurityCodeFragment fragment) {
        fragment.enableContinueButton();
    }
    static void applyErrorState(SecurityCodeFragment fragment, boolean isError) {
        fragment.setErrorState(isError);
    }
    static void applyWaitState(SecurityCodeFragment fragment, Boolean isWaiting) {
        fragment.setWaitState(isWaiting);
    }
    static void showInvalidPin(SecurityCodeFragment fragment) {
        fragment.showInvalidPinDialog();
    }
    private void clearCodeInput() {
        binding.pinInput.setText("");
    }
    private boolean isCodeEmpty() {
        return binding.pinInput.length() == 0;
    }
    private boolean isCodeComplete() {
        // For example, 5 characters are incomplete and 6 or more are complete.
        return binding.pinInput.length() >= 6;
    }

    public static SecurityCodeFragment newInstance(int index) {
        SecurityCodeFragment fragment = new SecurityCodeFragment();
        Bundle args = new Bundle();
        args.putInt("page", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the address or number for the contact type chosen earlier; any other type yields an
     * empty string. The switch is on a String, so a null type throws.
     */
    private String getContactValue() {
        switch (getMainActivity().appSettings.userSelectedContactType) {
            case "PrimaryMobile":
                return getMainActivity().appSettings.userJourneyContext.primaryContact.mobile;
            case "PrimaryEmail":
                return getMainActivity().appSettings.userJourneyContext.primaryContact.email;
            case "SecondaryMobile":
                return getMainActivity().appSettings.userJourneyContext.secondaryContact.mobile;
            case "SecondaryEmail":
                return getMainActivity().appSettings.userJourneyContext.secondaryContact.email;
            default:
                return "";
        }
    }
    /**
     * The wait state is set first. A code that is too short is cleared, which shows the
     * empty-field error, and input is restored at once; a complete code stays locked until the API
     * callback runs.
     */
    private void onContinueClick(View view) {
        setWaitState(true);
        if (!isCodeComplete()) {
            logger.d("SecurityCode", "Continue button pressed with incomplete code, show error");
            clearCodeInput();
            setWaitState(false);
        } else {
            logger.d("SecurityCode", "Continue button pressed with valid code, proceed to validate code");
            validateSecurityCode();
        }
    }
    private void onNotReceivedClick(View view) {
        showNotReceivedDialog();
    }

    @Override
    protected boolean isBackEnabled() {
        // The user cannot go back from this step.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        setupNotReceivedLink();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PinEntryBinding.inflate(inflater, container, false);

        binding.submitButton.setText(getStringsProvider().getStringByKey(VerificationCodeText.PrimaryButton.toString()));
        // The contact value is wrapped in strong tags and the whole heading is rendered as HTML,
        // so markup in the configured body text also takes effect.
        String primaryTextBuilder = getStringsProvider().getStringByKey(VerificationCodeText.Body.toString()) + "<strong>" + getContactValue() + "</strong>";
        binding.titleText.setText(ErrorHandler.fromHtml(primaryTextBuilder));

        // Clearing happens before the watcher is attached, so the first view does not start with
        // the empty-field error.
        clearCodeInput();
        setWaitState(false);

        setupTextWatcher();

        binding.submitButton.setOnClickListener(this::onContinueClick);
        binding.hintText.setVisibility(View.VISIBLE);

        return binding.getRoot();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding once the view is gone; any later binding access would throw.
        binding = null;
    }
}
