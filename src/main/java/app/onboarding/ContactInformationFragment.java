/*
 * First onboarding step (page 700): the user enters an email address, which is checked locally and
 * then sent to SecurityCodeService to request a code. isValidEmail runs both when Enter is pressed
 * in the field and when the submit button is clicked, but only submit triggers the network call. A
 * valid address is trimmed and stored in journeyState.contact. setupViews uses that value to
 * refill the field when the user comes back, and PhoneNumberFragment later joins it with the phone
 * number. On success the flow moves to ConfirmEmailFragment (701) with the same session and
 * finishListener.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.logging.TelemetryInfoQueue;
import retrofit2.Call;
import retrofit2.Response;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.SecurityCodeService;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactInformationFragment
        extends WRInfoFragment {

    /**
     * Framework re-creation constructor; session and finishListener stay unset, so the flow builds
     * instances through newInstance.
     */
    public ContactInformationFragment() {

    }

    private ContactInformationFragment(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        this.session = session;
        this.finishListener = finishListener;
    }

    /**
     * Stores page 700 in the arguments, matching the number navigateTo and PageTitles use for this
     * step.
     */
    static ContactInformationFragment newInstance(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        Logger2.getInstance().debug("ContactInformationFragment", "create called");
        ContactInformationFragment fragment = new ContactInformationFragment(session, finishListener);
        Bundle args = new Bundle();
        args.putInt("page", 700);
        fragment.setArguments(args);
        return (ContactInformationFragment) fragment;
    }

    private boolean isValidEmail(CharSequence target) {
        String email = target.toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // The part before '@' must not start or end with a dot, contain ".." or any other characters
            String[] parts = email.split("@");
            String nameParts = parts[0];

            if (nameParts.endsWith(".") || nameParts.startsWith("."))
                return false;

            if (nameParts.contains(".."))
                return false;
            Pattern pattern = Pattern.compile("[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\\-._]+");
            Matcher matcher = pattern.matcher(parts[0]);
            return matcher.matches();
        }
        return false;
    }

    private void setWaitState(View view, boolean inWaitState) {
        // A null view is handled as a session time-out: the host activity is finished with
        // WRResult.TIMEOUT and the widgets are left alone.
        if (view == null) {
            logger.info("ContactInformationFragment", "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }

        Button submitEmailButton = view.findViewById(ViewIds.submitEmailButton);
        ProgressBar email_progress = view.findViewById(ViewIds.emailProgress);

        logger.info("ContactInformationFragment", "setWaitState: Wait state set to " + inWaitState);
        if (inWaitState) {
            email_progress.setVisibility(View.VISIBLE);
            submitEmailButton.setEnabled(false);
        } else {
            email_progress.setVisibility(View.GONE);
            submitEmailButton.setEnabled(true);
        }
    }

    private boolean onEmailKey(TextInputLayout emailFieldLayout, EditText emailField, View clickedView, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of Enter is consumed: it drops focus and validates, showing or
        // clearing the error. Every other key, and Enter's key-up, returns false so the field
        // handles it as usual.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    emailFieldLayout.clearFocus();
                    boolean hasError = !isValidEmail(emailField.getText().toString());
                    setLayoutError(hasError, emailFieldLayout);
                    return true;
            }
        }
        return false;
    }

    private void onSubmitClick(View view, EditText emailField, TextInputLayout emailFieldLayout, View clickedView) {
        // The button is disabled first so a second tap can't start another request while this one
        // runs.
        setWaitState(view, true);

        emailField.clearFocus();
        boolean isValidEmail = isValidEmail(emailField.getText());
        // An invalid address shows the error and re-enables the button without calling the server.
        setLayoutError(!isValidEmail, emailFieldLayout);
        if (!isValidEmail) {
            setWaitState(view, false);
        } else {
            // The trimmed address becomes the shared contact value, read again by setupViews on
            // return and by PhoneNumberFragment.
            getHostActivity().getState().journeyState.contact = emailField.getText().toString().trim();
            String customerId = String.valueOf(getHostActivity().getState().journeyState.sessionId);

            SecurityCodeService.SecurityCodeClient securityCodeClient = new SecurityCodeService.SecurityCodeClient(getHostActivity(), getHostActivity().getState());
            securityCodeClient.RequestSecurityCode(customerId, getHostActivity().getState().journeyState.contact, new RestErrorHandler(getHostActivity()) {

                @Override
                public void onSuccess(Call apiCallback, Response apiResponse) {
                    super.onSuccess(apiCallback, apiResponse);
                    // Navigates to the code entry page, then re-enables this page's button.
                    navigateTo(ConfirmEmailFragment.newInstance(session, finishListener), 701, false);
                    setWaitState(view, false);
                }

                @Override
                public void showError(Call apiCallback, Response apiResponse, int statusCode, String message, Throwable error) {
                    // Clears the wait state and records telemetry before the base handler's own
                    // error handling.
                    setWaitState(view, false);
                    TelemetryInfoQueue.getInstance().addEvent("infoError", "Message: " + message).flush(getHostActivity());
                    super.showError(apiCallback, apiResponse, statusCode, message, error);
                }
            });
        }
    }

    private void setLayoutError(boolean showError, TextInputLayout emailFieldLayout) {
        // The emailSubmitLabel string is the error message shown under the field.
        setFieldError(showError, emailFieldLayout, getHostActivity().getLocalizedString(StringIds.emailSubmitLabel), getHostActivity().getResourceManager());
    }

    private void setupViews(View view) {
        TextInputLayout emailFieldLayout = view.findViewById(ViewIds.emailLayout);
        emailFieldLayout.setHint(getHostActivity().getLocalizedString(StringIds.emailHint));

        EditText emailField = view.findViewById(ViewIds.emailInput);
        // Prefills the field with a previously submitted address, for example when the user
        // returns from the code step; a blank stored contact leaves the field empty.
        if (!TextFormatUtil.isBlank(getHostActivity().getState().journeyState.contact))
            emailField.setText(getHostActivity().getState().journeyState.contact);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error until the next validation.
                setLayoutError(false, emailFieldLayout);
            }
        });

        // Enter validates in place through onEmailKey; only the button submits.
        emailField.setOnKeyListener((clickedView, keyCode, keyEvent) -> onEmailKey(emailFieldLayout, emailField, clickedView, keyCode, keyEvent));
        Button submitEmailButton = view.findViewById(ViewIds.submitEmailButton);
        submitEmailButton.setOnClickListener((clickedView) -> onSubmitClick(view, emailField, emailFieldLayout, clickedView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("ContactInformationFragment", "onCreateView called");
        View view = inflater.inflate(LayoutIds.contactInfoLayout, container,
                false);

        // Starts with the progress bar hidden and the button enabled.
        setWaitState(view, false);
        createRequest("Submit Email", "enter").flush(getHostActivity());

        // Styling is applied before setupViews sets the hint and the prefilled text.
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        setupViews(view);

        return view;
    }
}
