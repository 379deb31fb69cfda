/*
 * Wraps device errors given as a code, a message, both, or a cause, and replaces the message for
 * two specific codes.
 */
package ble.error;

import c5.DeviceException;

public class DeviceErrorException extends DeviceException {

    public DeviceErrorException(int code) {
        super(code);
    }

    public DeviceErrorException(String msg) {
        super(msg);
    }

    public DeviceErrorException(int code, String msg) {
        super(code, msg);
    }

    public DeviceErrorException(Throwable exception) {
        super(exception);
    }

    @Override
    public String getMessage() {
        // Codes 24 and 601 always get fixed text, even when a message was passed in; all other
        // codes fall back to the base message.
        switch (this.code) {
            case 24:
                return "Failed to set TCC params";
            case 601:
                return "Device doesn't have BLE support";
            default:
                return super.getMessage();
        }
    }
}
