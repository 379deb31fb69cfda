/*
 * Time-out screen for the reading flow that returns to NfcReadingFragment2. newInstance tags it as
 * page 203 in its arguments. onCreateView builds a help message whose trailing link opens
 * HelpActivity and reads frontFacing from the journey state. The help button opens a skip
 * confirmation that ends in skipNfc. The retry button either reports an earlier successful read
 * through the callback or navigates back to NfcReadingFragment2 as page 202. onStart refreshes the
 * retry state and shows the scan result with true, where NfcTimeOutFragment passes false.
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

public class NfcRegTimeOutFragment extends NfcFragment {

    /**
     * Leaves session and callback unset. Only instances built through newInstance have both.
     */
    public NfcRegTimeOutFragment() {
    }

    NfcRegTimeOutFragment(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    static NfcRegTimeOutFragment newInstance(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        NfcRegTimeOutFragment fragment = new NfcRegTimeOutFragment(session, callback);
        Bundle args = new Bundle();
        // Page key 203, which PageNames.pageName maps to this flow's error page name.
        args.putInt("page", 203);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        logger2.debug("NFCRegTimeOutFragment", "onStart: Update state");
        updateRetryState();
        showScanResult(true);
    }

    /**
     * The dialog and button index are ignored. Reaching this handler always skips NFC.
     */
    private void onDialogConfirm(DialogInterface dialog, int which) {
        skipNfc();
    }

    private void onHelpClicked(BaseActivity activity, View v) {
        // Uses the reg-prefixed confirm and cancel labels, but the same dialog title and message
        // as NfcTimeOutFragment.
        DialogHelper.showHtmlDialog(activity, getReaderActivity().getLocalizedString(StringIds.regSkipConfirmLabel),
                getReaderActivity().getLocalizedString(StringIds.regSkipCancelLabel),
                getReaderActivity().getLocalizedString(StringIds.skipDialogTitle),
                getReaderActivity().getLocalizedString(StringIds.skipDialogMessage),
                (dialog, which) -> onDialogConfirm(dialog, which),
                null);
    }

    private void onRetryClicked(View v) {
        logger2.debug("NFCRegTimeOutFragment", "onClick: Replacing NFCRegTimeOutFragment with NFCRegReadingFragment");
        // If a read already succeeded, retry reports success with the frontFacing value captured
        // in onCreateView rather than reading again. Otherwise it goes back to the reading screen
        // as page 202.
        if (readSucceeded) {
            callback.onStatus(true, frontFacing);
        } else {
            navigateBack(NfcReadingFragment2.newInstance(session, callback), 202);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View baseView = inflater.inflate(LayoutIds.nfcRegTimeoutLayout, container, false);
        bindOptionalViews(baseView);
        // The text is the time-out message, a blank line, then the prompt directly followed by the
        // link text. The link text is passed again on its own so helpText can turn that trailing
        // part into the help link.
        SpannableString text = helpText(
                getReaderActivity().getLocalizedString(StringIds.regTimeoutMessage) + "\n\n" +
                        getReaderActivity().getLocalizedString(StringIds.regHelpPrompt) +
                        getReaderActivity().getLocalizedString(StringIds.regHelpLink),
                getReaderActivity().getLocalizedString(StringIds.regHelpLink));
        errorView.setText(text);
        // A TextView needs LinkMovementMethod for taps on the link span to be handled.
        errorView.setMovementMethod(LinkMovementMethod.getInstance());
        showSkipContent(false);

        BaseActivity activity = getReaderActivity();
        // Must be set here, because onRetryClicked passes this value to callback.onStatus.
        frontFacing = activity.getState().journeyState.documentValid;

        skipButton.setOnClickListener(v -> onHelpClicked(activity, v));
        updateRetryState();
        primaryButton.setOnClickListener(v -> onRetryClicked(v));

        // Styling runs last, after every text and listener has been set on the inflated tree.
        getReaderActivity().getResourceManager().styleViewTree((ViewGroup) baseView);
        return baseView;
    }

}
