/*
 * Shared base for the flow's fragments. It reads the page index from the "page" argument, and on
 * each start it logs and flushes a navigation entry and refreshes the title. It gives subclasses
 * typed access to MainActivity and its resource provider, plus helpers that turn text into spans
 * whose link opens either a URL or the help activity.
 */
package com.fenrotec.gidv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import app.ui.BaseFragment;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.ErrorMessageKey;

import util.ErrorHandler;

import logging.NavigationLogQueue;

public class WRFragmentBase extends BaseFragment {
    /**
     * Only URLs starting with "http", which also covers "https", open with ACTION_VIEW; null and
     * any other value fall back to the help activity.
     */
    private Intent buildLinkIntent(String url) {
        if (url != null && url.startsWith("http")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return buildHelpActivityIntent();
    }
    private void sendAnalyticsEvent() {
        NavigationLogQueue.getInstance().flush(getMainActivity());
    }

    @Override
    protected boolean isBackEnabled() {
        return super.isBackEnabled();
    }
    @Override
    protected int getTimeoutSeconds(ApplicationState appSettings) {
        return super.getTimeoutSeconds(appSettings);
    }
    @Override
    protected int getDefaultFlags() {
        return super.getDefaultFlags();
    }
    protected Intent buildHelpActivityIntent() {
        MainActivity activity = getMainActivity();
        // The help activity is always opened with "DEV" in the PARAMETER_IN_TITLE extra.
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("PARAMETER_IN_TITLE", "DEV");
        return intent;
    }
    /**
     * Renders the HTML details and makes the configured already-applied link text inside them open
     * the help activity.
     */
    protected SpannableString buildLinkedErrorText(String details) {
        return super.linkifyText(
                new SpannableString(ErrorHandler.fromHtml(details)),
                getStringsProvider().getStringByKey(ErrorMessageKey.contextCorrelationIdAlreadyAppliedLinkText.toString()),
                buildHelpActivityIntent()
        );
    }

    protected SpannableString applyLink(Spannable str, String linkText, String url) {
        return super.linkifyText(str, linkText, buildLinkIntent(url));
    }

    protected void onSessionReset() {
    }

    protected void logScreenEntry() {
        // Records entry to the step named for currentIndex. onStart adds this before flushing the
        // queue, so the entry goes out in that same flush.
        NavigationLogQueue.getInstance().addNavigation(StepNames.getStepName(currentIndex), "enter");
    }
    @Override
    public void onStart() {
        super.onStart();
        logger.d("WRFragmentBase", "onStart: Fragment has started");
        logScreenEntry();
        sendAnalyticsEvent();
        getMainActivity().updateTitle();
    }
    protected MainActivity getMainActivity() {
        // Assumes the fragment is attached to a MainActivity; any other host makes this cast
        // throw.
        return (MainActivity) getAttachedContext();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, currentIndex keeps its existing value. The newInstance factories
        // always supply "page".
        if (getArguments() != null) {
            currentIndex  = getArguments().getInt("page");
        }
    }
    protected ApplicationResource getStringsProvider() {
        return getMainActivity().appConfig;
    }
}
