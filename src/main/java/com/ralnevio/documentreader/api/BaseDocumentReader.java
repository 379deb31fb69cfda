/*
 * Initialization runs in stages. First, init validates its arguments and records the listener.
 * Next, prepareInitialization resolves storage paths and migrates files on a worker thread. Back
 * on the main thread, initAfterLicense creates the native wrapper and installs the database.
 * Finally, startNativeInit hands off to a LicenseInitTask, whose ReaderInitCallback fills the
 * license fields and reports through initCompletion. Recognition entry points check their inputs
 * and, in some cases, the busy state of the shared DocumentProcessor before delegating to it. The
 * pending listener, click listener, NFC tag and log file are per-session state that resetState
 * clears, for example when notifyCompletion sees action 3 or 6 or when finishWithResult closes an
 * activity.
 */
package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.core.content.ContextCompat;

import callbacks.ActionListener;
import callbacks.ToggleListener;
import app.camera.ReaderSdk;
import app.ui3.ScannerChecks;

import com.ralnevio.documentreader.api.internal.utils.FileUtils;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import ble.error.DeviceErrorException;
import util.LogFormatter;
import util.Logger2;
import util.LoggingExceptionHandler;
import util.VideoStorage;
import app.docparams.ImageParams;
import app.docparams.ImageRequestBuilder;
import app.docparams.OneShotParams;
import app.docparams.PlainParams;
import app.docreader.result.DocumentResult;
import rfid.ReadCallback;
import rfid.ReadParams;
import app.scan.RawImageResult;
import app.scan.ScanResult;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Base of the document reader: initialization, recognition entry points, file logging and NFC reading.
 */
abstract class BaseDocumentReader extends ReaderSdk implements DocumentReaderCore {
    /**
     * The one processor shared by every recognition and NFC entry point; its isProcessing flag is
     * what canStartRecognition and startNfcRecognition test to refuse overlapping work.
     */
    protected final DocumentProcessor recognizer = new DocumentProcessor();

    /**
     * Listener of the initialization in flight. Non-null means an init is already running, so init
     * only replaces the listener instead of starting again. It is cleared by each failure branch
     * of startNativeInit and by ReaderInitCallback after it dispatches the outcome.
     */
    ToggleListener initCompletion;

    //File path
    String filesDir, externalDir, videoDir;

    // Recent completion handler
    ActionListener pendingCompletion;

    /**
     * Written by ReaderInitCallback through the DocumentReader instance once the license task
     * completes; it keeps its previous value when the task reports nulls.
     */
    LicenseDetails licenseDetails;
    LicenseStatus licenseStatus;
    /**
     * Results of the last recognition. failAndFinish and completeWithError report these together
     * with the error, startManualCrop refuses to start while this is null, and resetResults
     * replaces it with an empty DocumentResult.
     */
    DocumentResult lastResults;
    View.OnClickListener clickListener;
    /**
     * Set by ReaderInitCallback during the license task; it carries the tag and RFID completion of
     * the NFC read in progress. clearNfcState returns early while it is null, but
     * startNfcRecognition and completeNfcRead expect it to be set.
     */
    UniversalDataTransceiver transceiver;
    /**
     * Held weakly so that keeping it does not keep the host alive; AbstractReaderActivity requires
     * the referent to be non-null whenever this reference is set.
     */
    WeakReference activityRef;

    public WeakReference getContextReference() {
        return activityRef;
    }
    /**
     * manualCropEnabled gates startManualCrop through ScannerChecks.canStart and is set false by
     * prepareCrop and resetState; resetState also clears processing.
     */
    protected boolean manualCropEnabled, processing;
    UUID sessionId;

    /**
     * Result of native wrapper setup: a success flag plus an error, which the code here always
     * passes as null on success.
     */
    protected interface CompletionHandler {
        void onResult(boolean success, DeviceErrorException error);
    }

    /**
     * File handler attached to the root java.util.logging logger while debug log saving is on;
     * non-null means setupLogging installed it and closeLogHandler still has to detach it.
     */
    private FileHandler logHandler;
    /**
     * Path chosen by setupLogging for the current session; closeLogHandler resets it, so the next
     * logging session picks a fresh path, including a new timestamp for scans.
     */
    private File logFile;

    /**
     * Undoes the handler swap done in setupLogging: if the current default handler is a
     * LoggingExceptionHandler, its remembered previous handler is reinstated. If it had none, the
     * logging handler stays installed.
     */
    private void restoreUncaughtHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof LoggingExceptionHandler)) return;
        Thread.UncaughtExceptionHandler fallback = ((LoggingExceptionHandler) current).getPreviousHandler();
        if (fallback != null) Thread.setDefaultUncaughtExceptionHandler(fallback);
    }

    /**
     * pendingCompletion is read as the argument before notifyCompletion can run resetState, so the
     * listener still gets the terminal callback even though resetState nulls the field.
     */
    protected void completeWithResult(int action, DocumentResult result, DeviceErrorException error) {
        notifyCompletion(pendingCompletion, action, result, error);
    }

    protected void completeWithError(int action, DeviceErrorException error) {
        completeWithResult(action, lastResults, error);
    }

    /**
     * Converts the readiness flag into a CompletionHandler call; an error is built only when the
     * wrapper is not ready.
     */
    private static void notifyNativeReady(CompletionHandler completion, boolean ready) {
        completion.onResult(ready, ready ? null : new DeviceErrorException(0, "Cannot create native wrapper"));
    }

    /**
     * Runs on a worker thread. It installs the database files into filesDir, checks that the
     * wrapper singleton exists, and posts the outcome to the main thread, so startNativeInit
     * always runs there.
     */
    private void prepareNativeWrapper(Context context, ScanResult config, CompletionHandler completion) {
        DatabaseInstaller.copyDatabase(context, filesDir, config);
        boolean ready = CoreWrapper.getInstance() != null;
        ContextCompat.getMainExecutor(context).execute(() -> notifyNativeReady(completion, ready));
    }

    /**
     * Chooses one of four outcomes in order: wrapper error (the incoming error is replaced by a
     * fixed message), wrapper not ready, a RawImageResult config without an image, or starting
     * LicenseInitTask on a new single-thread executor. Each failure branch clears initCompletion
     * before calling the listener, so a later init can start; the success branch leaves it set for
     * ReaderInitCallback to report and clear.
     */
    private void startNativeInit(ToggleListener completion, ScanResult config, Context context, boolean ready, DeviceErrorException error) {
        Logger2.debug("completed prepareInitialization");
        if (error != null) {
            initCompletion = null;
            completion.onToggle(false, new DeviceErrorException(0, "Cannot create native wrapper"));

        } else if (!ready) {
            initCompletion = null;
            completion.onToggle(false, new DeviceErrorException(500, "Native wrapper is not ready"));

        } else if (config instanceof RawImageResult && ((RawImageResult) config).getImage() == null) {
            Logger2.debug("Result_License passed is null, exiting");
            initCompletion = null;
            completion.onToggle(this.isInitialized(), new DeviceErrorException(400, "License passed is null"));
        } else {
            Executors.newSingleThreadExecutor().execute(new LicenseInitTask(context, config, new ReaderInitCallback(this)));
        }
    }

    /**
     * Passes the initCompletion field rather than the completion argument to startNativeInit. A
     * listener that replaced the field through a second init call during the earlier stages
     * therefore receives the outcome.
     */
    private void initAfterLicense(Context context, ScanResult config, ToggleListener completion) {
        createNativeWrapper(context, config, (ready, error) -> startNativeInit(initCompletion, config, context, ready, error));
    }

    /**
     * Worker-thread body of prepareInitialization. Paths must be set first, because migrateStorage
     * builds file names from externalDir and filesDir and VideoStorage receives videoDir;
     * completion is then posted to the main thread.
     */
    private void prepareAndRun(Context context, Runnable completion) {
        initApplicationPath(context);
        migrateStorage(context);
        VideoStorage.setDirectory(videoDir);
        ContextCompat.getMainExecutor(context).execute(completion);
    }

    /**
     * Reports the read to the caller, if any, and then clears the transceiver's tag and callback
     * so the next startNfcRecognition starts from empty state.
     */
    private void completeNfcRead(ReadCallback caller, int action, DocumentResult results, DeviceErrorException error) {
        if (caller != null) caller.onCompleted(action, results, error);
        transceiver.nfcTag = null;
        transceiver.rfidCompletion = null;
    }

    /**
     * For actions 3 and 6 the session state is cleared before the listener runs, so the listener
     * already sees a reset reader; any other action leaves the state untouched.
     */
    protected void notifyCompletion(ActionListener completion, int action, DocumentResult result, DeviceErrorException error) {
        if (action == 3 || action == 6) resetState();
        if (completion != null) completion.onAction(action, result, error);
    }

    /**
     * Drops UI state, reports terminal outcome through {@link ActionListener} and finishes the activity.
     *
     * @param activity activity to finish
     * @param action terminal code
     * @param result result payload, if any
     * @param error error payload, if any
     */
    protected void finishWithResult(Activity activity, int action, DocumentResult result, DeviceErrorException error) {
        // The listener must be captured here, because resetState on the next line nulls
        // pendingCompletion; the activity is finished only after the listener has been told.
        ActionListener completion = pendingCompletion;
        resetState();
        notifyCompletion(completion, action, result, error);
        activity.finish();
    }

    protected void failAndFinish(Activity activity, int action, DeviceErrorException error) {
        finishWithResult(activity, action, lastResults, error);
    }

    /**
     * Moves database and cache files between legacy and current storage layouts.
     */
    protected void migrateStorage(Context context) {
        Logger2.debug("performMigration");
        // Relies on initApplicationPath having run, since both paths are built from externalDir
        // and filesDir. db.dat is moved to internal storage only when internal storage lacks one,
        // so an existing internal copy is kept. After that, resource.dat and the db directory
        // under filesDir are deleted whenever they are present.
        File external = new File(externalDir + "/db.dat");
        File docreader = new File(filesDir + "/db.dat");

        if (external.exists() && !docreader.exists()) {
            FileUtils.moveFile(externalDir, "db.dat", filesDir);
        }

        FileUtils.deleteFile(filesDir + "/resource.dat");
        String dir = filesDir + "/db";
        File dirFile = new File(dir);
        if (dirFile.isDirectory() && dirFile.exists()) {
            FileUtils.deleteDirectory(dir);
        }

    }

    /**
     * While the processor is busy, the listener gets action 4 with an error and false is returned,
     * so completion must be non-null in that case. Otherwise release() runs before true is
     * returned, so each accepted recognition starts after a release.
     */
    protected boolean canStartRecognition(ActionListener completion) {
        if (recognizer.isProcessing()) {
            completion.onAction(4, null, new DeviceErrorException("Recognition already in process"));
            return false;
        }
        this.release();
        return true;
    }

    /**
     * Initializes paths and migrates storage on a background thread, then runs completion on the main thread.
     */
    protected void prepareInitialization(Context context, Runnable completion) {
        Logger2.debug("prepareInitialization");
        Executors.newSingleThreadExecutor().execute(() -> prepareAndRun(context, completion));
    }

    protected void recognizeBitmap(Bitmap bitmap, OneShotParams params, ActionListener completion) {
        ScanSettings.getCurrentResult();
        if (!ScannerChecks.checkReady(completion, null, bitmap, params)) return;
        if (canStartRecognition(completion)) {
            if (ScanSettings.isLegacyMode()) {
                params.prepare();
                ScanSettings.getCurrentResult();
                // the legacy path ends with a NullPointerException
                throw null;
            }
            // Non-legacy path: the processor receives command 12104 with the one-shot params and
            // reports through completion.
            recognizer.recognizeBitmap(12104, bitmap, params, completion);
        }
    }

    /**
     * Wraps the image params with the current settings into OneShotParams and uses command 12104;
     * unlike recognizeBitmap, it makes no busy check and no release call.
     */
    protected void recognizeImages(CoreImageData[] images, ImageParams plainParams, ActionListener completion) {
        if (!ScannerChecks.checkInputsWithoutInit(completion, images, plainParams)) return;
        OneShotParams params = new OneShotParams(plainParams, DocumentReader.getInstance().getSettings());
        recognizer.recognizeCoreImageData(12104, images, params, completion);
    }

    /**
     * Same input check as recognizeImages, but uses command 12101 and returns the processor's
     * boolean; false is also returned when the inputs are rejected.
     */
    protected boolean recognizeBitmapSync(Bitmap bitmap, ImageParams plainParams, ActionListener completion) {
        if (!ScannerChecks.checkInputsWithoutInit(completion, bitmap, plainParams)) return false;
        OneShotParams params = new OneShotParams(plainParams, DocumentReader.getInstance().getSettings());
        return recognizer.recognizeBitmap(12101, bitmap, params, completion);
    }

    /**
     * Processes image file as raw bytes
     */
    public void recognizeBytes(byte[] bytes, ImageParams params, ActionListener completion) {
        // Inputs are checked without requiring initialization, and params go to the processor as
        // they are, without the current settings merged in.
        if (!ScannerChecks.checkInputsWithoutInit(completion, bytes, params)) return;
        recognizer.recognizeFrame(bytes, params, completion);
    }

    /**
     * Same shape as recognizeImages, but builds PlainParams instead of OneShotParams and uses
     * command 12101.
     */
    protected void recognizeImageArray(CoreImageData[] images, ImageParams plainParams, ActionListener completion) {
        if (!ScannerChecks.checkInputsWithoutInit(completion, images, plainParams)) return;
        PlainParams params = new PlainParams(plainParams, DocumentReader.getInstance().getSettings());
        recognizer.recognizeCoreImageData(12101, images, params, completion);
    }

    protected void setPendingCompletion(ActionListener completion) {
        pendingCompletion = completion;
    }

    /**
     * Any previous handler is closed first, and the method then returns unless debugSaveLogs is
     * true. A scan session writes to externalDir/tmp/android_log_ plus a yyyy-MM-dd_HH-mm-ss
     * timestamp; other callers write to android_log.txt in sessionLogFolder. A
     * LoggingExceptionHandler then becomes the default uncaught handler, and console output of
     * Logger2 is turned off.
     */
    protected void setupLogging(boolean forScan) {
        closeLogHandler();

        if (getSettings().debugSaveLogs == null || !getSettings().debugSaveLogs) {
            return;
        } else if (logFile == null) {
            File scanLogDir;
            if (forScan) {
                File scanRoot = new File(externalDir + "/tmp");
                if (!scanRoot.exists()) scanRoot.mkdirs();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
                scanLogDir = new File(scanRoot, "android_log_" + df.format(new Date(System.currentTimeMillis())) + ".txt");
            } else {
                scanLogDir = new File(getSettings().sessionLogFolder, "android_log.txt");
            }
            this.logFile = scanLogDir;
        }

        try {
            LoggingExceptionHandler handler = new LoggingExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            Logger l = LogManager.getLogManager().getLogger("");
            // Size limit 15 * 1024 * 1024 = 15,728,640 bytes, a single file, and append mode, so
            // reopening the same path adds to it. An IOException here is only printed, and the
            // exception handler installed above stays in place.
            this.logHandler = new FileHandler(this.logFile.getAbsolutePath(), 15 * 1024 * 1024, 1, true);
            logHandler.setFormatter(new LogFormatter());
            l.addHandler(this.logHandler);
            Logger2.setLogger(l);
            Logger2.consoleOutput = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the manual crop flow for the last recognized document results.
     *
     * @param context
     * host context
     * @param completion
     * completion callback
     */
    void startManualCrop(Context context, ActionListener completion) {
        if (!ScannerChecks.canStart(context, completion, manualCropEnabled)) return;
        if (!DocumentReader.getInstance().getSettings().shouldManualCrop()) {
            completion.onAction(4, null, new DeviceErrorException(500, "ManualCrop setting is not turn on in the processParams"));
            return;
        }

        if (lastResults == null) {
            completion.onAction(4, null, new DeviceErrorException(500, "Latest document reader results are empty"));
            return;
        }

        // The listener becomes the pending completion, so the crop screen reports through it. If
        // building or starting the intent throws, the listener gets action 4 with the wrapped
        // exception and the session state is reset.
        try {
            setPendingCompletion(completion);
            setupLogging(false);
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.setFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(e);
            completion.onAction(4, null, new DeviceErrorException(e));
            resetState();
        }

    }

    /**
     * Drops the last results; the next recognition starts from empty ones.
     */
    void resetResults() {
        lastResults = new DocumentResult();
    }

    /**
     * The crop screen is being used for this scan: another needs a new scan first.
     */
    void prepareCrop() {
        manualCropEnabled = false;
    }

    protected void startNfcRecognition(IUniversalNfcTag nfcTag, ReadCallback rfidCompletion, ReadParams params) {
        // While the processor is busy the caller gets code 4 and the running read's tag and callback stay.
        if (this.recognizer.isProcessing()) {
            if (rfidCompletion != null) rfidCompletion.onCompleted(4, null, new DeviceErrorException("Recognition already in process"));
            return;
        }
        // Tag and callback stay on the transceiver for the length of the read; completeNfcRead
        // clears both after the caller is told. The static nfcEnabled flag is cleared as the read
        // starts.
        this.transceiver.rfidCompletion = rfidCompletion;
        this.transceiver.nfcTag = nfcTag;
        NfcState.nfcEnabled = false;

        recognizer.readRfid(nfcTag, (action, results, error) -> completeNfcRead(rfidCompletion, action, results, error));
    }

    /**
     * Clears scan callbacks and state flags, closes the log file and restores the uncaught exception handler
     */
    void resetState() {
        pendingCompletion = null;
        clickListener = null;
        clearNfcState();
        manualCropEnabled = false;
        processing = false;
        closeLogHandler();
        restoreUncaughtHandler();
    }

    /**
     * Clears the NFC tag and RFID completion of the transceiver.
     */
    protected void clearNfcState() {
        // Returns early while initialization has not yet supplied a transceiver.
        if (transceiver == null) return;
        this.transceiver.nfcTag = null;
        this.transceiver.rfidCompletion = null;
    }

    /**
     * Creates the native wrapper if missing, then installs the database on a background thread.
     */
    protected void createNativeWrapper(Context context, ScanResult config, CompletionHandler completion) {
        // A null context fails at once, and an existing wrapper succeeds at once on the calling
        // thread. Otherwise paths, core initialization and debug logging are set up synchronously,
        // with any exception reported as a failure, while the database install runs on a worker
        // thread and the result is posted to the main thread. The completion may therefore run on
        // the calling thread or on the main thread.
        if (context == null) {
            completion.onResult(false, new DeviceErrorException("Context cannot be null"));
            return;
        }
        context.getApplicationContext();
        if (CoreWrapper.getInstance() != null) {
            completion.onResult(true, null);
            return;
        }

        try {
            DocumentReader.getInstance().initApplicationPath(context);
            CoreWrapper.initialize();
            DocumentReader.getInstance().setDebugLogging(DocumentReader.getInstance().getSettings().getLogEnabled());
        } catch (Exception e) {
            Logger2.error(e);
            completion.onResult(false, new DeviceErrorException(e));
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> prepareNativeWrapper(context, config, completion));
    }

    /**
     * Clears cached static image data and the current scan result.
     */
    protected void clearNativeCaches() {
        ImageRequestBuilder.livePortrait = null;
        ImageRequestBuilder.extPortrait = null;
        ScanSettings.applyResult(null);
    }

    /**
     * Logger2 is detached and the handler removed from the root logger before it is closed, so no
     * record reaches a closed handler; logFile is nulled so the next session picks a new path.
     */
    protected void closeLogHandler() {
        if (logHandler == null) return;
        Logger2.setLogger(null);
        LogManager.getLogManager().getLogger("").removeHandler(logHandler);
        logHandler.close();
        logHandler = null;
        logFile = null;
    }

    /**
     * setPackage limits the "finishActivity" broadcast to this application's own receivers; state
     * is reset right away, without waiting for any receiver.
     */
    protected void broadcastFinish(Context context) {
        Intent intent = new Intent("finishActivity");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        resetState();
    }

    /**
     * Each path is assigned only while still null, so the first context decides all three and
     * later calls do not change them.
     */
    protected void initApplicationPath(Context context) {
        Logger2.debug("initApplicationPath");
        if (externalDir == null) externalDir = new File(context.getExternalFilesDir(null), "Regula").getPath();
        if (filesDir == null) filesDir = new File(context.getFilesDir(), "Regula").getPath();
        if (videoDir == null) videoDir = new File(context.getFilesDir(), "ProcessingVideo").getPath();
    }

    /**
     * A null listener is only logged. An already-initialized reader, a null context or a null
     * config reports an error through the listener. Otherwise the listener replaces
     * initCompletion, and if an init was already running the method returns, so the newer listener
     * receives the running init's outcome instead of starting a second one.
     */
    protected void init(Context context, ScanResult config, ToggleListener completion) {
        if (completion == null) {
            Logger2.debug("===IDocumentReaderInitCompletion is null===");
        } else if (this.isInitialized()) {
            Logger2.debug("===Document Reader initialized already===");
            completion.onToggle(this.isInitialized(), new DeviceErrorException(500, "Document Reader initialized already"));
        } else {
            Logger2.debug("===Document Reader init started===");
            if (context == null) {
                Logger2.debug("Context passed is null, exiting");
                completion.onToggle(this.isInitialized(), new DeviceErrorException(400, "Context passed is null"));
            } else if (config == null) {
                Logger2.debug("Config passed is null, exiting");
                completion.onToggle(this.isInitialized(), new DeviceErrorException(400, "Config passed is null"));
            } else {
                boolean needsStart = this.initCompletion == null;
                initCompletion = completion;
                if (!needsStart) return;
                prepareInitialization(context, () -> initAfterLicense(context, config, completion));
            }
        }
    }

}
