/*
 * Common base for the DTC journey pages, holding the step callback and session that each subclass
 * constructor sets and that a page hands on to the next one. It ties the action bar's up arrow to
 * each page's requiresSession(), lets the details page pop itself on menu items other than
 * ViewIds.menuItem, shows a localized error dialog and pushes the next page through the host
 * activity's fragment helper. Subclasses supply setLoading, which showError calls first, so their
 * views must be bound before any error can be shown.
 */
package com.solvenix.wrdtc;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrdtc.WRDTC.WRDTCStepComplete;

import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.DialogHelper;

public abstract class BaseDtcFragment extends BaseFragment {

    WRDTCStepComplete stepCallback;
    IdvSession session;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuItem) {
            return super.onOptionsItemSelected(item);
        }
        // go back from the DTC details page
        if (getHostActivity().getFragmentHelper().getRequestCode() == 501) {
            getHostActivity().getFragmentHelper().popFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(requiresSession());
    }

    /**
     * Casts without a check, so the fragment must be hosted by a BaseActivity.
     */
    BaseActivity getHostActivity() {
        return (BaseActivity)getHostContext();
    }

    void showError() {
        this.setLoading(false);
        DialogHelper.showHtmlDialog(
                this.getActivity(),
                getHostActivity().getLocalizedString(StringIds.errorDialogTitle),
                null,
                getHostActivity().getLocalizedString(StringIds.errorDialogMessage),
                getHostActivity().getLocalizedString(StringIds.errorDialogButton),
                null,
                null
        );
    }

    void navigateToPage(final BaseDtcFragment fragment, int dtcDetailsPageId) {
        pushPage(fragment, dtcDetailsPageId, false);
    }

    /**
     * The up arrow, soft input mode and session timeout are taken from the incoming page rather
     * than this one, so the host matches what is now shown; the timeout is computed from this
     * page's session.
     */
    void pushPage(final BaseDtcFragment fragment, int dtcDetailsPageId, boolean fullRefresh) {
        getHostActivity().getFragmentHelper().showFragment(fragment, dtcDetailsPageId,
                PageTitles.pageTitle(dtcDetailsPageId), fullRefresh);
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }

        getHostActivity().getWindow().setSoftInputMode(fragment.getLayoutResId());
        getHostActivity().setSessionTimeout(fragment.getSessionTimeout(this.session));
    }

    /**
     * shows the progress indicator and disables the controls while loading
     *
     * @param loading true if it's loading data
     */
    abstract void setLoading(boolean loading);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
