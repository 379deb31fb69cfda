/*
 * Runs document recognition requests against the core on the single worker thread from
 * AsyncTaskRunner and reports results on the main thread. recognizeBitmap, recognizeFrame,
 * recognizeCoreImageData and readRfid each queue a StringProducer that builds JSON parameters,
 * calls CoreWrapper and returns the raw response string. finishProcessing then parses that string
 * with CoreResultParser, stores the DocumentResult in DocumentReader.lastResults, clears the
 * static portrait fields and posts the listener call to the main executor. The processing flag is
 * raised around each core call so the recognize methods can turn away new requests meanwhile.
 * sendProcessParam and fetchSessionLogFolder instead call the core directly on the caller's
 * thread.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;

import app.docparams.ImageParams;
import app.docparams.ImageRequestBuilder;
import app.docparams.OneShotParams;
import app.docparams.ParamsSource;
import app.docparams.PlainParams;
import app.docparams.RfidParamsBuilder;
import app.docreader.result.DocumentResult;
import app.scan.ProcessParams;
import app.scan.ScanConfig;

import com.ralnevio.documentreader.api.internal.utils.ByteUtils;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import callbacks.ActionListener;

import ble.error.DeviceErrorException;

import core.result.CoreResultParser;

import util.Logger2;

import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONObject;

/**
 * Inherits the worker and main executors and the processing flag; because the worker executor is
 * single-threaded, queued tasks run one after another in the order they were submitted.
 */
class DocumentProcessor extends AsyncTaskRunner {
    // Set on the worker thread when a bitmap could not be converted and the failure was already
    // reported.
    private boolean bitmapConversionFailed;

    /**
     * Merges inputParams with the current processing settings into a JSON string, then hands the
     * frame to processData, which raises and clears the processing flag and returns null if the
     * core call threw.
     */
    private String processFrame(final byte[] frame, final ParamsSource inputParams, final int commandProcess) {
        Logger2.debug("Process frame: Passing to CORE, command: " + commandProcess);
        final long timestamp = System.currentTimeMillis();
        ScanConfig processingSettings = DocumentReader.getInstance().getProcessingSettings();
        String params = ImageRequestBuilder.buildSingleImageParams(inputParams, processingSettings, null);
        Logger2.debug("Frame | InputParams: " + params);
        final String response = processData(commandProcess, frame, params);
        final long decodedTimestamp = System.currentTimeMillis();
        Logger2.debug(String.format("Process: Received from CORE in %1$d ms", decodedTimestamp - timestamp));
        return response;
    }

    /**
     * Calls processImgContainer directly rather than through processData, so it sets and clears
     * the processing flag itself; any exception from the core is logged and gives a null response.
     */
    private String processCoreImageData(final CoreImageData[] imageData, final ParamsSource inputParams, final int commandProcess) {
        Logger2.debug("Process core image data: Passing to CORE, command: " + inputParams);
        processing = true;
        final long timestamp = System.currentTimeMillis();
        ScanConfig processingSettings = DocumentReader.getInstance().getProcessingSettings();
        String params = ImageRequestBuilder.buildSingleImageParams(inputParams, processingSettings, null);
        Logger2.debug("Core image data | InputParams: " + params);
        String response = null;

        // Pad image data to a multiple of 4 bytes
        for (CoreImageData data : imageData) {
            // Buffers that are null or already a multiple of 4 are left alone. A 10-byte buffer
            // gives 10 % 4 = 2, so a 10 + (4 - 2) = 12-byte array is allocated, the 10 bytes are
            // copied to its start and the last 2 stay zero. The CoreImageData objects are changed
            // in place, so the caller's array also holds the padded buffers.
            if (data.imgBytes != null && data.imgBytes.length % 4 != 0) {
                Logger2.debug("ImageData length is not a multiple of 4");
                byte[] array = new byte[data.imgBytes.length + (4 - data.imgBytes.length % 4)];
                ByteBuffer buffer = ByteBuffer.wrap(array);
                buffer.put(data.imgBytes);
                data.imgBytes = buffer.array();
            }
        }
        try {
            response = CoreWrapper.getInstance().processImgContainer(commandProcess, imageData, params);
        } catch (Exception e) {
            Logger2.error(e);
        }

        final long decodedTimestamp = System.currentTimeMillis();
        Logger2.debug(String.format("Process: Received from CORE in %1$d ms", decodedTimestamp - timestamp));
        processing = false;
        return response;
    }

    /**
     * RFID read task: resets NFC results and sends a preparatory command, then builds RFID
     * parameters from the process params, the NFC results and the last recognition result, so a
     * read after a recognition passes that recognition's data to the core.
     */
    private String processImageDataFromCore() {
        prepareProcessing();
        // Set only after prepareProcessing, because processCommand clears the flag when it
        // returns.
        processing = true;

        String inputParamsJson = RfidParamsBuilder.buildRfidParams(DocumentReader.getInstance().getProcessParams(), DocumentReader.getInstance().getNfcResults(), DocumentReader.getInstance().lastResults);

        final long timestamp = System.currentTimeMillis();
        String response = null;
        try {
            response = CoreWrapper.getInstance().readRFID(inputParamsJson);
        } catch (Exception e) {
            Logger2.error(e);
        }
        final long decodedTimestamp = System.currentTimeMillis();
        Logger2.debug(String.format("Process core image data: Received from CORE in %1$d ms", decodedTimestamp - timestamp));

        processing = false;
        return response;
    }

    private void prepareProcessing() {
        DocumentReader.getInstance().getNfcResults().reset();
        processCommand(12523, null);
    }

    /**
     * Drops the static live and external portraits on ImageRequestBuilder so a later request does
     * not reuse them; called after parsing and on every bitmap conversion failure.
     */
    private void clearResults() {
        ImageRequestBuilder.livePortrait = null;
        ImageRequestBuilder.extPortrait = null;
    }

    /**
     * Only queues the work; the listener is never called from here but later from the main thread
     * via finishProcessing, or directly by recognizeBitmapTask on a conversion failure.
     */
    private void startProcessing(final ActionListener actionListener, final StringProducer processor) {
        Logger2.debug("Processing started");

        getWorkerExecutor().execute(() -> finishProcessing(processor, actionListener));
    }

    private interface StringProducer {
        String produce();
    }

    private static void notifyCompletion(int action, ActionListener actionListener,
                                         DocumentResult documentResult,
                                         DeviceErrorException exception) {
        Logger2.debug("Notify document reader completion with action: " + action);
        actionListener.onAction(action, documentResult, exception);
    }

    private void finishProcessing(final StringProducer processor, final ActionListener actionListener) {
        final long start = System.currentTimeMillis();
        final String response = processor.produce();
        // The failure was already posted to the listener, so the null response is not parsed; the
        // flag is reset here so the next request is not skipped as well.
        if (bitmapConversionFailed) {
            bitmapConversionFailed = false;
            return;
        }
        final long finish = System.currentTimeMillis();
        Logger2.debug("Processing finished in: " + (finish - start) + " ms");

        Logger2.debug("Start parsing results started");
        final long startTime = System.currentTimeMillis();
        Map<String, Object> resultsMap = CoreResultParser.parseCoreResults(response);

        final long endTime = System.currentTimeMillis();
        Logger2.debug("Finish parsing results in: " + (endTime - startTime) + " ms");

        // The parsed map must hold an Integer under "action"; "error" and "docReaderResults" are
        // optional and become null when missing.
        final int action = (int) resultsMap.get("action");
        final DeviceErrorException exception = resultsMap.containsKey("error") ? (DeviceErrorException) resultsMap.get("error") : null;
        final DocumentResult documentResult = resultsMap.containsKey("docReaderResults") ? (DocumentResult) resultsMap.get("docReaderResults") : null;
        // Stored before the listener is notified, so the listener and any later RFID read see this
        // result.
        DocumentReader.getInstance().lastResults = documentResult;
        clearResults();

        getMainExecutor().execute(() -> notifyCompletion(action, actionListener, documentResult, exception));
        Logger2.debug("Processing completed");
    }

    /**
     * Runs on the worker thread: connects the tag and raises its transceive timeout to at least
     * 15000 (5000 becomes 15000, 20000 is kept). The RFID task it queues runs on the same single
     * worker, so it starts only after this method returns.
     */
    private void processNfcTag(final IUniversalNfcTag tag, final ActionListener actionListener) {
        tag.connect();
        int timeout = tag.getTransceiveTimeout();
        if (timeout < 15000) {
            tag.setTransceiveTimeout(15000);
        }

        startProcessing((action, documentResult, exception) -> handleNfcResult(actionListener, action, documentResult, exception), this::processImageDataFromCore);
    }

    /**
     * Runs on the main thread. When a key-management session exists, its attempt value replaces
     * the result's level and the session is cleared so the next read starts without one; the
     * listener is called either way.
     */
    private static void handleNfcResult(ActionListener actionListener, int action,
                                        DocumentResult documentResult,
                                        DeviceErrorException exception) {
        final NfcState.NfcSession session = NfcState.nfcSession;
        if (session != null) {
            final int oldLevel = session.attempt;
            if (documentResult != null) {
                Logger2.debug("Replaced rfidResult code from "
                        + documentResult.level + " to " + oldLevel);
                documentResult.level = oldLevel;
            }
            NfcState.nfcSession = null;
        }
        actionListener.onAction(action, documentResult, exception);
    }

    /**
     * Both failure helpers report action 4 with no result; notifyException wraps the caught
     * exception in a DeviceErrorException.
     */
    private static void notifyFailure(ActionListener listener, DeviceErrorException exception) {
        listener.onAction(4, null, exception);
    }

    private static void notifyException(ActionListener listener, Exception e) {
        listener.onAction(4, null, new DeviceErrorException(e));
    }

    /**
     * On OutOfMemoryError the error becomes the cause of a DeviceErrorException with code 1000; on
     * any other exception that exception is wrapped. Both paths clear portraits, post the failure
     * and set bitmapConversionFailed so finishProcessing skips parsing the null return.
     */
    private String recognizeBitmapTask(final Bitmap bitmap,
                                       final ActionListener actionListener,
                                       OneShotParams oneShotParams,
                                       final int commandProcess) {
        byte[] frame = null;
        try {
            frame = ByteUtils.bitmapToBytes(bitmap);
        } catch (OutOfMemoryError e) {
            Logger2.debug(e.getMessage());
            final DeviceErrorException exception = new DeviceErrorException(1000);
            exception.initCause(e);
            clearResults();
            getMainExecutor().execute(() -> notifyFailure(actionListener, exception));
            bitmapConversionFailed = true;
            return null;
        } catch (Exception e) {
            Logger2.error(e);
            clearResults();
            getMainExecutor().execute(() -> notifyException(actionListener, e));
            bitmapConversionFailed = true;
            return null;
        }

        return processFrame(frame, oneShotParams, commandProcess);
    }

    private String processCoreImagesTask(final CoreImageData[] imageData,
                                         final ParamsSource oneShotParams, int method) {
        return processCoreImageData(imageData, oneShotParams, method);
    }

    /**
     * Frames from recognizeFrame always use command 12101.
     */
    private String processFrameTask(final byte[] frame, PlainParams oneShotParams) {
        return processFrame(frame, oneShotParams, 12101);
    }

    private String processCommand(int command, String params) {
        return processData(command, null, params);
    }

    /**
     * Every call that goes through CoreWrapper.process passes here; the processing flag is true
     * only for the duration of the core call and any exception becomes a null response.
     */
    private String processData(int command, byte[] buffer, String params) {
        Logger2.debug("Process data: Passing to CORE, command: " + command);
        processing = true;
        final long start = System.currentTimeMillis();
        String response = null;
        Logger2.debug("Process data | InputParams: " + params);
        try {
            response = CoreWrapper.getInstance().process(command, buffer, params);
        } catch (Exception e) {
            Logger2.error(e);
        }
        final long finish = System.currentTimeMillis();
        Logger2.debug(String.format("Process data: Received from CORE in %1$d ms", finish - start));
        processing = false;
        return response;
    }

    /**
     * Unlike the recognize methods, no processing check is made; the tag work is queued directly.
     */
    void readRfid(final IUniversalNfcTag tag, final ActionListener actionListener) {
        Logger2.debug("Processing read rfid started");

        getWorkerExecutor().execute(() -> processNfcTag(tag, actionListener));
    }

    /**
     * Returns false without queuing when a core call is running; true only means the work was
     * queued, the result arrives through the listener.
     */
    boolean recognizeBitmap(final int method, Bitmap bitmap,
                            OneShotParams imageParams, final ActionListener actionListener) {
        Logger2.debug("recognizeBitmap | Called recognize bitmap method");
        if (isProcessing()) {
            Logger2.debug("recognizeBitmap | Already in process");
            return false;
        }

        Logger2.debug("recognizeBitmap | Recognize bitmap: command=" + method);

        startProcessing(actionListener,
                () -> recognizeBitmapTask(bitmap, actionListener, imageParams, method));

        return true;
    }

    /**
     * When busy it returns silently and the listener is never called.
     */
    void recognizeCoreImageData(final int method, final CoreImageData[] imageData, final ParamsSource oneShotParams, final ActionListener actionListener) {

        if (isProcessing()) {
            Logger2.debug("Already in process");
            return;
        }

        Logger2.debug("Recognize core image data: command" + method + " core image size:" + imageData.length);
        startProcessing(actionListener,
                () -> processCoreImagesTask(imageData, oneShotParams, method));
    }

    void recognizeFrame(final byte[] frame,
                        final ImageParams lib1Params,
                        final ActionListener actionListener) {
        if (isProcessing()) {
            Logger2.debug("Already in process");
            return;
        }
        // Built on the caller's thread, so it captures the process params current at the time of
        // the call.
        PlainParams oneShotParams = new PlainParams(lib1Params, DocumentReader.getInstance().getProcessParams());

        Logger2.debug("Recognize frame");
        startProcessing(actionListener,
                () -> processFrameTask(frame, oneShotParams));
    }

    /**
     * Runs synchronously on the caller's thread with no busy check, and the core's response is
     * discarded.
     */
    void sendProcessParam(ProcessParams processParams) {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.putSafely(jsonObject, "processParam", processParams.toJsonString());
        processCommand(12106, jsonObject.toString());
    }

    /**
     * Synchronous: the core's JSON response supplies sessionLogFolder, which is written into the
     * passed object. A null or empty response leaves the field unchanged, while a response without
     * the key sets it to an empty string because of optString.
     */
    void fetchSessionLogFolder(ProcessParams processParams) {
        if (isProcessing()) {
            Logger2.debug("Already in process");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        JsonHelper.putSafely(jsonObject, "processParam", processParams.toJsonString());
        String response = processCommand(12105, jsonObject.toString());
        if (response != null && !response.isEmpty()) {
            try {
                jsonObject = new JSONObject(response);
                processParams.sessionLogFolder = jsonObject.optString("sessionLogFolder");
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
    }
}
