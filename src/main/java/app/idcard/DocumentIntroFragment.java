/*
 * An introductory screen in the document scan flow. newInstance builds it with a session and an
 * MRZ callback and tags it as page 105. The continue button clears the host state's flag, then
 * passes the document selector, tagged 100, to showFragment.
 */
package app.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvenix.wrcore.util.IdvSession;

public class DocumentIntroFragment extends MrzScanFragment {
    public DocumentIntroFragment() {}

    DocumentIntroFragment(IdvSession s, MrzScanner.MrzCallback config) {
        appState = s;
        resultCallback = config;
    }
    static DocumentIntroFragment newInstance(IdvSession s, MrzScanner.MrzCallback config) {
        DocumentIntroFragment p = new DocumentIntroFragment(s, config);
        Bundle args = new Bundle();
        args.putInt("page", 105);
        p.setArguments(args);
        return p;
    }
    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    void updateScanUi(View v, Boolean shouldStartOcr) {

    }


    /**
     * Clears the flag before moving on, so the selector starts from an unflagged state. The
     * selector clears its own session flag again when it inflates.
     */
    private void onContinueClick(View v) {

        getHostActivity().getState().isFlagged = Boolean.valueOf(false);
        showFragment(DocumentSelectorFragment.newInstance(appState, resultCallback), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.documentIntro, container, false);
        Button ctaButton = v.findViewById(ViewIds.continueButton);
        ctaButton.setOnClickListener(view -> onContinueClick(view));
        // Styling runs after the listener is bound and covers the whole inflated tree, so any view
        // added to this layout is styled too.
        this.getHostActivity().getResourceManager().styleViewTree((ViewGroup) v);
        return v;
    }
}
