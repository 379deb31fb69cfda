/*
 * Shows the terms of service from the app config as styled HTML in a WebView, with the title taken
 * from the launching intent's PARAMETER_IN_TITLE extra. The content is wrapped in a page with
 * asset fonts and link styling. The button and progress bar are hidden, and createRequest is
 * called with the screen name and "enter".
 */
package com.fenrotec.gidv;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import app.binding.WebButtonBinding;
import app.fragments.ViewIds;
import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.LegalContentKey;

public class TermsOfServiceActivity extends NfcBaseActivity
{

    /**
     * Labels the button from its config key, then hides both the button and the progress bar so
     * only the web content shows.
     */
    private void initViews() {
        Button contentButton = findViewById(ViewIds.contentFrame);
        contentButton.setText(MainApp.getAppConfig().getStringByKey(LegalContentKey.termsOfServicePrimaryButton.toString()));
        ProgressBar progress = findViewById(ViewIds.bodyText);
        contentButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebButtonBinding binding = WebButtonBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        configureActionBar();
        Intent intent = getIntent();
        String title = intent.getStringExtra("PARAMETER_IN_TITLE");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // The stylesheet loads the two fonts from the app's assets, and the config content is
        // placed between the body tags as raw HTML.
        String bodyContent = "<html><head><style type='text/css'>" +
                "@font-face {font-family: 'GDSTransport';src: url('file:///android_asset/gdstransportnormal.ttf')} " +
                "@font-face {font-family: 'GDSTransportBold';src: url('file:///android_asset/gdstransportbold.ttf')} " +
                "h1 {font-size: 1em;font-family: 'GDSTransportBold'; margin-bottom: -1em;} " +
                "span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} " +
                "a {color: #005EA5;text-underline-position: under}</style></head><body>" +
                MainApp.getAppConfig().getStringByKey(LegalContentKey.termsOfServiceContent.toString())
                + "</body></html>";
        String mimetype = "text/html";
        String encoding = "UTF-8";
        // The trailing slash makes relative links in the content resolve inside the app's files
        // directory.
        String baseUrl = "file://" + this.getFilesDir().getAbsolutePath() + "/";

        // The 1em font sizes in the stylesheet scale from this default of 18.
        binding.webView.getSettings().setDefaultFontSize(18);

        binding.webView.loadDataWithBaseURL(baseUrl, bodyContent, mimetype, encoding, "");


        initViews();
        createRequest("Terms of service", "enter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the screen, but every item is reported as handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }
}
