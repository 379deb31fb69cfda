package com.fenrotec.gidv;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.binding.WebViewBinding;
import app.ui.NfcBaseActivity;

/**
 * The open-source software list that the about box links to: the page at PARAMETER_IN_URL (the app's
 * AboutOpenSourceSoftwareUrl setting) under the title PARAMETER_IN_TITLE.
 */
public class OpenSourceAttestationActivity extends NfcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewBinding binding = WebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        configureActionBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("PARAMETER_IN_TITLE"));
        }
        binding.webView.loadUrl(getIntent().getStringExtra("PARAMETER_IN_URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }
}
