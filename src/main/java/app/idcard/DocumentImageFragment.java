/*
 * Shows two Base64 images, held in the sessionToken and referenceId fields, and hands control back
 * through a ContinueListener when Continue is pressed. newInstance builds the fragment with the
 * session, scan callback, both image strings and the listener. onCreateView inflates the layout
 * and calls setupViews, which binds the images and wires the button. updateScanUi switches between
 * the progress bar and the Continue button, and finishes the host activity with a timeout result
 * when it gets no view.
 */
package app.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

public class DocumentImageFragment extends MrzScanFragment {

    private static final String TAG = "DocumentImageFragment";

    public DocumentImageFragment() {
    }

    /**
     * Callback the owner supplies; onContinue receives this fragment so the owner can act on it.
     */
    interface ContinueListener {
        void onContinue(DocumentImageFragment f);
    }

    ContinueListener continueListener;

    DocumentImageFragment(IdvSession session, MrzScanner.MrzCallback resultCallback, String sessionToken, String referenceToken, ContinueListener listener) {
        this.appState = session;
        this.resultCallback = resultCallback;
        this.sessionToken = sessionToken;
        this.referenceId = referenceToken;
        this.continueListener = listener;
    }

    /**
     * Session, callback, image strings and listener are kept in fields set by the constructor;
     * only the page value 103 goes into the arguments bundle.
     */
    static DocumentImageFragment newInstance(IdvSession session, MrzScanner.MrzCallback resultCallback, String sessionToken, String referenceToken, ContinueListener listener) {
        DocumentImageFragment fragment = new DocumentImageFragment(session, resultCallback, sessionToken, referenceToken, listener);
        Bundle args = new Bundle();
        args.putInt("page", 103);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void updateScanUi(View v, Boolean waitState) {

        if (v == null) {
            logger.debug(TAG, "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
        } else {
            Button btnContinue = v.findViewById(ViewIds.btnDocumentImageContinue);
            ProgressBar progressBar = v.findViewById(ViewIds.progressDocumentImage);
            logger.debug(TAG, "setWaitState: Wait state set to " + waitState);
            if (waitState) {
                progressBar.setVisibility(View.VISIBLE);
                btnContinue.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                btnContinue.setEnabled(true);
            }
        }
    }

    private void setupViews(View view) {
        Button btnContinue = view.findViewById(ViewIds.btnDocumentImageContinue);
        btnContinue.setOnClickListener(v -> onContinueClicked(v));

        ImageView imgVideo = view.findViewById(ViewIds.imgVideo);
        // Each image view is only ever switched to visible here, so a blank string leaves it at
        // the layout's own visibility, while showBase64Image is still called with that string.
        if (!TextFormatUtil.isBlank(sessionToken)) {
            imgVideo.setVisibility(View.VISIBLE);
        }
        showBase64Image(sessionToken, imgVideo);
        imgVideo.setContentDescription(getHostActivity().getLocalizedString(StringIds.videoImageDescription));

        ImageView imgDoc = view.findViewById(ViewIds.imgDocument);
        if (!TextFormatUtil.isBlank(referenceId)) {
            imgDoc.setVisibility(View.VISIBLE);
        }
        showBase64Image(referenceId, imgDoc);
        imgDoc.setContentDescription(getHostActivity().getLocalizedString(StringIds.documentImageDescription));

        // Ends in the idle state, so Continue is usable once both images are bound.
        updateScanUi(view, false);
    }

    private void onContinueClicked(View v) {
        continueListener.onContinue(DocumentImageFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDocumentImage, container, false);
        setupViews(view);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);

        return view;
    }
}
