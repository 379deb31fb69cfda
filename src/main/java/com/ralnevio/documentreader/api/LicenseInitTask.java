/*
 * Runs on a worker thread once the native wrapper exists. It ensures a stored user ID, installs a
 * new UniversalDataTransceiver as the core's sender, sends the init params to the core, and parses
 * the JSON response into scenarios, LicenseDetails, LicenseStatus and CoreInfo. The transceiver
 * and scenario callbacks fire on the worker thread, while onInitCompleted is posted to the main
 * executor captured at construction. A lost context or an unparsable response both end in
 * onInitCompleted with three nulls.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.ralnevio.documentreader.api.internal.utils.FileUtils;

import util.Logger2;
import app.docparams.InitParamsBuilder;
import results.CoreInfo;
import app.docreader.result.ScenarioInfo;
import app.scan.ScanResult;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker-класс инициализации после подготовки native-среды.
 *
 * <p>Запрашивает у ядра результат проверки лицензии, загружает сценарии и возвращает результат
 * через интерфейс {@link InitCallback}.
 *
 *
 * @see DocumentReader
 */
class LicenseInitTask implements Runnable {
    private final String userIdKey = "RGLUserID";
    final private InitCallback initCallback;
    /**
     * Held weakly so a queued or running task does not keep the context alive while the core
     * works.
     */
    WeakReference contextRef;
    private ScanResult config;
    /**
     * The main executor is captured at construction, so results can be posted to the main thread
     * even after the context is gone.
     */
    private final Executor executor;

    interface InitCallback {
        void onTransceiverReady(UniversalDataTransceiver transceiver);

        void onScenarioListReceived(List scanList);

        void onInitCompleted(LicenseDetails details, LicenseStatus status, CoreInfo coreInfo);
    }

    /**
     * Besides storing its arguments, the constructor records in NfcState whether the device has a
     * default NFC adapter.
     */
    LicenseInitTask(Context context, ScanResult config, InitCallback initCallback) {
        this.contextRef = new WeakReference<>(context);
        this.config = config;
        this.initCallback = initCallback;
        this.executor = ContextCompat.getMainExecutor(context);
        NfcState.nfcAdapterAvailable = NfcAdapter.getDefaultAdapter(context) != null;
    }

    private void notifyContextLost() {
        this.initCallback.onInitCompleted(null, null, null);
    }

    private void notifyParseFailed() {
        this.initCallback.onInitCompleted(null, null, null);
    }

    private void notifyCompleted(LicenseDetails details, LicenseStatus status, CoreInfo coreInfo) {
        this.initCallback.onInitCompleted(details, status, coreInfo);
    }

    @Override
    public void run() {
        Logger2.debug("doInBackground initialization in InitTask");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences((Context) this.contextRef.get());
        String userId = sharedPrefs.getString("RGLUserID", null);

        // When no ID is stored yet, a name-based UUID is derived from the bytes of the ANDROID_ID
        // secure setting and saved, so later runs reuse the same value.
        if (userId == null) {
            userId = UUID.nameUUIDFromBytes(Settings.Secure.getString(((Context) this.contextRef.get()).getContentResolver(), "android_id").getBytes()).toString();
            sharedPrefs.edit().putString("RGLUserID", userId).apply();
        }

        // The transceiver is set as the core's sender and reported before the context check, so it
        // is installed even when initialization stops right after.
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        CoreWrapper.getInstance().setSender(transceiver);
        this.initCallback.onTransceiverReady(transceiver);
        Reference contextReference = this.contextRef;
        Context context = contextReference != null ? (Context) contextReference.get() : null;

        // The outcome is posted to the main thread as three nulls; ReaderInitCallback then
        // dispatches code -1 with the message "unknown".
        if (context == null) {
            this.executor.execute(this::notifyContextLost);
            return;
        }

        String jsonParams = InitParamsBuilder.buildInitParams(DocumentReader.getInstance().externalDir, DocumentReader.getInstance().filesDir, this.config, userId);
        // Command 12100 receives the resolved resource asset path and the JSON init params; the
        // reply is expected to be JSON text.
        String response = CoreWrapper.getInstance().processWithContext(context, 12100, FileUtils.resolveAssetPath(context, "Regula/resource.dat"), jsonParams);
        Logger2.debug("License result: " + response);
        JSONObject root = null;

        try {
            root = new JSONObject(response);
        } catch (Exception e) {
            Logger2.error(e);
        }

        // Both a parse exception and a JSON null leave root null and end in the same all-null
        // report.
        if (root == null) {
            this.executor.execute(this::notifyParseFailed);
        } else {
            List scenarios = new ArrayList();
            JSONArray scenarioArray = root.optJSONArray("scenario");
            // A missing array yields an empty list, and entries that ScenarioInfo cannot parse are
            // skipped.
            if (scenarioArray != null) {
                for (int i = 0; i < scenarioArray.length(); ++i) {
                    ScenarioInfo info = ScenarioInfo.fromJsonString(scenarioArray.optString(i));
                    if (info != null) {
                        scenarios.add(info);
                    }
                }
            }

            this.initCallback.onScenarioListReceived(scenarios);
            Logger2.debug("API version: 6.9.9346");
            LicenseDetails details = new LicenseDetails();
            LicenseStatus status = new LicenseStatus();
            // A missing license object is passed as null, which LicenseDetails.parse catches;
            // LicenseStatus reads both the initialized and license objects from root.
            details.parse(root.optJSONObject("license"));
            status.parseLicense(root);
            CoreInfo coreInfo = CoreInfo.fromJson(root.optJSONObject("coreInfo"));
            // All result objects are built on the worker thread and handed over to the main thread
            // in a single callback.
            this.executor.execute(() -> this.notifyCompleted(details, status, coreInfo));
        }
    }
}
