package com.solvenix.wrcontroller;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The About box's open source link: the configured list, for this platform. */
@RunWith(RobolectricTestRunner.class)
public class OpenSourceAttestationActivityTest {

    @Test
    public void loadsTheConfiguredListForAndroid() {
        ArrayList<UserJourneyApi.ConfigItem> config = new Gson().fromJson(
                "[{\"Key\":\"OpenSourceAttestationListURL\",\"Value\":\"https://example.test/oss-{platform}.html\"},"
                        + "{\"Key\":\"SessionLengthInMinutes\",\"Value\":10}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType());
        ConfigManager.getInstance().load(config);
        String colors = "{\"background\":\"#FFFFFF\",\"text\":\"#000000\"}";
        ResourceManager.getInstance(RuntimeEnvironment.getApplication()).applyTheme(new Gson().fromJson("{\"colors\":{\"navigationBar\":" + colors
                + ",\"introPage\":" + colors + ",\"introButton\":" + colors + ",\"page\":" + colors + ",\"button\":" + colors
                + ",\"secondaryButton\":" + colors + "},\"fonts\":{},\"styles\":{\"button\":{\"corner\":\"rounded\"},"
                + "\"introSpinner\":{\"color\":\"#000000\"},\"pageSpinner\":{\"color\":\"#000000\"}}}", ResourceManager.UITheme.class));

        OpenSourceAttestationActivity activity = Robolectric.buildActivity(OpenSourceAttestationActivity.class).setup().get();

        WebView webView = activity.findViewById(res.Ids.openSourceWebView);
        assertEquals("https://example.test/oss-android.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
