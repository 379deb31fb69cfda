/*
 * Shows the open-source attestation list in a zoomable WebView, titled from the
 * "PARAMETER_IN_TITLE" extra. It loads the URL from the "OpenSourceAttestationListURL" setting
 * after filling in its {platform} placeholder. A progress bar is shown while each page loads and
 * hidden when it finishes. Unlike the About, accessibility and privacy screens, it reads no
 * traveller id or application state from the intent.
 */
package com.solvenix.wrcontroller;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui2.BaseActivity;

import res.Ids;
import res.Layouts;

import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;

public class OpenSourceAttestationActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(Layouts.openSourceAttestation);
        ProgressBar progressBar = (ProgressBar) this.findViewById(Ids.progressBar);
        setupActionBarWithTitle(this.getIntent().getStringExtra("PARAMETER_IN_TITLE"));
        WebView myWebView = (WebView) this.findViewById(Ids.openSourceWebView);
        WebSettings myWebSettings = myWebView.getSettings();
        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom works
        // while the on-screen zoom buttons stay hidden, and default text size is 18.
        myWebSettings.setLoadWithOverviewMode(true);
        myWebSettings.setUseWideViewPort(true);
        myWebSettings.setSupportZoom(true);
        myWebSettings.setBuiltInZoomControls(true);
        myWebSettings.setDisplayZoomControls(false);
        myWebSettings.setDefaultFontSize(18);

        // Page start and finish toggle the progress bar; received errors only reach the default
        // WebViewClient handling.
        myWebView.setWebViewClient(new WebViewClient(){
        @Override
            public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

            @Override
            public void onReceivedError(
                    WebView view, WebResourceRequest request, WebResourceError error){
            super.onReceivedError(view, request, error);
            }
        });


        String openSoucreURL = getIdvHelper().getString("OpenSourceAttestationListURL");
        // A blank value skips the substitution and is logged and loaded unchanged; otherwise a
        // value ending in "/{platform}" ends in "/android".
        if (!TextFormatUtil.isBlank(openSoucreURL)) {
            // Replace the {platform} constant with android
            openSoucreURL = openSoucreURL.replace("{platform}", "android");
        }
        Logger2.getInstance().debug("OpenSourceAttestationActivity",  "Loading URL " + openSoucreURL);
        myWebView.loadUrl(openSoucreURL);
        getResourceManager().styleLayoutBackground((ConstraintLayout) this.findViewById(Ids.contentRoot));
        getResourceManager().styleWindow(this.getWindow());
        getResourceManager().styleViewTree((ViewGroup) this.findViewById(Ids.contentRoot));
        this.recordAction("Open source software", "enter");
        setSessionTimeout(this.getIdvHelper().getInteger("SessionLengthInMinutes"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(android.R.id.home == item.getItemId()){
            //Go back
            finish();
        }
        return true;
    }

}
