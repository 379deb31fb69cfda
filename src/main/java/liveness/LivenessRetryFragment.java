/*
 * Retry page, created with page code 301, that offers two buttons. Retry opens a new liveness page
 * as page 300 when the session's provider is 1, and skip shows the skip warning with empty tokens
 * and a null dialog callback. Both buttons are bound in onCreateView through the alt view ids.
 */
package liveness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;

public class LivenessRetryFragment extends LivenessFragmentBase {

/**
 * Page offering to retry or skip liveness.
 */
    public LivenessRetryFragment() {
        // Leaves session and callback unset; newInstance uses the two-argument constructor, which
        // fills them.
        super();
    }

    LivenessRetryFragment(IdvSession session, Liveness.Callback callback) {
        super();
        this.session = session;
        this.callback = callback;
    }

    static LivenessRetryFragment newInstance(IdvSession session, Liveness.Callback callback) {
        Logger2.getInstance().debug("LivenessRetryFragment", "create called");
        LivenessRetryFragment fragment = new LivenessRetryFragment(session, callback);
        Bundle args = new Bundle();
        // Only the page code goes into the arguments bundle; session and callback are kept in
        // fields.
        args.putInt("page", 301);
        fragment.setArguments(args);
        return fragment;
    }

    private void onRetryClicked(View view) {
        logger.info("LivenessRetryFragment", "onClick: Retry liveness");
        // Any other provider value makes retry do nothing. LivenessProvider is unboxed here, so it
        // must already be set, as startLiveness does.
        if(session.deviceInfo.LivenessProvider.intValue() == 1) {
            navigateToFragment(JalleLorLivenessFragment.newInstance(session, callback), 300, true);
        }
    }

    private void onSkipClicked(View view) {
        showSkipWarning("", "", "skipped on retry page", null);
    }

    public @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("LivenessRetryFragment", "onCreateView called");
        ViewGroup rootView = (ViewGroup)inflater.inflate(LayoutIds.retryLayout, container, false);
        Button button = rootView.findViewById(ViewIds.retryButtonIdAlt);
        button.setOnClickListener(view -> onRetryClicked(view));
        button = rootView.findViewById(ViewIds.skipButtonIdAlt);
        button.setOnClickListener(view -> onSkipClicked(view));
        // Styling runs after inflation and listener binding, over the whole inflated tree.
        getHostActivity().getResourceManager().styleViewTree(rootView);

        return rootView;
    }
}
