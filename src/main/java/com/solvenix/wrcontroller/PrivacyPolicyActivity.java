/*
 * Displays the translated privacy policy string as HTML in a WebView. Traveller id, application
 * state and the action bar title come from intent extras. It then styles the root layout and
 * window, records entry to the screen and sets the session timeout, all before super.onCreate.
 */
package com.solvenix.wrcontroller;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui2.BaseActivity;

import res.Ids;
import res.Layouts;
import res.Strings;

public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(Layouts.privacyPolicy);
        travellerId = this.getIntent().getStringExtra("PARAMETER_IN_TRAVELLER_ID");
        setState(this.getIntent().getParcelableExtra("ApplicationState"));
        setupActionBarWithTitle(this.getIntent().getStringExtra("PARAMETER_IN_ENVIRONMENT"));
        WebView webView = (WebView) this.findViewById(Ids.webView);
        String privacyPolicyString = this.getResourceManager().translate(this.getString(Strings.privacyPolicy));
        // The third argument is null here, where the accessibility screen passes the environment
        // message.
        loadHtmlContent(webView, privacyPolicyString, null);
        getResourceManager().styleLayoutBackground((ConstraintLayout) this.findViewById(Ids.privacyPolicyRoot));
        getResourceManager().styleWindow(this.getWindow());
        getResourceManager().styleViewTree((ViewGroup) this.findViewById(Ids.privacyPolicyRoot));
        this.recordAction("Privacy Policy", "enter");
        setSessionTimeout(this.getIdvHelper().getInteger("SessionLengthInMinutes"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item is reported as handled; only the home button closes the screen.
        if(android.R.id.home == item.getItemId()){
            //Go back
            finish();
        }
        return true;
    }

}
