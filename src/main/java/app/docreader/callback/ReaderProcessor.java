package app.docreader.callback;

import app.docreader.result.DocumentResult;
import app.docreader.result.PackedValue;

import ble.error.DeviceCodeException;
import ble.error.DeviceErrorException;

import rfid.ReadCallback;

/**
 * A chip reading seen as one stream of events: 101 progress (the notification in the result's
 * bounds), then the end action (0 done, 3 cancelled, 4 error) with the result.
 */
public abstract class ReaderProcessor extends ReadCallback {

    public abstract void onEvent(int action, DocumentResult results, DeviceErrorException error);

    /**
     * Called when the chip is found and the reading is about to begin.
     */
    public void start() {
    }

    public void process(PackedValue notification) {
        DocumentResult progress = new DocumentResult();
        progress.bounds = notification;
        onEvent(101, progress, null);
    }

    public void handleError(DeviceCodeException error) {
        onEvent(4, null, new DeviceErrorException(error.getCode(), error.getMessage()));
    }

    @Override
    public void onNotification(PackedValue notification) {
        process(notification);
    }

    @Override
    public void onCompleted(int action, DocumentResult results, DeviceErrorException error) {
        onEvent(action, results, error);
    }
}
