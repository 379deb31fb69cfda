/*
 * Offers a choice between entering the MRZ by hand and scanning with the camera. Each button sets
 * the host state's isFlagged, then shows the next fragment with its own page number, passing on
 * appState and resultCallback.
 */
package app.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui2.BaseActivity;

import com.solvenix.wrcore.util.IdvSession;

public class PassportSelectFragment extends MrzScanFragment {

    public PassportSelectFragment() {}

    PassportSelectFragment(IdvSession appState, MrzScanner.MrzCallback resultCallback){
        this.appState = appState;
        this.resultCallback = resultCallback;
    }

    /**
     * Attaches a Bundle holding 106 under the "page" key, like the other fragments built this way.
     */
    static PassportSelectFragment newInstance(IdvSession appState, MrzScanner.MrzCallback resultCallback){

        PassportSelectFragment fragment = new PassportSelectFragment(appState, resultCallback);

        Bundle args = new Bundle();
        args.putInt("page", 106);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds.fragmentPassportSelect, container, false);

        Button passportCheckBtn = (Button) v.findViewById(R.id.passportCheck);
        passportCheckBtn.setOnClickListener(this::onEnterManually);

        Button passportScanBtn = (Button) v.findViewById(R.id.passportScan);
        passportScanBtn.setOnClickListener(this::onScanWithCamera);

        BaseActivity act = this.getHostActivity();
        act.getResourceManager().styleViewTree((ViewGroup) v);

        return v;
    }

    /**
     * Sets isFlagged to false, then opens IDCardMRZFragment with argument 1 as page 109.
     */
    private void onEnterManually(View v) {

        this.getHostActivity().getState().isFlagged = false;
        this.showFragment(IDCardMRZFragment.newInstance(this.appState, this.resultCallback, 1),
                109
        );
    }

    /**
     * Sets isFlagged to true, then opens DocumentChoiceFragment as page 107.
     */
    private void onScanWithCamera(View v) {

        this.getHostActivity().getState().isFlagged = true;
        this.showFragment(DocumentChoiceFragment.newInstance(this.appState, this.resultCallback),
                107
        );
    }

    @Override
    void updateScanUi(View v, Boolean wait) {

    }

    @Override
    public boolean requiresSession() {
        return true;
    }
}
