/*
 * Shows a screen offering two ways to continue: a QR scan, or a connection code fetched from the
 * server. A tappable title on the same screen opens a help dialog. onCreateView inflates the
 * layout and wires the help title and both buttons. The code button calls requestConnectionCode,
 * which disables the buttons with setWaitState before the asynchronous call and re-enables them in
 * each callback branch. On success the received code goes into the shared application state with
 * its attempt counter reset, and the activity moves on. The QR option resets its own counter and
 * moves on at once.
 */
package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.MainBinding;
import app.fragments.ViewIds;
import app.ui.Dialogs;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.CodeInfo;
import com.fenrotec.appbase.models.ConnectAppText;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.UserJourneyApi.UserJourneyClient;

import util.ErrorHandler;

import logging.HandOffLogQueue;

public class CodeSelectorFragment extends WRFragmentBase {
    /**
     * Set in onCreateView and cleared in onDestroyView; setupHelpLink reads it, so it must be
     * assigned before that call.
     */
    private MainBinding binding;

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Stores the page number under the "page" argument key; a fragment built with the bare
     * constructor has no such argument.
     */
    public static CodeSelectorFragment newInstance(int page) {
        CodeSelectorFragment fragment = new CodeSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        logger.d("CodeSelector", "onCreateView");
        // Inflated without attaching because the fragment framework adds the returned root to the
        // container itself.
        binding = MainBinding.inflate(inflater, container, false/*attachToParent*/);
        ConstraintLayout backgroundView = binding.getRoot();

        // setupHelpLink must follow the inflate because it reads binding, while setupButtons looks
        // its buttons up from the root view passed in.
        setupHelpLink();
        setupButtons(backgroundView);

        setHasOptionsMenu(true);
        return backgroundView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Builds the help dialog body in this order: the plain help body, a line break, a block of two
     * link lines each surrounded by newlines, another line break, and the second help body parsed
     * from HTML. Each link label comes from the strings provider, and its text after the first
     * character is passed to applyLink with a URL from the app settings. The outer applyLink call
     * receives the inner call's result. An empty label would make substring(1) throw.
     */
    private Spannable buildHelpText() {
        Spanned spannedText2 = ErrorHandler.fromHtml(getStringsProvider().getStringByKey(ConnectAppText.HelpBody2.toString()));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String helpBodyText = getStringsProvider().getStringByKey(ConnectAppText.HelpBody.toString());

        String htmlLinksand = getStringsProvider().getStringByKey(ConnectAppText.HelpLink1.toString());
        String htmlLinksand2 = getStringsProvider().getStringByKey(ConnectAppText.HelpLink2.toString());

        // Each link text starts with one character that is not part of the linked span
        SpannableString links = applyLink(
                applyLink(new SpannableStringBuilder("\n" + htmlLinksand + "\n" + htmlLinksand2 + "\n"),
                        htmlLinksand.substring(1), getMainActivity().appSettings.getUKVIApplyingUrl()),
                htmlLinksand2.substring(1), getMainActivity().appSettings.getUKVIUpdateDetailsUrl());

        spannableStringBuilder.append(helpBodyText);
        // Legacy-mode parsing of "<br/>" yields a single line break as a Spanned, appended between
        // the text parts.
        spannableStringBuilder.append(Html.fromHtml("<br/>", Html.FROM_HTML_MODE_LEGACY));
        spannableStringBuilder.append(links);
        spannableStringBuilder.append(Html.fromHtml("<br/>", Html.FROM_HTML_MODE_LEGACY));
        spannableStringBuilder.append(spannedText2);
        return spannableStringBuilder;
    }

    /**
     * Disables the buttons before the call so a second request cannot start meanwhile. view is the
     * fragment root captured by setupButtons, and the callback keeps it to restore the buttons
     * afterwards.
     */
    private void requestConnectionCode(View view) {
        UserJourneyClient client = new UserJourneyClient(getMainActivity());
        setWaitState(view, true);

        client.getConnectionCode(getMainActivity().appSettings.sessionId,
                new RestCallback(getMainActivity()) {
                    @Override
                    public void onSuccess(Call callback, Response response) {
                        logger.d("CodeSelector", "onResponse");
                        super.onSuccess(callback, response);

                        // save the codeInfo to a central place
                        ApplicationState applicationState = getMainActivity().appSettings;
                        // A success status with no body is logged as an error and leaves the user
                        // on this screen with the buttons re-enabled; the stored code is not
                        // touched.
                        if ((response == null) || (response.body() == null)) {
                            HandOffLogQueue.getInstance().addEvent(
                                    "connectionCodeGetError", "200 but response is empty")
                                    .flush(getMainActivity());
                            setWaitStateFromCallback(CodeSelectorFragment.this, view, false);
                            return;
                        }
                        // The body is cast to CodeInfo, its code saved in the shared
                        // ApplicationState and the attempt counter reset to 0; the code is then
                        // logged before navigating.
                        applicationState.connectionCode = ((CodeInfo) response.body()).code;
                        applicationState.connectionCodeAttempts = 0;
                        HandOffLogQueue.getInstance().addEvent("connectionCodeGet",
                                applicationState.connectionCode)
                                .flush(getMainActivity());

                        // Navigate to the next page
                        setWaitStateFromCallback(CodeSelectorFragment.this, view, false);
                        // Page index 3 is where the flow goes once a code has been stored.
                        getMainActivity().navigateTo(3);
                    }

                    @Override
                    public void onValidationError(Call callback, Response response, ErrorResponse error) {
                        // Logged before the base handling runs, using the server's error code and
                        // message; this line dereferences error, so it needs a non-null
                        // ErrorResponse.
                        HandOffLogQueue.getInstance().addEvent(
                                "connectionCodeGetError",
                                String.format("400 (error code %s) : %s",
                                        error.code, error.message))
                                .flush(getMainActivity());

                        logger.d("CodeSelector", "onFailure");
                        super.onValidationError(callback, response, error);
                        setWaitStateFromCallback(CodeSelectorFragment.this, view, false);
                    }

                    @Override
                    public void onFailure(Call callback, Response response, String description, Throwable throwable) {
                        String msg;
                        // With a response, the HTTP status is logged, e.g. a 500 with message
                        // "Server Error" gives "500 : Server Error". Without one, the description
                        // passed to the callback is used instead.
                        if (response != null) {
                            msg = String.format("%s : %s",
                                    response.code(), response.message());
                        } else {
                            msg = String.format("response is null : %s", description);
                        }
                        HandOffLogQueue.getInstance().addEvent("connectionCodeGetError",
                                msg)
                                .flush(getMainActivity());

                        logger.d("CodeSelector", "onFailure");
                        super.onFailure(callback, response, description, throwable);
                        setWaitStateFromCallback(CodeSelectorFragment.this, view, false);

                    }
                });
    }

    /**
     * Resets the QR scan attempt counter, then goes to page index 4 without any network call.
     */
    private void openQrScan(View ignoredView) {
        getMainActivity().appSettings.qrScanAttempts = 0;
        getMainActivity().navigateTo(4);
    }

    /**
     * Passes on the fragment root captured in setupButtons, not the clicked button, because
     * setWaitState looks all its controls up from that root.
     */
    private void onCodeOptionClicked(View view, View ignoredView) {
        requestConnectionCode(view);
    }

    private void showHelpDialog(View view) {
        Dialogs.showInfoDialog(
                getActivity(),
                buildHelpText(),
                getStringsProvider().getStringByKey(ConnectAppText.HelpPrimaryButton.toString()),
                null);
    }

    /**
     * Static bridge that the anonymous callbacks use to reach setWaitState on the given page.
     */
    static void setWaitStateFromCallback(CodeSelectorFragment page, View view, boolean waitState) {
        page.setWaitState(view, waitState);
    }

    /**
     * Looks the views up by ID under view on each call. It shows the progress indicator and
     * disables both option buttons when waitState is true, and reverses all three when it is
     * false.
     */
    private void setWaitState(View view, boolean waitState) {
        ProgressBar progressBar = view.findViewById(ViewIds.submitButton);
        Button qrCodeButton = view.findViewById(ViewIds.cancelButton);
        Button codeButton = view.findViewById(ViewIds.containerView);
        if (waitState) {
            progressBar.setVisibility(View.VISIBLE);
            qrCodeButton.setEnabled(false);
            codeButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            qrCodeButton.setEnabled(true);
            codeButton.setEnabled(true);
        }
    }

    /**
     * Both buttons take their labels from the strings provider. The code button's listener
     * forwards the root view, while the QR listener ignores its argument.
     */
    private void setupButtons(View view) {
        Button qrCodeButton = view.findViewById(ViewIds.cancelButton);
        qrCodeButton.setOnClickListener(this::openQrScan);
        Button codeButton = view.findViewById(ViewIds.containerView);
        codeButton.setOnClickListener((View clicked) -> onCodeOptionClicked(view, clicked));
        qrCodeButton.setText(getStringsProvider().getStringByKey(ConnectAppText.QRcodeOption.toString()));
        codeButton.setText(getStringsProvider().getStringByKey(ConnectAppText.CodeOption.toString()));

        // The arrow icon is optional. When present, it is scaled to 150 by 150 pixels with
        // filtering, and one drawable is set as the right-hand icon of both buttons. When absent,
        // the buttons get no trailing icon.
        if (getStringsProvider().getImageByKey(ConnectAppText.IconArrowRight.toString()) != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(getStringsProvider().getImageByKey(ConnectAppText.IconArrowRight.toString()), 150, 150, true);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            qrCodeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
            codeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
        }

    }

    /**
     * Makes the title text act as the help link: it is underlined and a tap opens the help dialog.
     * LinkMovementMethod also lets any link spans inside it respond to taps.
     */
    private void setupHelpLink() {
        binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.titleText.getPaint().setUnderlineText(true);
        binding.titleText.setOnClickListener(this::showHelpDialog);
    }

}
