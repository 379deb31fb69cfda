package rfid;

import app.docreader.result.DocumentResult;
import app.docreader.result.PackedValue;

import ble.error.DeviceErrorException;

import callbacks.ActionListener;

/**
 * Receives a chip reading: the core's progress notifications, then its end with the result.
 * As an ActionListener it also gets the errors of the checks made before the reading starts.
 */
public abstract class ReadCallback implements ActionListener {

    public abstract void onNotification(PackedValue notification);

    public abstract void onCompleted(int action, DocumentResult results, DeviceErrorException error);

    @Override
    public void onAction(int action, DocumentResult results, DeviceErrorException error) {
        onCompleted(action, results, error);
    }
}
