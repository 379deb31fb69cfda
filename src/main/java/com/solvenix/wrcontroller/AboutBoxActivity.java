/*
 * Shows an About screen built from intent extras: the environment title, traveller id, application
 * state, title, app name and body text. The app version comes from AppHelper rather than an extra.
 * Every text view, the root layout and the window are styled through the resource manager. A link
 * to OpenSourceAttestationActivity appears only when the "DisplayOpenSourceList" config flag is
 * true.
 */
package com.solvenix.wrcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui2.BaseActivity;

import res.Ids;
import res.Layouts;

import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.ConfigManager;

public class AboutBoxActivity extends BaseActivity{
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Layout, extras, state and session timeout are all set before super.onCreate, which runs
        // last.
        setContentView(Layouts.aboutBox);
        setupActionBarWithTitle(this.getIntent().getStringExtra("PARAMETER_IN_ENVIRONMENT"));
        travellerId = this.getIntent().getStringExtra("PARAMETER_IN_TRAVELLER_ID");
        setState(this.getIntent().getParcelableExtra("ApplicationState"));
        TextView titleTV = (TextView) this.findViewById(Ids.aboutTitle);
        titleTV.setText(this.getIntent().getStringExtra("PARAMETER_IN_TITLE"));
        TextView appNameTV = (TextView) this.findViewById(Ids.appName);
        appNameTV.setText(this.getIntent().getStringExtra("PARAMETER_IN_APP_NAME"));
        TextView versionTV = (TextView) this.findViewById(Ids.versionText);
        versionTV.setText(AppHelper.getVersionName(this));
        TextView aboutTV = (TextView) this.findViewById(Ids.aboutContent);
        aboutTV.setText(this.getIntent().getStringExtra("PARAMETER_IN_ABOUT_CONTENT"));
        AboutBoxActivity thisActivity = this;

        TextView openSourceButton = (TextView) this.findViewById(Ids.openSourceLink);
        // The link is set to GONE rather than INVISIBLE when the flag is false, so it takes no
        // layout space.
        openSourceButton.setOnClickListener(view -> thisActivity.openOpenSourceList(view));
        openSourceButton.setVisibility(ConfigManager.getInstance().getBoolean("DisplayOpenSourceList")? View.VISIBLE : View.GONE);

        getResourceManager().styleTextView(titleTV);
        getResourceManager().styleTextView(appNameTV);
        getResourceManager().styleTextView(versionTV);
        getResourceManager().styleTextView(aboutTV);

        getResourceManager().styleLayoutBackground((ConstraintLayout) this.findViewById(Ids.contentRoot));
        getResourceManager().styleWindow(this.getWindow());
        getResourceManager().styleViewTree((ViewGroup) this.findViewById(Ids.contentRoot));
        this.recordAction("About", "enter");
        // The timeout is read from the deviceInfo of the state set above, so setState must come
        // first.
        setSessionTimeout(this.getState().deviceInfo.SessionTimeout);
        super.onCreate(savedInstanceState);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled, but only the home button finishes the activity.
		if(android.R.id.home == item.getItemId()){
			//Go back
			finish();
		}
		return true;
	}

	/**
	 * Passes on only the title extra, which the next screen uses for its action bar.
	 */
	private void openOpenSourceList(View view) {
        Intent intent = new Intent(this, OpenSourceAttestationActivity.class);
        intent.putExtra("PARAMETER_IN_TITLE", this.getIntent().getStringExtra("PARAMETER_IN_TITLE"));
        startActivity(intent);
    }

}
