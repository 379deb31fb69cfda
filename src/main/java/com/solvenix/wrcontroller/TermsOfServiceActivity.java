/*
 * Shows terms of service HTML, passed in by the launching intent, in a web view styled by the app
 * theme. onCreate reads the traveller ID and session from intent extras before getState is used.
 * It then hides the scan button and spinner found in this layout, records entry and starts the
 * session timeout. The up button closes the screen.
 */
package com.solvenix.wrcontroller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui2.BaseActivity;
import com.solvenix.wrcore.util.IdvSession;

public class TermsOfServiceActivity extends BaseActivity {
    private void hideLoadingViews() {
        Button scanNowButton = findViewById(R.id.scan_now_button);
        ProgressBar loadingSpinner = findViewById(R.id.loading_spinner);

        scanNowButton.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms_of_service);

        travellerId = getIntent().getStringExtra("PARAMETER_IN_TRAVELLER_ID");

        // The session has to be set here, before the getState call for the timeout below.
        setState((IdvSession) getIntent().getParcelableExtra("ApplicationState"));

        setupActionBarWithTitle(getIntent().getStringExtra("PARAMETER_IN_TITLE"));

        WebView content = findViewById(R.id.terms_web_view);
        loadHtmlContent(content, getIntent().getStringExtra("PARAMETER_IN_TOS_TEXT"), null);

        getResourceManager().styleLayoutBackground((ConstraintLayout) findViewById(R.id.root_layout));
        getResourceManager().styleWindow(getWindow());
        getResourceManager().styleViewTree((ViewGroup) findViewById(R.id.root_layout));

        hideLoadingViews();
        recordAction("Terms of service", "enter");

        setSessionTimeout(getState().deviceInfo.SessionTimeout);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the up button does anything: it
        // finishes this activity.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return true;
    }
}
