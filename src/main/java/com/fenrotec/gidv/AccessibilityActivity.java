/*
 * Displays the accessibility statement in a WebView. The action bar title comes from the launching
 * intent, and the body is the config string for the accessibility content key, wrapped in an HTML
 * page whose inline CSS loads two fonts from the app's assets. The Up button finishes the
 * activity; any other menu item is only logged.
 */
package com.fenrotec.gidv;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.binding.WebViewBinding;
import app.ui.NfcBaseActivity;
import util.AppLogger;

import com.fenrotec.appbase.models.LegalContentKey;

public class AccessibilityActivity extends NfcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WebViewBinding binding = WebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        configureActionBar();

        String title = getIntent().getStringExtra("PARAMETER_IN_TITLE");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        String fontcss = "<style type='text/css'>@font-face {font-family: 'GDSTransport';src: url('file:///android_asset/gdstransportnormal.ttf')} @font-face {font-family: 'GDSTransportBold';src: url('file:///android_asset/gdstransportbold.ttf')} h1 {font-size: 1em;font-family: 'GDSTransportBold'; margin-bottom: -1em;} span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} a {color: #005EA5;text-underline-position: under}</style>";
        String html = "<html><head>" +
                fontcss +
                "</head><body>"
                + MainApp.getAppConfig().getStringByKey(LegalContentKey.accessibilityContent.toString()) +
                "</body></html>";

        binding.webView.getSettings().setDefaultFontSize(18);

        binding.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
        createRequest("AccessibilityStatement", "enter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            AppLogger.d("AccessibilityActivity", "onOptionsItemSelected: no existing ID of " + item.getItemId());
        }
        // Every item reports handled, including ids this screen does not know.
        return true;
    }
}
