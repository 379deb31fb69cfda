/*
 * Base for the onboarding steps: holds the session and finish listener each step hands to the
 * next, plus the navigation they share.
 */
package app.onboarding;

import androidx.appcompat.app.ActionBar;

import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

public class WRInfoFragment extends BaseFragment {

    IdvSession session;
    WRInfoLauncher.FinishListener finishListener;

    public WRInfoFragment() {
    }

    /**
     * Assumes the host context is a BaseActivity; the cast fails otherwise.
     */
    BaseActivity getHostActivity() {
        return (BaseActivity) getHostContext();
    }

    /**
     * Shows the fragment under its page title, then sets the up button, window mode and session
     * timeout from the incoming fragment; the timeout is computed with this fragment's session.
     */
    void navigateTo(WRInfoFragment fragment, int page, boolean addToBackStack) {
        getHostActivity().getFragmentHelper().showFragment(fragment, page, PageTitles.getPageTitle(page), addToBackStack);
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }
        getHostActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());
        getHostActivity().setSessionTimeout(fragment.getSessionTimeout(this.session));

    }
}
