/*
 * Callback reporting a show-or-hide flag together with any device error.
 */
package callbacks;

import ble.error.DeviceErrorException;

public interface ToggleListener {
    void onToggle(boolean showOrHide, DeviceErrorException exception);
}
