/*
 * Lets the user pick which registered contact (primary or secondary mobile or email) receives a
 * security code, then requests that code from the server. populateContacts fills the buttons from
 * the correlation context in the shared application state. A tap stores the chosen contact type in
 * that state, disables the buttons and sends the type with the session ID. The callback then shows
 * a max-attempts dialog that restarts the app, shows a service error, or re-enables the buttons
 * and navigates on.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ButtonListBinding;
import app.ui.Dialogs;
import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.ConfirmUserText;
import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ConnectAppText;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.SecurityCodeApi.SecurityCodeClient;
import com.fenrotec.appbase.restapi.SecurityCodeApi.SecurityCodeStatus;

import util.Navigator;
import com.solvenix.wrcore.util.TextFormatUtil;
import util.ErrorHandler;

public class ConfirmIdentityFragment extends WRFragmentBase {

    /**
     * Set in onCreateView and cleared in onDestroyView; populateContacts and setWaitState read it
     * and expect it to be set.
     */
    private ButtonListBinding binding;

    public static ConfirmIdentityFragment newInstance(int page) {
        ConfirmIdentityFragment fragment = new ConfirmIdentityFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.d("ConfirmIdentity", "onCreateView");
        binding = ButtonListBinding.inflate(inflater, container, false);
        // Contacts are filled before the listeners are attached. Each listener below pairs a
        // button with the contact populateContacts wrote into it, e.g. secondaryButton shows the
        // primary mobile and sends "PrimaryMobile".
        populateContacts();

        binding.secondaryButton.setOnClickListener(this::onPrimaryMobileClicked);
        binding.primaryButton.setOnClickListener(this::onPrimaryEmailClicked);
        binding.confirmButton.setOnClickListener(this::onSecondaryMobileClicked);
        binding.cancelButton.setOnClickListener(this::onSecondaryEmailClicked);
        // When the arrow image is available, one scaled 130 by 130 bitmap drawable is shared as
        // the right-hand icon of all four buttons.
        if (getStringsProvider().getImageByKey(ConfirmUserText.ArrowRight.toString()) != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(getStringsProvider().getImageByKey(ConnectAppText.IconArrowRight.toString()), 130, 130, true);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            binding.secondaryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
            binding.primaryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
            binding.confirmButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
            binding.cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);

        }

        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void onPrimaryMobileClicked(View ignoredView) {
        requestSecurityCode("PrimaryMobile");
    }

    private void onPrimaryEmailClicked(View ignoredView) {
        requestSecurityCode("PrimaryEmail");
    }

    private void onSecondaryMobileClicked(View ignoredView) {
        requestSecurityCode("SecondaryMobile");
    }

    private void onSecondaryEmailClicked(View ignoredView) {
        requestSecurityCode("SecondaryEmail");
    }

    /**
     * The primary mobile and email are always written. The secondary pair is written, and the
     * footer made visible, only when neither value is blank, so a secondary contact with just one
     * of the two stays hidden.
     */
    private void populateContacts() {
        CorrelationContext userJourneyContext = getMainActivity().appSettings.userJourneyContext;
        binding.secondaryButton.setText(userJourneyContext.primaryContact.mobile);
        binding.primaryButton.setText(userJourneyContext.primaryContact.email);
        if (!(TextFormatUtil.isBlank(userJourneyContext.secondaryContact.mobile) || TextFormatUtil.isBlank(userJourneyContext.secondaryContact.email))) {
            binding.confirmButton.setText(userJourneyContext.secondaryContact.mobile);
            binding.cancelButton.setText(userJourneyContext.secondaryContact.email);
            binding.footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * requestSecurityCode reads this stored value back and sends it, so the store must happen
     * before the request.
     */
    private void storeSelectedContactType(String contactType) {
        ApplicationState appSettings = getMainActivity().appSettings;

        appSettings.userSelectedContactType = contactType;
    }

    /**
     * Static bridge that the anonymous callbacks use to reach setWaitState on the given page.
     */
    static void updateWaitStateFromCallback(ConfirmIdentityFragment page, Boolean waitState) {
        page.setWaitState(waitState);
    }

    /**
     * Shows the progress bar and disables all four contact buttons while waiting, and reverses
     * both when waitState is false; the Boolean is unboxed, so it must not be null.
     */
    private void setWaitState(Boolean waitState) {
        logger.d("ConfirmIdentity", "setWaitState: Wait state set to " + waitState);
        if (waitState) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.secondaryButton.setEnabled(false);
            binding.primaryButton.setEnabled(false);
            binding.confirmButton.setEnabled(false);
            binding.cancelButton.setEnabled(false);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.secondaryButton.setEnabled(true);
            binding.primaryButton.setEnabled(true);
            binding.confirmButton.setEnabled(true);
            binding.cancelButton.setEnabled(true);
        }
    }

    /**
     * The contact type is stored first because the request reads it back from appSettings. The
     * wait state is set before the asynchronous call, so no second contact can be chosen
     * meanwhile.
     */
    private void requestSecurityCode(String contactType) {
        final NfcBaseActivity activity = getMainActivity();
        storeSelectedContactType(contactType);
        setWaitState(true);
        SecurityCodeClient client = new SecurityCodeClient(activity);
        client.requestSecurityCodeAsync(getMainActivity().appSettings.userSelectedContactType,
                getMainActivity().appSettings.sessionId,
                new RestCallback(getMainActivity()) {
                    @Override
                    public void onSuccess(Call callback, Response response) {
                        super.onSuccess(callback, response);
                        // Only a non-null SecurityCodeStatus body with maxAttemptsReached set
                        // shows the limit dialog. A missing body takes the else branch,
                        // re-enabling the buttons and moving to page index 7.
                        if (response != null && response.body() != null && ((SecurityCodeStatus) response.body()).maxAttemptsReached) {
                            // The error body is a format string filled with the configured
                            // maximum, e.g. a template containing %s with a maximum of 3 puts 3 in
                            // its place.
                            String body = String.format(getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidMaxAttemptsErrorBody.toString()), getMainActivity().appSettings.getSecurityCodeMaxAttempts());
                            Dialogs.showHtmlDialog(
                                    activity,
                                    getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidMaxAttemptsPrimaryButton.toString()),
                                    "",
                                    getStringsProvider().getStringByKey(ErrorMessageKey.pinInvalidMaxAttemptsErrorTitle.toString()),
                                    body,
                                    (dialog, whichButton) -> {
                                        // The primary button restarts the app at MainActivity; on
                                        // this path the wait state is never cleared, so the
                                        // buttons stay disabled until then.
                                        Navigator.restartApp(getMainActivity(), getActivity(), MainActivity.class);
                                    },
                                    null);
                        } else {
                            updateWaitStateFromCallback(ConfirmIdentityFragment.this, false);
                            getMainActivity().navigateTo(7);
                        }
                    }

                    @Override
                    public void onValidationError(Call callback, Response response, ErrorResponse error) {
                        // Shows a generic service error dialog built from HTML content, not the
                        // server's message, then re-enables the buttons so another contact can be
                        // tried.
                        super.onValidationError(callback, response, error);
                        Dialogs.showSpannedDialog(
                                activity,
                                getStringsProvider().getStringByKey(ErrorMessageKey.serviceErrorPrimaryButton.toString()),
                                "",
                                getStringsProvider().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString()),
                                ErrorHandler.fromHtml(getStringsProvider().getStringByKey(ErrorMessageKey.serviceErrorContent.toString())),
                                null, null);
                        updateWaitStateFromCallback(ConfirmIdentityFragment.this, false);
                    }

                    @Override
                    public void onFailure(Call callback, Response response, String unknownErrorMessage, Throwable throwable) {
                        // After the base handling, this path only re-enables the buttons and stays
                        // on this screen.
                        super.onFailure(callback, response, unknownErrorMessage, throwable);
                        updateWaitStateFromCallback(ConfirmIdentityFragment.this, false);
                    }
                });
    }
}
