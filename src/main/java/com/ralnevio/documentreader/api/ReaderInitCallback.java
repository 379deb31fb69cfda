/*
 * Receives LicenseInitTask results and stores the transceiver, the scenarios, and each non-null
 * license object on the DocumentReader singleton. It then hands the error code, message and
 * owner's listener to ErrorDispatcher and clears initCompletion, so another init can start.
 */
package com.ralnevio.documentreader.api;

import docreader.dispatch.ErrorDispatcher;
import results.CoreInfo;

import java.util.List;

/**
 * Stores initialization results in the DocumentReader instance and reports the outcome.
 */
class ReaderInitCallback implements LicenseInitTask.InitCallback {
    final BaseDocumentReader owner;

    ReaderInitCallback(BaseDocumentReader owner) {
        this.owner = owner;
    }

    @Override
    public void onTransceiverReady(UniversalDataTransceiver transceiver) {
        DocumentReader.getInstance().transceiver = transceiver;
    }

    @Override
    public void onScenarioListReceived(List scenarios) {
        // Scenarios are appended to the existing list, not replacing it.
        DocumentReader.getInstance().scanList.addAll(scenarios);
    }

    @Override
    public void onInitCompleted(LicenseDetails details, LicenseStatus status, CoreInfo coreInfo) {
        if (details != null) {
            DocumentReader.getInstance().licenseDetails = details;
        }
        if (status != null) {
            DocumentReader.getInstance().licenseStatus = status;
        }
        if (coreInfo != null) {
            DocumentReader.getInstance().resultStorage = coreInfo;
        }
        // Without a status, code -1 and the message "unknown" are dispatched. The owner's listener
        // is read at this point, so a listener swapped in by a later init call receives this
        // outcome.
        ErrorDispatcher.dispatchError(status != null ? status.getErrorCode() : -1, status != null ? status.getMessage() : "unknown", this.owner.initCompletion);
        owner.initCompletion = null;
    }
}
