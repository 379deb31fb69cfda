/*
 * Shows a start screen for a camera-based document scan, opened as page 800. A click on start
 * enters the wait state. It then starts the scan at once if camera permission is already held, or
 * logs the request and asks for it. The permission result either starts the scan or clears the
 * wait state. The wait state switches the progress bar and both buttons together, and a null view
 * instead finishes the host activity with a time-out.
 */
package app.valvono;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRResult;

import app.logging.MrzLogQueue;
import androidx.activity.result.contract.ActivityResultContracts;

public class ValvoNoFragment extends DocumentFragmentBase {

    // region Fields

    private final ActivityResultLauncher<String> permissionLauncher;

    // endregion

    // region Constructors

    public ValvoNoFragment() {
        // The launcher is registered at construction because AndroidX requires
        // registerForActivityResult to be called before the fragment is created, so both
        // constructors do it.
        permissionLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult);
    }

    ValvoNoFragment(IdvSession idvSession, ValvoNoFactory.ValvoNoCallback callback) {
        super();

        permissionLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult);

        // Only this constructor sets the session and state listener; the no-argument constructor
        // leaves them unchanged.
        this.session = idvSession;
        this.stateListener = callback;
    }

    static ValvoNoFragment newInstance(IdvSession idvSession,
                                       ValvoNoFactory.ValvoNoCallback callback) {

        ValvoNoFragment fragment = new ValvoNoFragment(idvSession, callback);

        Bundle args = new Bundle();
        // Page 800 maps to "DOC Instructions" in PageTitles.titleForPage.
        args.putInt("page", 800);
        fragment.setArguments(args);

        return fragment;
    }

    // endregion

    // region Callbacks

    private void onPermissionResult(Boolean granted) {
        // The scan starts only on a grant; on denial the wait state is cleared.
        if (granted) {
            startDocumentScan();
        } else if (getView() != null) {
            // The null check keeps setWaitState from taking its time-out path, which it uses for a
            // null view.
            setWaitState(getView(), false);
        }
    }

    // endregion

    // region Handlers

    private void onStartClicked(View view, View ignored) {
        // Both buttons are disabled before the permission check, so another click cannot start a
        // second request or scan while this one is pending.
        setWaitState(view, true);

        int permissionStatus =
                ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

            MrzLogQueue.getInstance()
                    .addEvent("mrzStart", "Asking for permission")
                    .flush(getHostActivity());

            // The result arrives in onPermissionResult, which starts the scan on a grant.
            permissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            startDocumentScan();
        }
    }

    // endregion

    // region Utilities

    private void bindButtons(View view) {
        Button startButton = view.findViewById(ViewIds.startButton);
        // The inflated root view is captured so the handler updates the whole layout, not just the
        // clicked button.
        startButton.setOnClickListener(v -> onStartClicked(view, v));
    }

    // endregion

    // region Overrides

    @Override
    protected void setWaitState(View view, Boolean pleaseWait) {

        // A null view ends the flow: the host activity is finished with a TIMEOUT result and no
        // controls are touched.
        if (view == null) {
            logger.debug("ValvoNoFragment", "setWaitState: view is null");
            // Return results and set appropriate error code.
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
            return;
        }

        Button startButton = view.findViewById(ViewIds.startButton);
        Button cancelButton = view.findViewById(ViewIds.cancelButton);
        ProgressBar progressBar = view.findViewById(ViewIds.progressBar);

        logger.debug("ValvoNoFragment", "setWaitState: Wait state set to " + pleaseWait);

        // For true, the bar is shown and both buttons are disabled, then the method returns early;
        // for false, GONE hides the bar so it takes no layout space, and both buttons are enabled.
        if (pleaseWait) {
            progressBar.setVisibility(View.VISIBLE);
            startButton.setEnabled(false);
            cancelButton.setEnabled(false);
            return;
        }

        progressBar.setVisibility(View.GONE);
        startButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentValvoNo, container, false);

        // The view is non-null here, so this only shows enabled buttons with the bar hidden; it
        // runs before the click listener is bound.
        setWaitState(view, false);
        resetPortraitAttempts();
        bindButtons(view);

        // Styling is applied to the whole tree after binding, and the cast requires the layout
        // root to be a ViewGroup.
        getHostActivity().getResourceManager().styleViewTree((ViewGroup)view);

        return view;
    }

    // endregion

}
