/*
 * Opens the About, open-source list and terms-of-service activities under Robolectric and checks
 * what each one loads or starts. Each test first calls loadConfig, which loads three settings into
 * the ConfigManager singleton and applies a theme through ResourceManager, since the pages read
 * these shared instances. Pages that need a journey session get it in their intent from
 * pageIntent.
 */
package com.solvenix.wrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The journey's information pages: About with its open source list, and the terms of service. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivitiesTest {

    @Test
    public void aboutBoxOpensTheListUnderItsTitle() {
        loadConfig();
        // The title extra is the value the About page must pass on to the list it opens.
        Intent intent = pageIntent(AboutBoxActivity.class).putExtra("PARAMETER_IN_TITLE", "About");
        AboutBoxActivity about = Robolectric.buildActivity(AboutBoxActivity.class, intent).setup().get();

        // A click on the open-source link starts the list page rather than showing it in place.
        about.findViewById(res.Ids.openSourceLink).performClick();

        Intent started = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceAttestationActivity.class.getName(), started.getComponent().getClassName());
        // The list page receives the same title extra.
        assertEquals("About", started.getStringExtra("PARAMETER_IN_TITLE"));
    }

    @Test
    public void loadsTheConfiguredListForAndroid() {
        loadConfig();

        OpenSourceAttestationActivity activity = Robolectric.buildActivity(OpenSourceAttestationActivity.class).setup().get();

        WebView webView = activity.findViewById(res.Ids.openSourceWebView);
        // The configured list address is loaded with its {platform} placeholder filled in as
        // android.
        assertEquals("https://example.test/oss-android.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void termsPageShowsTheTermsItIsGiven() {
        loadConfig();
        // The terms arrive as HTML text in an intent extra, not as an address.
        Intent intent = pageIntent(TermsOfServiceActivity.class).putExtra("PARAMETER_IN_TOS_TEXT", "<p>Terms v7</p>");
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();

        WebView webView = terms.findViewById(R.id.terms_web_view);
        // The given HTML is wrapped into a full page, ending just before its closing body and html
        // tags, and loaded as data.
        assertTrue(Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Terms v7</p></body></html>"));
    }

    /** The page's intent with the journey's session, as the journey opens it. */
    private static Intent pageIntent(Class<?> page) {
        IdvSession session = new IdvSession();
        // The session carries a timeout of 10 and a warning value of 60.
        session.deviceInfo.SessionTimeout = 10;
        session.deviceInfo.SessionTimeoutWarning = 60;
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("ApplicationState", session);
    }

    private static void loadConfig() {
        // Gson parses the three key and value pairs into ConfigItems: the list address, the
        // session length and whether the open-source list is shown.
        ArrayList<UserJourneyApi.ConfigItem> config = new Gson().fromJson(
                "[{\"Key\":\"OpenSourceAttestationListURL\",\"Value\":\"https://example.test/oss-{platform}.html\"},"
                        + "{\"Key\":\"SessionLengthInMinutes\",\"Value\":10},{\"Key\":\"DisplayOpenSourceList\",\"Value\":true}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType());
        ConfigManager.getInstance().load(config);
        // The theme is applied to the application's ResourceManager, shared by every page built
        // afterwards.
        ResourceManager.getInstance(RuntimeEnvironment.getApplication()).applyTheme(app.ui2.TestHost.theme());
    }
}
