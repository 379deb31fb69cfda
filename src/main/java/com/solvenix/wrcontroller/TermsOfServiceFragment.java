/*
 * Terms-of-service screen that shows the journey's terms for the current locale and lets the user
 * accept or decline. Accepting applies the session timeout from device info and goes on to the
 * guidance screens or to the next journey step. Declining finishes the activity with the
 * declined-terms result.
 */
package com.solvenix.wrcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.WRResult;

import res.R;

public class TermsOfServiceFragment extends AppFragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_terms_of_service, container, false);

        WebView webView = (WebView)contentView.findViewById(R.id.terms_web_view);

        // The terms items of the current culture are joined in list order and loaded into the web
        // view once; the items of the journey's other cultures are left out.
        String locale = getMainActivity().getResourceManager().getLocale();
        StringBuilder termsContent = new StringBuilder();
        for (UserJourneyApi.TermsOfServiceItem item : getMainActivity().getState().config.TermsOfService) {
            // With a null locale no item matches, and an empty result leaves the web view
            // unloaded.
            if (locale != null && locale.equals(item.CultureCode))
                termsContent.append(item.TermsOfServiceContent);
        }
        if (termsContent.length() > 0) {
            getMainActivity().loadHtmlContent(webView, termsContent.toString(), null);
        }

        Button acceptButton = (Button)contentView.findViewById(R.id.accept_button);

        acceptButton.setOnClickListener(this::onAcceptClicked);

        Button declineButton = (Button)contentView.findViewById(R.id.decline_button);

        // When the flag is false the button keeps the visibility set in the layout; its listener
        // is attached in both cases.
        if (ConfigManager.getInstance().getBoolean("DisplayTermsOfServiceDecline"))
        {
            declineButton.setVisibility(View.VISIBLE);
        }

        declineButton.setOnClickListener(this::onDeclineClicked);

        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.GONE);

        getMainActivity().applyActionBarIcon();

        getMainActivity().getResourceManager().styleViewTree(((ViewGroup)contentView));

        return contentView;
    }

    private void onAcceptClicked(View view) {

        // The session timeout from device info is applied only when the user accepts.
        getMainActivity().setSessionTimeout(getMainActivity().getState().deviceInfo.SessionTimeout);

        if (getMainActivity().getState().deviceInfo.DisplayGuidanceScreens) {
            // With guidance screens enabled the activity navigates to position 5; otherwise the
            // journey moves to its next step.
            getMainActivity().navigateToPosition(5);
        } else {
            getMainActivity().moveToNextStep();
        }
    }

    private void onDeclineClicked(View view) {
        ActivityResultUtil.finishWithResult(getMainActivity(), WRResult.DECLINED_TERMS_OF_SERVICE, "Terms of service declined");
    }

    /**
     * Stores the page number in the arguments under "page"; arguments set this way are restored
     * with the fragment when it is recreated.
     */
    static TermsOfServiceFragment newInstance(int page) {

        TermsOfServiceFragment fragment = new TermsOfServiceFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

}
