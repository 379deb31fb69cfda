/*
 * Keeps one process-wide ApplicationResource, created on first request, and at start turns logging
 * off and sets up RestClient with the API base URL, which the "mobileapi.url" system property can
 * override.
 */
package com.fenrotec.gidv;

import android.app.Application;

import util.AppLogger;
import app.fragments.RootCheck;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.restapi.RestClient;

public class MainApp extends Application {

    private static ApplicationResource appConfig;

    public static ApplicationResource getAppConfig() {
        if (appConfig == null) {
            synchronized (ApplicationResource.class) {
                appConfig = new ApplicationResource();
            }
        }
        return appConfig;
    }

    private void setupApi() {
        AppLogger.setEnabled(false);

        String apiUrl = System.getProperty("mobileapi.url", "https://mobile.example/mobileapi/");

        RestClient.setup(RootCheck.paths, apiUrl, MainActivity.class);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so RestClient is set up before the base Application setup
        // runs.
        setupApi();
        super.onCreate();
    }
}
