/*
 * Offers a choice between scanning the ID card MRZ and choosing another document. If the session's
 * NFC config is absent or marked optional, the scan option stays visible and the NFC title and
 * description texts are filled in. If NFC is mandatory, the scan button and divider are hidden, so
 * only the other-document path is left. Scanning opens the MRZ fragment in scan mode 1. The other
 * path clears the session flag and opens the document selector.
 */
package app.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.util.IdvSession;

public class DocumentChoiceFragment extends MrzScanFragment {

    DocumentChoiceFragment(IdvSession appState, MrzScanner.MrzCallback resultCallback){
        super();

        this.appState = appState;
        this.resultCallback = resultCallback;
    }

    public DocumentChoiceFragment(){
    }
    static DocumentChoiceFragment newInstance(IdvSession session, MrzScanner.MrzCallback resultCallback) {
        DocumentChoiceFragment fragment = new DocumentChoiceFragment(session, resultCallback);
        Bundle args = new Bundle();
        args.putInt("page", 107);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean requiresSession() {
        // Unlike the card-type page, this page always requires a session.
        return true;
    }

    @Override
    void updateScanUi(View view,Boolean waiting) {
    }

    private void onScanMrzClicked(View view){

        showFragment(IDCardMRZFragment.newInstance(appState, resultCallback, 1), 109);
    }

    private void onOtherDocumentClicked(View view){
        // Only this path resets the flag; the scan path leaves it untouched.
        appState.isFlagged = false;
        showFragment(DocumentSelectorFragment.newInstance(appState, resultCallback), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(LayoutIds.documentChoice, container, false);

        Button scanButton = view.findViewById(ViewIds.primaryButton);

        scanButton.setOnClickListener(this::onScanMrzClicked);

        // deviceInfo is read without a null check, so the session must already carry device info
        // when the view is built.
        ApplicationConfigApi.NfcConfig nfcConfig = appState.deviceInfo.NFC;

        // A missing NFC block is handled the same way as optional NFC: the texts are set and the
        // scan button stays.
        if(nfcConfig == null || nfcConfig.NfcOptional){
            TextView nfcTitle = (TextView)view.findViewById(ViewIds.nfcTitle);
            TextView nfcDescription = (TextView)view.findViewById(ViewIds.nfcDescription);
            nfcTitle.setText(getString(StringIds.nfcTitle));
            nfcDescription.setText(getString(StringIds.nfcDescription));
        }
        else{
            // With mandatory NFC, the scan button and its divider are both hidden, leaving only
            // the secondary button.
            scanButton.setVisibility(View.GONE);
            View divider =  view.findViewById(ViewIds.divider);
            divider.setVisibility(View.GONE);
        }

        Button otherDocumentButton = view.findViewById(ViewIds.secondaryButton);
        otherDocumentButton.setOnClickListener(this::onOtherDocumentClicked);


        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        return view;
    }
}
