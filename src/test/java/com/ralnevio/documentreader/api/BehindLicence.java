package com.ralnevio.documentreader.api;

import app.docreader.result.ScenarioInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tests of the screens start behind the licence check: the reader is put in the state that the
 * core's answer to a valid licence (with the "Mrz", "FullAuth" and "Crop" scenarios) would leave, and taken back out after
 * each test. The stand-in core itself accepts no licence.
 */
public final class BehindLicence {
    public static void enter() throws JSONException {
        DocumentReader.getInstance().externalDir = new java.io.File(
                org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Regula").getPath();
        CoreWrapper.initialize();
        ReaderInitCallback callback = new ReaderInitCallback(DocumentReader.getInstance());
        callback.onTransceiverReady(new UniversalDataTransceiver());
        callback.onScenarioListReceived(java.util.Arrays.asList(
                ScenarioInfo.fromJsonString("{\"name\":\"Mrz\",\"frameKWHLandscape\":1.42,\"frameKWHPortrait\":1.42}"),
                ScenarioInfo.fromJsonString("{\"name\":\"FullAuth\",\"UVTorch\":true,\"frameKWHLandscape\":1.42,\"frameKWHPortrait\":1.42}"),
                ScenarioInfo.fromJsonString("{\"name\":\"Crop\",\"manualCrop\":true,\"frameKWHLandscape\":1.42,\"frameKWHPortrait\":1.42}")));
        LicenseStatus status = new LicenseStatus();
        status.parseLicense(new JSONObject("{\"license\":{\"status\":true}}"));
        DocumentReader.getInstance().licenseStatus = status;
        DocumentReader.getInstance().getProcessParams().setScenario("Mrz");
    }

    public static void leave() {
        DocumentReader.getInstance().licenseStatus = new LicenseStatus();
        DocumentReader.getInstance().scanList.clear();
        DocumentReader.getInstance().getProcessParams().manualCrop = null;
        app.scan.Functionality.setUvTorch(DocumentReader.getInstance().getProcessingSettings(), false);
    }
}
