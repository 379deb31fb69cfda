/*
 * Shows a help screen. onCreate reads the traveller id, session state and environment from the
 * launching intent, then sets the title and loads the translated help HTML into a web view. It
 * also styles the window and root layout, records an entry action and applies the configured
 * session length before calling super.onCreate last. The home/up item closes the screen; any other
 * item is logged.
 */
package com.solvenix.wrcore;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.LayoutIds;
import app.ui2.StringIds;
import app.ui2.ViewIds;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.activity_help);
        this.travellerId = this.getIntent().getStringExtra("PARAMETER_IN_TRAVELLER_ID");

        // The state arrives as a Parcelable extra under "ApplicationState" and must be set before
        // later calls that rely on the session.
        IdvSession state = getIntent().getParcelableExtra("ApplicationState");
        this.setState(state);
        String environment = getIntent().getStringExtra("PARAMETER_IN_ENVIRONMENT");

        setupActionBarWithTitle(environment);

        WebView webView = findViewById(ViewIds.help_web_view);
        loadHtmlContent(webView,getResourceManager().translate(getString(StringIds.help_content)),null);
        getResourceManager().styleLayoutBackground(findViewById(ViewIds.root_layout));
        getResourceManager().styleWindow(getWindow());
        getResourceManager().styleViewTree(findViewById(ViewIds.root_layout));
        recordAction("Help", "enter");
        setSessionTimeout(getIdvHelper().getInteger("SessionLengthInMinutes"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (android.R.id.home == item.getItemId()) {
          finish();
      } else{
        settings.debug("HelpActivity", "onOptionsItemSelected: no existing ID of " + item.getItemId());
      }
      // Returns true for every item, so unmatched items are still reported as handled.
      return true;
    }
}
