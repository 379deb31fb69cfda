package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.os.Bundle;

import app.camera.VideoRecordActivity;
import app.scan.ScanConfig2;

import com.ralnevio.common.http.RequestResponseData;

import ble.error.DeviceErrorException;
import util.Logger2;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity for the scan flow.
 *
 * <p>Finishes itself when the reader is not initialized and routes transceiver requests to the abstract handlers.
 */
abstract class AbstractReaderActivity extends VideoRecordActivity {

    /**
     * True once onCreate has asked to finish because the reader was not ready; finish() does not
     * leave onCreate, so the code below still runs.
     */
    protected boolean initFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure isReaderReady has already reported code 4 through failAndFinish, which also
        // finishes this activity.
        if (!isReaderReady()) {
            Logger2.warn("Don't allow to start activity");
            initFailed = true;
            finish();
        }

        if (DocumentReader.getInstance().activityRef != null)
            java.util.Objects.requireNonNull(DocumentReader.getInstance().activityRef.get());

    }

    /**
     * Adds the actions handled by this activity family.
     *
     * @return allowed actions
     */
    @Override
    protected Set getReceiverActions() {
        // Adds to a new copy of the parent's set, so the parent's own collection is left
        // untouched.
        Set actions = new HashSet(super.getReceiverActions());
        actions.add(ScanConfig2.class.getCanonicalName());
        actions.add(UniversalDataTransceiver.class.getCanonicalName());
        return actions;
    }

    /**
     * Dispatches received actions to the abstract handlers below.
     *
     * @param data
     * received intent
     */
    @Override
    public void onActionReceived(Intent data) {
        super.onActionReceived(data);

        // A null intent is ignored only after the parent has received it.
        if (data == null) return;
        String action = data.getAction();

        // Actions are matched by canonical class name, the same strings registered in
        // getReceiverActions.
        if (action.equals(ScanConfig2.class.getCanonicalName())) {
            onResultsReady();
        } else if (action.equals(UniversalDataTransceiver.class.getCanonicalName())) {
            final RequestResponseData responseData = (RequestResponseData) data.getSerializableExtra("UDT_ExtraParam");
            final boolean sync = data.getBooleanExtra("UDT_ExtraParam_Sync", false);
            final String identifier = data.getStringExtra("UDT_ExtraParam_Hash");
            // Each request gets its own thread, so onTransceiverRequest runs off the main thread
            // and requests can overlap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onTransceiverRequest(responseData, sync, identifier);
                }
            }).start();
        }
    }

    /**
     * Called when the {@link ScanConfig2} action is received.
     */
    public abstract void onResultsReady();

    /**
     * Handles transceiver requests on a background thread.
     *
     * @param responseData
     * request payload
     * @param sync
     * whether response is expected immediately
     * @param identifier
     * request hash
     */
    public abstract void onTransceiverRequest(RequestResponseData responseData, boolean sync, String identifier);

    /**
     * In legacy mode the initialization check is skipped and this always returns true.
     */
    protected boolean isReaderReady() {
        if (!DocumentReader.getInstance().isInitialized() && !ScanSettings.isLegacyMode()) {
            Logger2.warn("Document reader is not ready");
            DocumentReader.getInstance().failAndFinish(this, 4, new DeviceErrorException(500, "Initialization has not performed yet, or it passed with an error"));
            return false;
        }

        return true;
    }

}
