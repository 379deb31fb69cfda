/*
 * Third onboarding step (page 701): the user types the security code sent to their email, and the
 * fragment checks it with SecurityCodeService. setupViews wires the confirm button to
 * onSubmitClick and the underlined resend text to a dialog. onSubmitClick runs a local length
 * check before checkSecurityCode makes the network call. A valid code moves on to
 * PhoneNumberFragment (702), while an invalid code or the resend dialog sends the user back to
 * ContactInformationFragment (700). Each step hands the same session and finishListener to the
 * next fragment, and telemetry events record the outcome.
 */
package app.onboarding;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.logging.TelemetryInfoQueue;
import retrofit2.Call;
import retrofit2.Response;
import app.ui2.DialogHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.customViews.PINEditText;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.SecurityCodeService;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.WRResult;

import java.util.Locale;

public class ConfirmEmailFragment extends WRInfoFragment {

    /**
     * No-argument constructor for the framework to re-create the fragment; it leaves session and
     * finishListener unset, so the flow builds instances through newInstance.
     */
    public ConfirmEmailFragment() {

    }

    private ConfirmEmailFragment(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        this.session = session;
        this.finishListener = finishListener;
    }

    /**
     * Builds the fragment with the shared session and listener and stores page 701 in its
     * arguments, the same number that navigateTo and PageTitles use for the Confirm Email step.
     */
    static ConfirmEmailFragment newInstance(IdvSession session, WRInfoLauncher.FinishListener finishListener) {
        Logger2.getInstance().debug("ConfirmEmailFragment", "create called");
        ConfirmEmailFragment fragment = new ConfirmEmailFragment(session, finishListener);
        Bundle args = new Bundle();
        args.putInt("page", 701);
        fragment.setArguments(args);
        return (ConfirmEmailFragment) fragment;
    }

    /**
     * Shows the wait state before validating, so the button can't be pressed twice. Codes shorter
     * than 6 characters never reach the server; the field error is shown and the button re-enabled
     * instead. For example, a 5-digit entry stops here and a 6-digit one is sent.
     */
    private void onSubmitClick(View view, PINEditText pinCodeField, TextInputLayout codeFieldLayout, View clickedView) {
        setWaitState(view, true);
        if (pinCodeField.length() >= 6) {
            checkSecurityCode(pinCodeField.getText().toString());
        } else {
            setLayoutError(true, codeFieldLayout);
            setWaitState(view, false);
        }
    }

    private void onResendClick(DialogInterface dialog, int which) {
        // Both the resend and the invalid-code paths return to the email entry step rather than
        // requesting a new code here; the event value "NotReceived" or "Invalid" tells them apart.
        TelemetryInfoQueue.getInstance().addEvent("infoNewCode", "NotReceived").flush(getHostActivity());
        navigateTo(ContactInformationFragment.newInstance(session, finishListener), 700, false);
    }

    private void showResendDialog(View clickedView) {
        // Only the onResendClick listener is supplied; the other listener argument is null.
        DialogHelper.showHtmlDialog(
                getActivity(),
                getHostActivity().getLocalizedString(StringIds.resendDialogTitle),
                getHostActivity().getLocalizedString(StringIds.resendDialogPositive),
                getHostActivity().getLocalizedString(StringIds.resendDialogMessage),
                getHostActivity().getLocalizedString(StringIds.resendDialogNegative),
                (dialog, which) -> onResendClick(dialog, which),
                null);
    }

    /**
     * Shows or clears the emailErrorText message on the given layout through the inherited
     * setFieldError.
     */
    private void setLayoutError(boolean showError, TextInputLayout emailFieldLayout) {
        setFieldError(showError, emailFieldLayout, getHostActivity().getLocalizedString(StringIds.emailErrorText), getHostActivity().getResourceManager());
    }

    private void setWaitState(View view, boolean inWaitState) {
        // A null view is treated as an expired session: the host activity is finished with a
        // TIMEOUT result and no widget is touched.
        if (view == null) {
            logger.info("ConfirmEmailFragment", "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }
        Button confirmButton = view.findViewById(ViewIds.confirmButton);
        ProgressBar code_progress = view.findViewById(ViewIds.codeProgress);

        logger.info("ConfirmEmailFragment", "setWaitState: Wait state set to " + inWaitState);
        // The progress bar shows while the button is disabled and hides when the button is
        // re-enabled.
        if (inWaitState) {
            code_progress.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
        } else {
            code_progress.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        }
    }

    private void setupViews(View view) {
        Button confirmButton = view.findViewById(ViewIds.confirmButton);
        PINEditText pinCodeField = view.findViewById(ViewIds.codeInput);
        TextInputLayout codeFieldLayout = view.findViewById(ViewIds.codeLayout);

        pinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the field error, so a too-short warning disappears as soon as
                // the user types again.
                setLayoutError(false, codeFieldLayout);
            }
        });

        confirmButton.setOnClickListener((clickedView) -> onSubmitClick(view, pinCodeField, codeFieldLayout, clickedView));

        TextView resendTextView = view.findViewById(ViewIds.resendText);
        // ORs the underline flag into the existing paint flags so other flags on the text stay
        // set.
        resendTextView.setPaintFlags(resendTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendTextView.setOnClickListener((clickedView) -> showResendDialog(clickedView));
    }

    private void checkSecurityCode(String codeValue) {
        // The journey's sessionId, turned into a string, is sent as the customer id.
        String customerId = String.valueOf(getHostActivity().getState().journeyState.sessionId);

        SecurityCodeService.SecurityCodeClient securityCodeClient = new SecurityCodeService.SecurityCodeClient(getHostActivity(), getHostActivity().getState());
        securityCodeClient.CheckSecurityCode(customerId, codeValue, new RestErrorHandler(getHostActivity()) {
            @Override
            public void onSuccess(Call apiCallback, Response apiResponse) {
                super.onSuccess(apiCallback, apiResponse);

                // The body is cast to SecurityCodeResponse. Its IsValid flag is logged as "true"
                // or "false", lowercased with Locale.ROOT so the value doesn't depend on the
                // device language, and the same flag then picks the next screen.
                TelemetryInfoQueue.getInstance().addEvent("infoConfirmEmail", Boolean.toString(((SecurityCodeService.SecurityCodeResponse) apiResponse.body()).IsValid).toLowerCase(Locale.ROOT)).flush(getHostActivity());
                if (((SecurityCodeService.SecurityCodeResponse) apiResponse.body()).IsValid) {
                    navigateTo(PhoneNumberFragment.newInstance(session, finishListener), 702, false);
                } else {
                    DialogHelper.showHtmlDialog(getActivity(),
                            null,
                            getHostActivity().getLocalizedString(StringIds.invalidCodeTitle),
                            getHostActivity().getLocalizedString(StringIds.invalidCodeMessage),
                            getHostActivity().getLocalizedString(StringIds.retryButtonLabel),
                            null,
                            (dialog, which) -> onInvalidCodeClick(dialog, which));
                }
            }

            @Override
            public void showError(Call apiCallback, Response apiResponse, int statusCode, String message, Throwable error) {
                // Telemetry is recorded before the base handler's own error handling runs.
                TelemetryInfoQueue.getInstance().addEvent("infoError", "Message: " + message).flush(getHostActivity());
                super.showError(apiCallback, apiResponse, statusCode, message, error);
            }

            private void onInvalidCodeClick(DialogInterface dialog, int which) {
                TelemetryInfoQueue.getInstance().addEvent("infoNewCode", "Invalid").flush(getHostActivity());
                navigateTo(ContactInformationFragment.newInstance(session, finishListener), 700, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("ConfirmEmailFragment", "onCreateView called");
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(LayoutIds.confirmEmailLayout, container,
                false);

        // Logs entry to the Confirm Email page before the views are wired and styled.
        createRequest("Confirm Email", "enter").flush(getHostActivity());

        setupViews(view);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

        return view;
    }
}
