/*
 * Displays the accessibility statement. The translated string resource is loaded as HTML into a
 * WebView, with the environment message passed as the third argument and also used as the action
 * bar title. Traveller id and application state are read from the intent first, and the session
 * timeout comes from the "SessionLengthInMinutes" setting.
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

public class AccessibilityActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    settings.info("AccessibilityActivity", "Started Accessibility Activity");

    setContentView(Layouts.accessibility);
    travellerId = this.getIntent().getStringExtra("PARAMETER_IN_TRAVELLER_ID");
    setState(this.getIntent().getParcelableExtra("ApplicationState"));

    String environmentMessage = this.getIntent().getStringExtra("PARAMETER_IN_ENVIRONMENT");

    setupActionBarWithTitle(environmentMessage);

    // The variable holds the translated accessibility statement resource.
    String privacyPolicyString = this.getResourceManager().translate(this.getString(Strings.accessibilityStatement));
    WebView webView = (WebView) this.findViewById(Ids.webView);

    loadHtmlContent(webView, privacyPolicyString, environmentMessage);

    getResourceManager().styleLayoutBackground((ConstraintLayout) this.findViewById(Ids.accessibilityRoot));
    getResourceManager().styleWindow(this.getWindow());
    getResourceManager().styleViewTree((ViewGroup) this.findViewById(Ids.accessibilityRoot));
    this.recordAction("AccessibilityStatement", "enter");

    var sessionTimeout = getIdvHelper().getInteger("SessionLengthInMinutes");
    setSessionTimeout(sessionTimeout);

    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only home finishes; true is returned for every item, marking it handled.
    if (android.R.id.home == item.getItemId()) {
      //Go back
      finish();
    }
    return true;
  }

}
