/*
 * Callback that receives a message id, a document result and a device error.
 */
package callbacks;

import app.docreader.result.DocumentResult;

import ble.error.DeviceErrorException;

public interface ActionListener {
    void onAction(int messageId, DocumentResult result, DeviceErrorException exception);
}
