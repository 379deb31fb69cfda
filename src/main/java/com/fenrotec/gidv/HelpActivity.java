/*
 * Shows the help page in a WebView. The action bar title comes from the launching intent, and the
 * body is the config string for the contact-us key, wrapped in an HTML page whose inline CSS loads
 * two fonts from the app's assets. The Up button finishes the activity; any other menu item is
 * only logged.
 */
package com.fenrotec.gidv;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.binding.SecondWebViewBinding;
import app.ui.NfcBaseActivity;
import util.AppLogger;

import com.fenrotec.appbase.models.LegalContentKey;

public class HelpActivity extends NfcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SecondWebViewBinding binding = SecondWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        configureActionBar();

        String title = getIntent().getStringExtra("PARAMETER_IN_TITLE");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        // The negative bottom margin on h2 pulls the following span up by half a line; em sizes
        // scale from the 18 px default set below.
        String fontcss = "<style type='text/css'>@font-face {font-family: 'GDSTransport';src: url('file:///android_asset/gdstransportnormal.ttf')} @font-face {font-family: 'GDSTransportBold';src: url('file:///android_asset/gdstransportbold.ttf')} h2 {font-family: 'GDSTransportBold'; margin-bottom: -0.5em;} span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} a {color: #005EA5;text-underline-position: under}</style>";
        String html = "<html><head>" +
                fontcss +
                "</head><body>"
                + MainApp.getAppConfig().getStringByKey(LegalContentKey.contactUsContent.toString()) +
                "</body></html>";

        binding.webView.getSettings().setDefaultFontSize(18);
        // With the app's private files directory as the base URL, relative paths in the configured
        // content resolve to files stored there.
        String webRoot = "file://" + getFilesDir().getAbsolutePath() + "/";
        binding.webView.loadDataWithBaseURL(webRoot, html, "text/html", "UTF-8", "");
        createRequest("Help", "enter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        } else {
            AppLogger.d("HelpActivity", "onOptionsItemSelected: no existing ID of " + item.getItemId());
        }
        return true;
    }
}
