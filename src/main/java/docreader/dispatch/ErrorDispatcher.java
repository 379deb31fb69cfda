package docreader.dispatch;

import ble.error.DeviceErrorException;

import callbacks.ToggleListener;

/**
 * Reports the end of initialisation: code 0 is success, any other code an error with the message.
 */
public abstract class ErrorDispatcher {

    public static void dispatchError(int code, String message, ToggleListener listener) {
        if (listener == null) {
            return;
        }
        listener.onToggle(code == 0, code == 0 ? null : new DeviceErrorException(code, message));
    }
}
