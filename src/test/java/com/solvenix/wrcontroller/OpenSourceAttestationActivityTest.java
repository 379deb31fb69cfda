package com.solvenix.wrcontroller;

import static org.junit.Assert.assertEquals;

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

/** The About box's open source link: it opens the configured list, for this platform. */
@RunWith(RobolectricTestRunner.class)
public class OpenSourceAttestationActivityTest {

    @Test
    public void aboutBoxOpensTheListUnderItsTitle() {
        loadConfig();
        IdvSession session = new IdvSession();
        session.deviceInfo.SessionTimeout = 10;
        session.deviceInfo.SessionTimeoutWarning = 60;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutBoxActivity.class)
                .putExtra("ApplicationState", session).putExtra("PARAMETER_IN_TITLE", "About");
        AboutBoxActivity about = Robolectric.buildActivity(AboutBoxActivity.class, intent).setup().get();

        about.findViewById(res.Ids.openSourceLink).performClick();

        Intent started = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceAttestationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("About", started.getStringExtra("PARAMETER_IN_TITLE"));
    }

    @Test
    public void loadsTheConfiguredListForAndroid() {
        loadConfig();

        OpenSourceAttestationActivity activity = Robolectric.buildActivity(OpenSourceAttestationActivity.class).setup().get();

        WebView webView = activity.findViewById(res.Ids.openSourceWebView);
        assertEquals("https://example.test/oss-android.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    private static void loadConfig() {
        ArrayList<UserJourneyApi.ConfigItem> config = new Gson().fromJson(
                "[{\"Key\":\"OpenSourceAttestationListURL\",\"Value\":\"https://example.test/oss-{platform}.html\"},"
                        + "{\"Key\":\"SessionLengthInMinutes\",\"Value\":10},{\"Key\":\"DisplayOpenSourceList\",\"Value\":true}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType());
        ConfigManager.getInstance().load(config);
        String colors = "{\"background\":\"#FFFFFF\",\"text\":\"#000000\"}";
        ResourceManager.getInstance(RuntimeEnvironment.getApplication()).applyTheme(new Gson().fromJson("{\"colors\":{\"navigationBar\":" + colors
                + ",\"introPage\":" + colors + ",\"introButton\":" + colors + ",\"page\":" + colors + ",\"button\":" + colors
                + ",\"secondaryButton\":" + colors + "},\"fonts\":{},\"styles\":{\"button\":{\"corner\":\"rounded\"},"
                + "\"introSpinner\":{\"color\":\"#000000\"},\"pageSpinner\":{\"color\":\"#000000\"}}}", ResourceManager.UITheme.class));
    }
}
