/*
 * Holds the single shared reader state: settings, processing parameters, NFC results and the
 * current session's results. It also starts camera and chip scans. showScanner checks its inputs,
 * stores the listener, and starts a new session unless video is enabled or the scenario mode is 2;
 * then it launches CameraPermissionsActivity with CaptureActivity3 as the camera screen.
 * startNewSession replaces the session id and clears results under a lock, while startNewPage only
 * resends processing parameters so that earlier pages stay. Chip reading goes through scanIsoDep
 * or scanTag, which check their inputs before starting NFC recognition.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.Intent;
import android.nfc.tech.IsoDep;

import app.card.CardDetails;
import app.docparams.ImageRequestBuilder;
import app.docreader.result.DocumentResult;
import results.CoreInfo;
import app.scan.ProcessParams;
import app.scan.RawImageResult;
import app.scan.ScanConfig;
import app.scan.ScanConfig2;
import params.NfcResults;

import callbacks.ActionListener;
import callbacks.ToggleListener;

import ble.error.DeviceErrorException;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepTag;

import util.Logger2;

import rfid.ReadCallback;
import rfid.ReadParams;
import app.docreader.callback.ReaderProcessor;

import session.SessionHolder;

import app.ui3.ScannerChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton class. Provides the functionality to integrate Document Reader.
 */
public final class DocumentReader extends LaunchableReader {

    private static DocumentReader instance = null;
    /**
     * Guards the swap of sessionId and the clearing of lastResults in startNewSession.
     */
    private final Object lock = new Object();
    public List scanList;
    public CoreInfo resultStorage;
    public String sessionTag;
    /**
     * The caller's processor of the last chip reading, which the RFID screen also reports to.
     */
    ReaderProcessor processor;

    private ScanConfig processingSettings;
    private ScanConfig2 featureSettings;
    private ProcessParams scanResults;
    private NfcResults nfcResults;

    /**
     * Every settings and result object starts fresh; native caches are cleared last.
     */
    private DocumentReader() {
        lastResults = new DocumentResult();
        scanList = new ArrayList<>();
        processingSettings = new ScanConfig();
        featureSettings = new ScanConfig2();
        scanResults = new ProcessParams();
        nfcResults = new NfcResults();
        licenseStatus = new LicenseStatus();
        licenseDetails = new LicenseDetails();
        clearNativeCaches();
    }

    /**
     * Returns an instance of DocumentReader class. Creates it if an instance does not exist.
     *
     * @return instance of DocumentReader class.
     */
    public static DocumentReader getInstance() {
        if (instance == null)
            instance = new DocumentReader();
        return instance;
    }

    @Override
    public ProcessParams getProcessParams() {
        return scanResults;
    }

    /**
     * This class is used to change configuration settings of the Document Reader API functional.
     *
     * @return the current Document Reader settings.
     * @see ScanConfig2
     */
    public ScanConfig2 getFeatureSettings() {
        return featureSettings;
    }

    /**
     * This class is used to change configuration settings of the Document Reader API processing.
     *
     * @return the current Document Reader settings.
     * @see ScanConfig
     */
    public ScanConfig getProcessingSettings() {
        return processingSettings;
    }

    public void launchWithParams(Context context, RawImageResult rawImage, final ToggleListener listener) {
        init(context, rawImage, listener);
    }

    /// <summary>
    /// Whether the library is ready to use RFID
    /// </summary>
    public boolean isReady() {
        // Needs the RFID part initialized in the license status and supported in the license
        // details, plus either an NFC adapter or an available Bluetooth device.
        return licenseStatus.isRfidInitialized() && licenseDetails.isRfidSupported()
                && (NfcState.nfcAdapterAvailable || getInstance().getProcessingSettings().isBtDeviceAvailable());
    }

    public LicenseDetails getNfcHandler() {
        return licenseDetails;
    }

    public void scanIsoDep(IsoDep isoDep, ReaderProcessor callback) {
        processor = callback;
        // Wraps the platform IsoDep in the library's tag type and reads with default parameters.
        scanTag(new IsoDepTag(isoDep), callback, null);
    }

    public void scanTag(IUniversalNfcTag tag, ReadCallback callback, ReadParams params) {
        // A failed check ends the call here and no recognition starts.
        if (!ScannerChecks.checkRfid(callback, tag)) {
            return;
        }

        startNfcRecognition(tag, callback, params);
    }

    /**
     * Starts a new Document Reader session and clears the results of the previous one.
     *
     * @see #startNewPage()
     */
    @Override
    public void startNewSession() {
        if (!isInitialized()) {
            Logger2.log("Start new session failed: DocumentReader not init");
            return;
        }

        synchronized (lock) {
            sessionId = UUID.randomUUID();
            if (lastResults != null) {
                // An existing result object is cleared in place, not replaced, so holders of
                // lastResults see the emptied results.
                lastResults.clearAll();
            } else {
                lastResults = new DocumentResult();
            }
            // When OCR is enabled, the results are named after the new session id.
            if (ScanSettings.isOcrEnabled()) {
                lastResults.name = sessionId.toString();
            }
            Logger2.log("Start new session, results cleared");
        }
        recognizer.fetchSessionLogFolder(getProcessParams());

        setupLogging(false);
    }

    public NfcResults getNfcResults() {
        return nfcResults;
    }

    @Override
    public boolean isInitialized() {
        return CoreWrapper.getInstance() != null && licenseStatus.isLicenseValid();
    }

    public void setDebugLogging(Boolean enabled) {
        // null is treated as false for both the native logs and Logger2.
        if (enabled == null) {
            enabled = false;
            if (CoreWrapper.getInstance() != null)
                CoreWrapper.getInstance().setEnableLogs(false);
        } else if (CoreWrapper.getInstance() != null)
            CoreWrapper.getInstance().setEnableLogs(enabled);

        Logger2.debugEnabled = enabled;
    }

    @Override
    public void showScanner(Context context, CardDetails card, ActionListener listener) {
        boolean internalError = false;
        // A failed check clears native caches and returns without launching anything.
        if (!ScannerChecks.checkInputs(listener, card, context)) {
            clearNativeCaches();
            return;
        }

        // A null card key becomes an empty scenario name.
        getProcessParams().setScenario(card.getKey() == null ? "" : card.getKey());
        card.getSession();
        ScanSettings.applyResult(null);
        // The current manualCropEnabled value goes to checkStart; it is set to true only after the
        // camera screen has been started.
        boolean cameraFrameChangeEnabled = manualCropEnabled;
        ScanSettings.getInstance();
        if (!ScannerChecks.checkStart(context, listener, cameraFrameChangeEnabled, null)) {
            clearNativeCaches();
            return;
        }
        try {
            setPendingCompletion(listener);
            if (!getInstance().getProcessingSettings().isVideoEnabled()) {
                ScanSettings.getInstance();
                // Scenario mode 2 keeps the existing results and only sets up logging; any other
                // mode starts a new session and clears them.
                if (ScanSettings.getScenarioMode(SessionHolder.getScenario()) != 2) {
                    startNewSession();
                } else {
                    setupLogging(true);
                }
            }
            ImageRequestBuilder.livePortrait = card.getFrontImage();
            ImageRequestBuilder.extPortrait = card.getBackImage();
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cameraID", card.getPageIndex());
            intent.putExtra("camActivityType", CaptureActivity3.class);
            context.startActivity(intent);
            manualCropEnabled = true;
        } catch (Exception e) {
            Logger2.logError(e);
            clearNativeCaches();
            internalError = true;
            listener.onAction(4, null, new DeviceErrorException(e));
        }
        if (internalError) {
            resetState();
        }
    }

    /**
     * Starts a new scanning session without clearing previous results
     *
     * @see #startNewSession()
     */
    public void startNewPage() {
        if (!isInitialized()) {
            Logger2.log("Start new page failed: DocumentReader not init");
            return;
        }

        recognizer.sendProcessParam(getProcessParams());
    }

    /**
     * @param context is a valid application context. Required parameter.
     */
    public void init(Context context) {
        // Only forwards the context to broadcastFinish.
        broadcastFinish(context);
    }
}
