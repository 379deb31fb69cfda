/*
 * A screen that lets the user pick which identity document to scan. On inflation it clears the
 * session flag, binds one listener per document button and per help link, and then shows only the
 * entries whose codes appear in the session configuration. Picking a document records in the
 * journey state whether it is a passport. For non-passports it also sets a residence type on
 * ResidenceDocumentFragment, then hands a scan fragment built by
 * MrzScanFragment.createScanFragment to showFragment with a page code.
 */
package app.idcard;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui2.DialogHelper;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

public class DocumentSelectorFragment extends MrzScanFragment {
    public DocumentSelectorFragment() {}

    DocumentSelectorFragment(IdvSession s, MrzScanner.MrzCallback config) {
        appState = s;
        resultCallback = config;
    }

    static DocumentSelectorFragment newInstance(IdvSession s, MrzScanner.MrzCallback config) {
        DocumentSelectorFragment p = new DocumentSelectorFragment(s, config);
        Bundle args = new Bundle();
        args.putInt("page", 100);
        p.setArguments(args);
        return p;
    }

    @Override
    public boolean requiresSession() {
        // Unlike the intro screen, this is not fixed to true; it follows the AllowUseDTCVC
        // configuration flag.
        return ConfigManager.getInstance().getBoolean("AllowUseDTCVC");
    }

    @Override
    void updateScanUi(View v, Boolean shouldStartOcr) {

    }

    /**
     * Only the passport path sets isPassport to true, and it is the only path that leaves the
     * residence type unchanged. Its page code is 102.
     */
    private void onPassportClick(View v) {

        appState.journeyState.isPassport = true;
        showFragment(MrzScanFragment.createScanFragment(getHostActivity(), MrzScanner.DocumentType2.PASSPORT, appState, resultCallback), 102);
    }

    /**
     * The ID card path sets residence type 1 and uses page code 104.
     */
    private void onIdCardClick(View v) {

        appState.journeyState.isPassport = false;
        ResidenceDocumentFragment.setResidenceType(1);
        showFragment(MrzScanFragment.createScanFragment(getHostActivity(), MrzScanner.DocumentType2.ID_CARD, appState, resultCallback), 104);
    }

    /**
     * BRC and BRP share page code 101 and differ only in residence type (4 versus 3) and in the
     * document type passed to the scan fragment.
     */
    private void onBrcClick(View v) {

        appState.journeyState.isPassport = false;
        ResidenceDocumentFragment.setResidenceType(4);
        showFragment(MrzScanFragment.createScanFragment(getHostActivity(), MrzScanner.DocumentType2.BRC, appState, resultCallback), 101);
    }

    private void onBrpClick(View v) {

        appState.journeyState.isPassport = false;
        ResidenceDocumentFragment.setResidenceType(3);
        showFragment(MrzScanFragment.createScanFragment(getHostActivity(), MrzScanner.DocumentType2.BRP, appState, resultCallback), 101);
    }
    /**
     * Both help handlers show the same localized title and differ only in the message string.
     */
    private void onHelpOneClick(View v) {
        DialogHelper.showSpannedDialog(getHostActivity(), new SpannableString(this.getHostActivity().getLocalizedString(StringIds.brcHelpMessage)), this.getHostActivity().getLocalizedString(StringIds.helpDialogTitle), null);
    }
    private void onHelpTwoClick(View v) {
        DialogHelper.showSpannedDialog(getHostActivity(), new SpannableString(this.getHostActivity().getLocalizedString(StringIds.brpHelpMessage)), this.getHostActivity().getLocalizedString(StringIds.helpDialogTitle), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.documentSelector, container, false);
        // Resets the session flag each time the view is built, including when the user returns to
        // this screen.
        appState.isFlagged = Boolean.valueOf(false);
        bindButtonListeners(v);
        TextView helpOne = v.findViewById(ViewIds.brcHelp);
        helpOne.setOnClickListener(view -> onHelpOneClick(view));
        TextView helpTwo = v.findViewById(ViewIds.brpHelp);
        helpTwo.setOnClickListener(view -> onHelpTwoClick(view));
        // Runs after listeners are bound, so visibility decides which entries the user sees, not
        // which ones have handlers.
        showAvailableDocuments(v);
        this.getHostActivity().getResourceManager().styleViewTree((ViewGroup) v);

        return v;
    }
    // Reveals the selector entries for each document type enabled in the configuration.
    private void showAvailableDocuments(View v) {
        // Each configured code is matched exactly; any code other than PPT, IDC, BRC or BRP is
        // skipped silently, and a repeated code just sets the same views visible again. Entries
        // whose codes are absent keep the visibility the layout gives them.
        for (UserJourneyApi.DocumentTypeItem type : appState.config.Documents) {
            switch (type.DocumentTypeCode) {

                case "PPT":
                    View passportButton = v.findViewById(ViewIds.passportButton);
                    View passportText = v.findViewById(ViewIds.passportLabel);
                    passportButton.setVisibility(View.VISIBLE);
                    passportText.setVisibility(View.VISIBLE);
                    logger.println(3, "DocumentSelectorFragment", "PPT available");
                    break;
                case "IDC":
                    View idButton = v.findViewById(ViewIds.idCardButton);
                    View idText = v.findViewById(ViewIds.idCardLabel);
                    idButton.setVisibility(View.VISIBLE);
                    idText.setVisibility(View.VISIBLE);
                    logger.println(3, "DocumentSelectorFragment", "IDC available");
                    break;
                // BRC and BRP also reveal their help link, which passport and ID card entries do
                // not have.
                case "BRC":
                    View brcButton = v.findViewById(ViewIds.brcButton);
                    View brcText = v.findViewById(ViewIds.brcLabel);
                    View brcHelpButton = v.findViewById(ViewIds.brcHelp);
                    brcButton.setVisibility(View.VISIBLE);
                    brcText.setVisibility(View.VISIBLE);
                    brcHelpButton.setVisibility(View.VISIBLE);
                    logger.println(3, "DocumentSelectorFragment", "BRC available");
                    break;
                case "BRP":
                    View brpButton = v.findViewById(ViewIds.brpButton);
                    View brpText = v.findViewById(ViewIds.brpLabel);
                    View brpHelpButton = v.findViewById(ViewIds.brpHelp);
                    brpButton.setVisibility(View.VISIBLE);
                    brpText.setVisibility(View.VISIBLE);
                    brpHelpButton.setVisibility(View.VISIBLE);
                    logger.println(3, "DocumentSelectorFragment", "BRP available");
                    break;


            }
        }
    }
    /**
     * All four buttons get listeners whether or not the configuration makes them visible.
     */
    private void bindButtonListeners(View v) {
        Button passportButton = v.findViewById(ViewIds.passportButton);
        passportButton.setOnClickListener(view -> onPassportClick(view));
        Button idButton = v.findViewById(ViewIds.idCardButton);
        idButton.setOnClickListener(view -> onIdCardClick(view));
        Button brcButton = v.findViewById(ViewIds.brcButton);
        brcButton.setOnClickListener(view -> onBrcClick(view));
        Button brpButton = v.findViewById(ViewIds.brpButton);
        brpButton.setOnClickListener(view -> onBrpClick(view));
    }
}
