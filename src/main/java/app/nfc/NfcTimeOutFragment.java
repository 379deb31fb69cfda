/*
 * Time-out screen for the reading flow that returns to NfcReadingFragment. newInstance tags it as
 * page 201. It has the same layout steps as NfcRegTimeOutFragment, but uses its own layout,
 * unprefixed help and skip strings, and showScanResult(false). Retry reports an earlier successful
 * read through the callback. Otherwise it navigates back to NfcReadingFragment as page 200.
 * Confirming the skip dialog calls skipNfc.
 */
package app.nfc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

public class NfcTimeOutFragment extends NfcFragment {

    /**
     * Sets neither session nor callback; newInstance supplies both through the package-private
     * constructor.
     */
    public NfcTimeOutFragment() {
    }

    NfcTimeOutFragment(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    static NfcTimeOutFragment newInstance(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        NfcTimeOutFragment fragment = new NfcTimeOutFragment(session, callback);
        Bundle args = new Bundle();
        // Page key 201, which PageNames.pageName maps to the NFC error page name.
        args.putInt("page", 201);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        logger2.debug("NFCTimeOutFragment", "onStart: Update state");
        updateRetryState();
        showScanResult(false);
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        skipNfc();
    }

    private void onHelpClicked(BaseActivity activity, View v) {
        // The title and message are shared with the other time-out screen; the confirm and cancel
        // labels here are the unprefixed ones.
        DialogHelper.showHtmlDialog(activity, getReaderActivity().getLocalizedString(StringIds.skipConfirmLabel),
                getReaderActivity().getLocalizedString(StringIds.skipCancelLabel),
                getReaderActivity().getLocalizedString(StringIds.skipDialogTitle),
                getReaderActivity().getLocalizedString(StringIds.skipDialogMessage),
                (dialog, which) -> onDialogConfirm(dialog, which),
                null);
    }

    private void onRetryClicked(View v) {
        logger2.debug("NFCTimeOutFragment", "onClick: Replacing NFCTimeOutFragment with NFCReadingFragment");
        // A finished read is reported straight to the callback with frontFacing. A failed one
        // returns to NfcReadingFragment under page key 200.
        if (readSucceeded) {
            callback.onStatus(true, frontFacing);
        } else {
            navigateBack(NfcReadingFragment.newInstance(session, callback), 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View baseView = inflater.inflate(LayoutIds.nfcTimeoutLayout, container, false);
        bindOptionalViews(baseView);
        // The message paragraph, a blank line, then the prompt and link joined with no separator.
        // The second argument repeats the link text so that only that part becomes the help link.
        SpannableString text = helpText(
                getReaderActivity().getLocalizedString(StringIds.timeoutMessage) + "\n\n" +
                getReaderActivity().getLocalizedString(StringIds.helpPrompt) +
                getReaderActivity().getLocalizedString(StringIds.helpLink),
                getReaderActivity().getLocalizedString(StringIds.helpLink));
        errorView.setText(text);
        errorView.setMovementMethod(LinkMovementMethod.getInstance());
        showSkipContent(false);

        BaseActivity activity = getReaderActivity();
        // Captured here for the success branch of onRetryClicked.
        frontFacing = activity.getState().journeyState.documentValid;

        skipButton.setOnClickListener(v -> onHelpClicked(activity, v));
        updateRetryState();
        primaryButton.setOnClickListener(v -> onRetryClicked(v));

        getReaderActivity().getResourceManager().styleViewTree((ViewGroup) baseView);
        return baseView;
    }
}
