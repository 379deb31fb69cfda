/*
 * Shows the about screen: a scrolling text layout whose action bar title and version line come
 * from the app config. The third text view is underlined and opens OpenSourceAttestationActivity
 * with this screen's title and the URL received in the launching intent. The Up button closes the
 * screen.
 */
package com.fenrotec.gidv;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.binding.TextScrollBinding;
import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.AboutText;

public class AboutBoxActivity extends NfcBaseActivity {
    /**
     * Forwards title and url under the extra keys the attestation screen reads; url is null when
     * the launching intent carried no open-source URL extra.
     */
    private void openAttestation(String title, String url, View view) {
        Intent intent = new Intent(this, OpenSourceAttestationActivity.class);
        intent.putExtra("PARAMETER_IN_TITLE", title);
        intent.putExtra("PARAMETER_IN_URL", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = MainApp.getAppConfig();
        app.binding.TextScrollBinding binding = TextScrollBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        configureActionBar();

        String title = appConfig.getStringByKey(AboutText.Title.toString());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        String buildVersion = appConfig.getStringByKey(AboutText.Version.toString());
        // The configured label gets a fixed suffix appended after a space.
        buildVersion = buildVersion + " 2.0.265";
        binding.fifthText.setText(buildVersion);

        String url = getIntent().getStringExtra("PARAMETER_IN_OPEN_SOURCE_URL");

        binding.thirdText.getPaint().setUnderlineText(true);
        binding.thirdText.setOnClickListener(v -> openAttestation(title, url, v));
        createRequest("About", "enter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        // Returns true for every item, so no selection falls through to default handling.
        return true;
    }
}
