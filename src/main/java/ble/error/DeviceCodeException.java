/*
 * Carries a numeric device error code and passes it to the base device exception.
 */
package ble.error;

import c5.DeviceException;

public class DeviceCodeException extends DeviceException {

    public DeviceCodeException(int code) {
        super(code);
    }
}
