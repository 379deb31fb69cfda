/*
 * Explains a residence document requirement, shows a tappable phrase that opens a help dialog, and
 * moves on to the ID card scan. The residence type is held in one static field that every instance
 * shares, so the newest instance's constructor decides what all instances show. Type 4 selects the
 * biometric texts, type 3 the alternate texts, and any other value fails when the view is created.
 * The Next button passes the same type on to IDCardMRZFragment.
 */
package app.idcard;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;

import androidx.arch.core.util.Function;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvenix.wrcore.util.IdvSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui2.DialogHelper;

public class ResidenceDocumentFragment extends MrzScanFragment {

    /**
     * Static and shared across instances. It keeps its last value between screens and is read
     * through the synchronized accessors.
     */
    private static int residenceType = 4;


    public ResidenceDocumentFragment() {
        // Required empty public constructor
    }

    ResidenceDocumentFragment(IdvSession appState, MrzScanner.MrzCallback resultCallback, int residenceType) {
        this.appState = appState;
        this.resultCallback = resultCallback;
        // Overwrites the shared static field, not an instance field, so the newest instance's type
        // replaces any earlier one.
        ResidenceDocumentFragment.residenceType = residenceType;
    }


    static ResidenceDocumentFragment newInstance(IdvSession appState, MrzScanner.MrzCallback resultCallback, int residenceType) {
        ResidenceDocumentFragment fragment = new ResidenceDocumentFragment(appState, resultCallback, residenceType);
        Bundle args = new Bundle();
        args.putInt("page", 101);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Synchronized on the class, together with setResidenceType, so reads and writes of the shared
     * type do not interleave.
     */
    public synchronized static int getResidenceType() {
        return residenceType;
    }


    /**
     * originalText is matched literally and case-insensitively, and only its first match becomes
     * clickable. If it does not occur, the text is returned without a clickable span.
     */
    private SpannableString makeClickableSpan(Spannable spannable, String originalText, Function<Void, Void> callback) {
        // Works on a copy, so the given spannable is not changed. An empty originalText matches at
        // index 0 and gives a zero-length span that cannot be tapped.
        SpannableString result = new SpannableString(spannable);
        Pattern pattern = Pattern.compile(Pattern.quote(originalText), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(result);
        if (!matcher.find()) {
            return result;
        }

        result.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                callback.apply(null);
            }
        }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }


    /**
     * Returns Void only to fit the Function<Void, Void> callback type; the result is always null.
     */
    private Void showPrimaryHelp(Void unused) {
        SpannableString mApplication = new SpannableString(getHostActivity().getLocalizedString(StringIds.biometric_residence_help));

        DialogHelper.showSpannedDialog(
                getHostActivity(),
                mApplication,
                getHostActivity().getLocalizedString(StringIds.alert_title),
                null);

        return null;
    }


    private Void showAlternateHelp(Void unused) {
        SpannableString mApplication = new SpannableString(getHostActivity().getLocalizedString(StringIds.alternate_residence_help));

        DialogHelper.showSpannedDialog(
                getHostActivity(),
                mApplication,
                getHostActivity().getLocalizedString(StringIds.alert_title),
                null);

        return null;
    }


    /**
     * Passes the current shared type forward, so the scan screen receives the value that was last
     * set.
     */
    private void onNextClicked(View view) {
        logger.debug("UsingBiometricResidenceFragment", "onClick: UsingBiometricResidence");
        IDCardMRZFragment frag = IDCardMRZFragment.newInstance(appState, resultCallback, ResidenceDocumentFragment.getResidenceType());
        showFragment(frag, 109);
    }


    synchronized static void setResidenceType(int residenceType) {
        ResidenceDocumentFragment.residenceType = residenceType;
    }


    /**
     * Returning true marks this screen as needing an active session.
     */
    @Override
    public boolean requiresSession() {
        return true;
    }


    @Override
    protected void updateScanUi(View view, Boolean isBusy) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragment_residence_document, container, false);

        getHostActivity().getResourceManager().styleViewTree((ViewGroup)view);

        TextView title = view.findViewById(ViewIds.residence_title);
        TextView textView = view.findViewById(ViewIds.residence_text);

        // Only 4 and 3 are accepted. Any other type fails fast with an AssertionError instead of
        // showing a screen without text.
        if (getResidenceType() == 4) {
            title.setText(getHostActivity().getLocalizedString(StringIds.biometric_residence_title));
            SpannableString clickableSpan = makeClickableSpan(
                    new SpannableString(getHostActivity().getLocalizedString(StringIds.biometric_residence_body)),
                    getHostActivity().getLocalizedString(StringIds.biometric_residence_link),
                    result -> showPrimaryHelp((Void)result));

            textView.setText(clickableSpan);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else if (getResidenceType() == 3) {
            title.setText(getHostActivity().getLocalizedString(StringIds.alternate_residence_title));
            SpannableString mApplication = new SpannableString(getHostActivity().getLocalizedString(StringIds.alternate_residence_body));

            SpannableString clickableSpan = makeClickableSpan(
                    mApplication,
                    getHostActivity().getLocalizedString(StringIds.alternate_residence_link),
                    result -> showAlternateHelp((Void)result));

            textView.setText(clickableSpan);
        }
        else {
            throw new AssertionError("Biometric residence document was not selected");
        }

        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the help link
        // would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Portrait attempt counts are reset each time this view is created, before the user moves
        // on to the scan.
        resetPortraitAttempts();

        Button btnOk = view.findViewById(ViewIds.residence_next_button);
        btnOk.setOnClickListener(clickedView -> onNextClicked(clickedView));

        return(view);
    }
}
