/*
 * Asks whether the identity card has a chip and routes the journey from that answer. A chip card
 * goes to the passport-select page only when the DisplayCardChipQuestion setting is on and the
 * host activity has an nfc or nfc2 context step; otherwise the session flag is cleared and MRZ
 * scanning opens in scan mode 1. Any other card goes to the document intro page. The session and
 * result callback given at construction are passed unchanged to whichever fragment comes next.
 */
package app.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

public class CardTypeFragment extends MrzScanFragment {

    /**
     * Used by newInstance; the public no-argument constructor leaves the session and callback
     * unset.
     */
    CardTypeFragment(IdvSession session, MrzScanner.MrzCallback resultCallback){
        super();

        this.appState = session;
        this.resultCallback = resultCallback;
    }

    public CardTypeFragment(){
    }
    static CardTypeFragment newInstance(IdvSession session, MrzScanner.MrzCallback resultCallback) {
        CardTypeFragment fragment = new CardTypeFragment(session, resultCallback);
        Bundle args = new Bundle();
        args.putInt("page", 104);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean requiresSession() {
        // Whether a session is required follows the global MrzScanner.multipleDocuments setting
        // rather than being fixed.
        return MrzScanner.multipleDocuments;
    }

    @Override
    void updateScanUi(View view,Boolean waiting) {
    }

    private void onChipCardClicked(View view){
        ConfigManager configManager = ConfigManager.getInstance();
        // Needs both the setting and at least one of the two nfc steps; if either is missing, the
        // chip card goes straight to MRZ scanning.
        if(configManager.getBoolean("DisplayCardChipQuestion") && (getHostActivity().hasContextStep("nfc") || getHostActivity().hasContextStep("nfc2"))){
            showFragment(PassportSelectFragment.newInstance(appState, resultCallback), 106);
        }
        else{
            // Only the direct-to-scan branch resets the flag; the passport-select branch leaves it
            // as it is.
            appState.isFlagged = false;
            showFragment(IDCardMRZFragment.newInstance(appState, resultCallback, 1), 109);
        }
    }

    private void onOtherCardClicked(View view){
        showFragment(DocumentIntroFragment.newInstance(appState, resultCallback),105);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(LayoutIds.cardType, container, false);

        Button button = view.findViewById(ViewIds.chipCardButton);
        button.setOnClickListener(this::onChipCardClicked);

        Button otherButton = view.findViewById(ViewIds.otherCardButton);
        otherButton.setOnClickListener(this::onOtherCardClicked);

        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        return view;
    }
}
